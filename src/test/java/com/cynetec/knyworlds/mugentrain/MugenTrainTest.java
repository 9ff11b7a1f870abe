/*
 * Runs the Mugen Train level through the example host over the fixture content that
 * MugenTrainFixtures writes onto the class path. The tests check chunk generation, spawn and time
 * on load and tick, and arrivals. They also check per-tick removal, sweeping and flinging, and
 * spawn cancelling. Before each test the fixtures are written, then the host loads the mod and
 * configs and creates the server and levels in that order, and the train level is looked up last.
 */
package com.cynetec.knyworlds.mugentrain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import knyhost.ExampleHost;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J14 and J15: the Mugen Train level generated and run through the example host, over MugenTrainFixtures. */
class MugenTrainTest {
    private static final ResourceLocation TRAIN = new ResourceLocation("kny_worlds:mugen_train");
    private static final ResourceLocation CASTLE = new ResourceLocation("kny_worlds:infinity_castle");

    /**
     * JUnit supplies a new folder for each test, so each host starts from its own game directory.
     */
    @TempDir
    Path game;
    private ExampleHost host;
    private ServerLevel train;

    @BeforeEach
    void loadMod() {
        // Must come first, because the template reads the piece and region from the class path
        // when the levels are created.
        MugenTrainFixtures.write();
        host = new ExampleHost(game, false);
        host.loadMod();
        host.loadConfigs();
        host.createServer();
        host.createLevels();
        train = host.level(TRAIN);
    }

    @Test
    void trainChunksGetThePieceOverTheRegionTerrainInsideTheTrainOnly() {
        // Inside the train (x up to 478, z 168..175), the y 80 terrain layer gives 15 × 8 = 120
        // stone. Oak_planks replaces one of them and stone_bricks at y 78 adds one, so 121 states
        // in all.
        Map<BlockPos, BlockState> front = host.generateChunk(train, new ChunkPos(29, 10)).getBlockStates();
        assertSame(state("stone_bricks"), front.get(new BlockPos(478, 78, 168)));
        assertSame(state("oak_planks"), front.get(new BlockPos(471, 80, 168)));
        assertSame(state("stone"), front.get(new BlockPos(472, 80, 168)), "the piece's air leaves the terrain");
        assertSame(state("stone"), front.get(new BlockPos(464, 80, 175)));
        // The terrain layer's x 479 and z 160..167, and the piece block at z 167, lie outside the train region.
        assertEquals(1 + 15 * 8, front.size());
        assertSame(train.m_8055_(new BlockPos(478, 78, 168)), state("stone_bricks"));
        // Chunk 30,10 starts at x 480, past the train front at 478, and the region file has no
        // chunk there.
        assertTrue(host.generateChunk(train, new ChunkPos(30, 10)).getBlockStates().isEmpty());
    }

    @Test
    void regionChunksDecodeWidePalettesAndZlibAndPieceEntitiesAreQueuedInTheirChunk() {
        // Seventeen palette entries need 5 bits, 12 per long. Section Y 5 with in-section y 1
        // gives y 81, z 8 gives 168, and the value x + 1 skips air.
        Map<BlockPos, BlockState> wide = host.generateChunk(train, new ChunkPos(28, 10)).getBlockStates();
        for (int i = 0; i < 16; i++) {
            assertSame(state(MugenTrainFixtures.WIDE_PALETTE.get(i)), wide.get(new BlockPos(448 + i, 81, 168)), "x " + i);
        }
        assertEquals(16, wide.size());

        // The stand is at the piece origin (431, 78, 167) plus (1.5, 1.0, 2.5): x 432.5 falls in
        // chunk 27 and z 169.5 in chunk 10.
        ProtoChunk withEntity = host.generateChunk(train, new ChunkPos(27, 10));
        assertEquals(1, withEntity.getEntities().size());
        CompoundTag entity = withEntity.getEntities().get(0);
        assertEquals("minecraft:armor_stand", entity.m_128461_("id"));
        ListTag pos = entity.m_128437_("Pos", 6);
        assertEquals(List.of(432.5D, 79.0D, 169.5D), List.of(pos.m_128772_(0), pos.m_128772_(1), pos.m_128772_(2)));
        // The piece's front chunk 29,10 gets no entities either.
        assertTrue(host.generateChunk(train, new ChunkPos(26, 10)).getEntities().isEmpty());
        assertTrue(host.generateChunk(train, new ChunkPos(29, 10)).getEntities().isEmpty());
    }

    @Test
    void loadSetsSpawnAndTimeTicksKeepTheTimeAndArrivalsArePlacedAtTheSpawn() {
        assertEquals(new BlockPos(347, 79, 172), train.getSpawnPos());
        assertEquals(18_000L, train.m_46468_());
        // After the time is set to 100, one tick brings it back to 18000.
        train.m_8615_(100L);
        host.tick();
        assertEquals(18_000L, train.m_46468_());

        ServerLevel castle = host.level(CASTLE);
        ServerPlayer player = new ServerPlayer(castle);
        castle.addEntity(player);
        player.m_6034_(10.0D, 200.0D, 10.0D);
        player.m_146922_(90.0F);
        player.m_146926_(-30.0F);
        train.changePlayerDimension(player);
        assertSame(train, player.m_9236_());
        // The arrival lands on the centre top of the spawn block: 347 + 0.5, 79 + 1, 172 + 0.5.
        assertEquals(new Vec3(347.5D, 80.0D, 172.5D), new Vec3(player.m_20185_(), player.m_20186_(), player.m_20189_()));
        assertEquals(90.0F, player.m_146908_());
        assertEquals(-30.0F, player.m_146909_());

        // Moving back to the castle keeps this x, so only arrivals in the train are repositioned.
        player.m_6034_(300.0D, 200.0D, 170.0D);
        castle.changePlayerDimension(player);
        assertEquals(300.0D, player.m_20185_(), "leaving the train moves nobody");
    }

    @Test
    void tickRemovesEntitiesPastTheXLimitsAndSweepsHurtsAndFlingsThoseBelowTheTrain() {
        Entity pastFront = mob(train, 500.5D, 80.0D);
        Entity pastBack = mob(train, 149.5D, 80.0D);
        // Every mob starts at z 170 with motion (0.3, -0.5, 0.25). Mobs at y 75 or 60 are under
        // the train's y 78 and are swept 1.5 toward -X, so this one goes from 151 to 149.5, the
        // same x as pastBack.
        Entity sweptPastBack = mob(train, 151.0D, 75.0D);
        Entity onTrain = mob(train, 300.0D, 80.0D);
        Entity below = mob(train, 300.0D, 75.0D);
        Entity underFloor = mob(train, 300.0D, 60.0D);
        ServerLevel castle = host.level(CASTLE);
        // At x 600 in the castle, this mob shows the limits apply in the train level only.
        Entity elsewhere = mob(castle, 600.0D, 200.0D);
        List<ServerPlayer> players = List.of(new ServerPlayer(train), new ServerPlayer(train));
        players.forEach(train::addEntity);
        players.get(0).m_6034_(500.5D, 80.0D, 170.0D);
        players.get(1).m_6034_(151.0D, 75.0D, 170.0D);
        host.tick();

        for (Entity removed : List.of(pastFront, pastBack, sweptPastBack)) {
            assertSame(Entity.RemovalReason.KILLED, removed.getRemovalReason());
        }
        // A player past a limit dies and stays in the level for the game to respawn it.
        for (ServerPlayer player : players) {
            assertFalse(player.m_213877_());
            assertTrue(player.getHealth() <= 0.0F);
        }
        assertFalse(elsewhere.m_213877_());
        assertEquals(new Vec3(300.0D, 80.0D, 170.0D), position(onTrain));
        assertEquals(20.0F, onTrain.getHealth());

        // Swept from 300 to 298.5, with the x motion zeroed while y and z are kept, and 4 health
        // taken (20 to 16).
        assertEquals(new Vec3(298.5D, 75.0D, 170.0D), position(below));
        assertEquals(new Vec3(0.0D, -0.5D, 0.25D), below.m_20184_());
        assertEquals(16.0F, below.getHealth());
        assertSame(train.m_269111_().m_269341_(), below.getLastDamageSource());

        // Same sweep and damage, plus a fling: y goes from 60 to 72 and the motion becomes (-1.2,
        // 0.9, 0.25).
        assertEquals(new Vec3(298.5D, 72.0D, 170.0D), position(underFloor));
        assertEquals(new Vec3(-1.2D, 0.9D, 0.25D), underFloor.m_20184_());
        assertEquals(16.0F, underFloor.getHealth());
    }

    @Test
    void naturalPatrolAndEventSpawnsAreCancelledInTheTrainOnly() {
        for (MobSpawnType type : MobSpawnType.values()) {
            boolean cancelled = type == MobSpawnType.NATURAL || type == MobSpawnType.PATROL || type == MobSpawnType.EVENT;
            // Only the natural, patrol and event types are refused; every other type spawns.
            assertEquals(!cancelled, train.trySpawn(new Entity("minecraft:zombie", train), type), type.name());
        }
        ServerLevel castle = host.level(CASTLE);
        assertTrue(castle.trySpawn(new Entity("minecraft:zombie", castle), MobSpawnType.NATURAL));
    }

    /**
     * Looked up under minecraft:<path> in the built-in block registry; assertions compare these
     * states by identity.
     */
    private static BlockState state(String path) {
        return BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation("minecraft", path)).m_49966_();
    }

    private static Entity mob(ServerLevel level, double x, double y) {
        Entity entity = new Entity("minecraft:zombie", level);
        entity.m_6034_(x, y, 170.0D);
        entity.m_20334_(0.3D, -0.5D, 0.25D);
        level.addEntity(entity);
        return entity;
    }

    private static Vec3 position(Entity entity) {
        return new Vec3(entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
    }
}
