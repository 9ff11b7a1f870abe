/*
 * Exercises the infinity castle's level rules on a host that loads the mod, creates the server and
 * its levels, and posts events as ticks, block changes and dimension changes happen. @BeforeEach
 * builds a new host and @AfterEach stops it, so each test starts from newly loaded levels and a
 * newly filled generation context. Vertical wrapping is checked over two ticks: the first records
 * a height and the second reacts to a crossing. Block mirroring is checked by reading the block
 * 432 above or below a change. The train level is the other dimension used for the negative cases.
 */
package com.cynetec.knyworlds.infinitycastle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import knyhost.ExampleHost;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** J9 castle level rules and J10 band mirroring, through the events the example host posts. */
class InfinityCastleWorldRulesTest {
    /**
     * Persistent-data keys written on an entity by the wrap handling; the tests check only whether
     * they are present, never their values.
     */
    private static final String LAST_Y = "InfinityCastleLastY";
    private static final String LAST_WRAP_TICK = "InfinityCastleLastWrapTick";

    /**
     * Game directory for the host, made anew for each test.
     */
    @TempDir
    Path game;
    private ExampleHost host;
    private ServerLevel castle;
    private ServerLevel train;
    private BlockState stone;
    private BlockState chest;
    private final BlockState air = Blocks.f_50016_.m_49966_();

    @BeforeEach
    void load() {
        host = new ExampleHost(game, false);
        host.loadMod();
        host.loadConfigs();
        host.createServer();
        host.createLevels();
        // The two levels can only be looked up once createLevels has run.
        castle = host.level(ResourceLocation.fromNamespaceAndPath("kny_worlds", "infinity_castle"));
        train = host.level(ResourceLocation.fromNamespaceAndPath("kny_worlds", "mugen_train"));
        // Stone and chest states come from the block registry by id, and the tests compare them by
        // identity.
        stone = BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation("minecraft:stone")).m_49966_();
        chest = BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation("minecraft:chest")).m_49966_();
    }

    @AfterEach
    void stop() {
        // Runs after every test, including the first one, which has already stopped the host
        // itself to check what stopping clears.
        host.stop();
    }

    @Test
    void loadSetsContextAndFixedNoonAndUnloadClearsIt() {
        // Loading the castle fills the static generation context with the level's template
        // manager, the block registry and the host's seed.
        assertSame(castle.m_215082_(), InfinityCastleGenerationContext.templateManager());
        assertSame(BuiltInRegistries.f_256975_, InfinityCastleGenerationContext.blockLookup());
        assertEquals(ExampleHost.SEED, InfinityCastleGenerationContext.worldSeed());
        assertEquals(6000L, castle.m_46468_());
        assertFalse(castle.m_46469_().m_46170_(GameRules.f_46140_).m_46223_());

        // Setting 100 and ticking once shows that 6000 is put back on each tick, not only when the
        // level loads.
        castle.m_8615_(100L);
        host.tick();
        assertEquals(6000L, castle.m_46468_(), "time is put back on every tick");

        // Stopping resets the context to null, null and a seed of 0.
        host.stop();
        assertNull(InfinityCastleGenerationContext.templateManager());
        assertNull(InfinityCastleGenerationContext.blockLookup());
        assertEquals(0L, InfinityCastleGenerationContext.worldSeed());
    }

    @Test
    void entitiesCrossingTheThresholdsWrapByTheOffsetOnce() {
        // 24.2 lies just above the lower crossing, and its motion and rotation are set so the test
        // can show the wrap keeps them.
        Entity down = entity(castle, 24.2D);
        down.m_20256_(new Vec3(0.1D, -0.5D, 0.2D));
        down.m_146922_(30.0F);
        down.m_146926_(-10.0F);
        Entity up = entity(castle, 455.0D);
        Entity above = entity(castle, 470.0D);
        Entity below = entity(castle, 20.0D);
        // With no earlier height recorded, the first tick has nothing to compare against, so
        // nothing moves.
        host.tick();
        assertEquals(470.0D, above.m_20186_(), "the first tick only records");

        // Crossing down from 24.2 to 23.5 adds 432 (23.5 + 432 = 455.5). Crossing up from 455.0 to
        // 457.5 subtracts 432 (457.5 - 432 = 25.5). x and z stay at 5 and 7.
        down.m_6034_(5.0D, 23.5D, 7.0D);
        up.m_6034_(5.0D, 457.5D, 7.0D);
        host.tick();
        assertEquals(455.5D, down.m_20186_());
        assertEquals(5.0D, down.m_20185_());
        assertEquals(7.0D, down.m_20189_());
        assertEquals(new Vec3(0.1D, -0.5D, 0.2D), down.m_20184_(), "motion kept");
        assertEquals(30.0F, down.m_146908_());
        assertEquals(-10.0F, down.m_146909_());
        assertEquals(25.5D, up.m_20186_());
        assertEquals(470.0D, above.m_20186_(), "staying past the line is no crossing");
        assertEquals(20.0D, below.m_20186_());

        // On a third tick with no movement, the landing heights are not taken as a new crossing.
        host.tick();
        assertEquals(455.5D, down.m_20186_(), "a wrapped entity is not moved again");
        assertEquals(25.5D, up.m_20186_());
    }

    @Test
    void passengersAreLeftAlone() {
        Entity vehicle = entity(castle, 200.0D);
        Entity rider = entity(castle, 24.2D);
        // After the same 24.2 to 23.0 drop that wraps a free entity, the mounted rider keeps 23.0
        // and never gets a recorded height.
        rider.m_20329_(vehicle);
        host.tick();
        rider.m_6034_(5.0D, 23.0D, 7.0D);
        host.tick();
        assertEquals(23.0D, rider.m_20186_());
        assertFalse(rider.getPersistentData().m_128441_(LAST_Y));
    }

    @Test
    void changingDimensionInOrOutDropsBothKeysAndWakesThePlayer() {
        // The player is put through a wrap first, so both keys exist before it leaves.
        ServerPlayer player = new ServerPlayer(castle);
        player.m_6034_(5.0D, 24.2D, 7.0D);
        castle.addEntity(player);
        host.tick();
        player.m_6034_(5.0D, 23.0D, 7.0D);
        host.tick();
        CompoundTag data = player.getPersistentData();
        assertTrue(data.m_128441_(LAST_Y) && data.m_128441_(LAST_WRAP_TICK));
        // An unrelated key shows that the dimension change removes only the two castle keys.
        data.m_128359_("Other", "kept");
        player.startSleeping();

        // Leaving for the train drops both keys and ends the sleep started above.
        train.changePlayerDimension(player);
        assertFalse(data.m_128441_(LAST_Y) || data.m_128441_(LAST_WRAP_TICK), "out");
        assertFalse(player.m_242612_());
        assertEquals("kept", data.m_128461_("Other"));

        // The keys are planted by hand so that entering the castle can be checked on its own;
        // entering drops them as well.
        data.m_128347_(LAST_Y, 300.0D);
        data.m_128356_(LAST_WRAP_TICK, 1L);
        castle.changePlayerDimension(player);
        assertFalse(data.m_128441_(LAST_Y) || data.m_128441_(LAST_WRAP_TICK), "in");
    }

    @Test
    void blocksInTheBandsAreMirroredAndOthersAreNot() {
        ServerPlayer player = new ServerPlayer(castle);
        castle.addEntity(player);
        // A placement at y 10 in the low band is copied 432 up, to 442. One at 470 in the high
        // band is copied down to 38, and breaking it clears the copy.
        castle.placeBlock(player, new BlockPos(3, 10, 4), stone);
        assertSame(stone, castle.m_8055_(new BlockPos(3, 442, 4)));

        castle.placeBlock(player, new BlockPos(3, 470, 4), stone);
        assertSame(stone, castle.m_8055_(new BlockPos(3, 38, 4)));
        castle.breakBlock(player, new BlockPos(3, 470, 4));
        assertSame(air, castle.m_8055_(new BlockPos(3, 38, 4)));

        // Setting a block directly with flag 3 still mirrors y 20 to 452, through the neighbour
        // notification.
        castle.m_7731_(new BlockPos(2, 20, 2), stone, 3);
        assertSame(stone, castle.m_8055_(new BlockPos(2, 452, 2)), "neighbour notify");

        // Band edges: 47 and 432 are in, 48 and 431 are out; 200 is mid-level.
        for (int y : new int[] {47, 48, 200, 431, 432}) {
            castle.placeBlock(player, new BlockPos(9, y, 9), stone);
        }
        // 47 + 432 = 479 and 432 - 432 = 0 are the in-band copies.
        assertSame(stone, castle.m_8055_(new BlockPos(9, 479, 9)));
        assertSame(stone, castle.m_8055_(new BlockPos(9, 0, 9)));
        // Each out-of-band shift stays air: 48 + 432 = 480, 431 - 432 = -1, 200 ± 432 = 632 and
        // -232, 48 - 432 = -384, and 431 + 432 = 863.
        for (int y : new int[] {480, -1, 632, -232, -384, 863}) {
            assertSame(air, castle.m_8055_(new BlockPos(9, y, 9)), "y " + y);
        }
    }

    @Test
    void placeAndFluidEventsMirrorStateAndBlockEntityData() {
        ServerPlayer player = new ServerPlayer(castle);
        castle.addEntity(player);
        // Set without neighbour updates first, so only the posted event itself can mirror; the copy's own
        // neighbour notify at the target must not mirror the target's empty chest back over the source.
        BlockPos source = new BlockPos(1, 5, 1);
        BlockPos target = new BlockPos(1, 437, 1);
        castle.m_7731_(source, chest, 2);
        castle.m_7731_(target, chest, 2);
        // The source gets a custom name and a diamond, while the target already holds an apple
        // that the copy must leave in place.
        CompoundTag saved = new CompoundTag();
        saved.m_128359_("CustomName", "Kept");
        saved.m_128365_("Items", items("minecraft:diamond"));
        castle.m_7702_(source).m_142466_(saved);
        CompoundTag targetSaved = new CompoundTag();
        targetSaved.m_128365_("Items", items("minecraft:apple"));
        castle.m_7702_(target).m_142466_(targetSaved);
        // Placing over the source posts the event that copies its data to 1, 437, 1, which is 5 +
        // 432 up.
        castle.placeBlock(player, source, chest);
        CompoundTag copied = castle.m_7702_(target).m_187480_();
        assertEquals("Kept", copied.m_128461_("CustomName"));
        // Contents are not copied, so a filled container placed in a band is not duplicated.
        assertEquals(items("minecraft:apple"), copied.m_128437_("Items", 10));
        assertEquals(items("minecraft:diamond"), castle.m_7702_(source).m_187480_().m_128437_("Items", 10));
        // The copy's position tags belong to the target, while the source keeps its y of 5.
        assertEquals(1, copied.m_128451_("x"));
        assertEquals(437, copied.m_128451_("y"));
        assertEquals(1, copied.m_128451_("z"));
        assertEquals(5, castle.m_7702_(source).m_187480_().m_128451_("y"));

        // The block set at 460 appears at 460 - 432 = 28 once the fluid event is posted.
        castle.m_7731_(new BlockPos(6, 460, 6), stone, 2);
        castle.placeFluid(new BlockPos(6, 460, 6), new BlockPos(6, 461, 6), stone);
        assertSame(stone, castle.m_8055_(new BlockPos(6, 28, 6)), "fluid placement");
        assertSame(chest, castle.m_8055_(target));
    }

    @Test
    void handlersDoNothingInAnotherDimension() {
        // The train keeps this rule on, while the castle turns it off.
        assertTrue(train.m_46469_().m_46170_(GameRules.f_46140_).m_46223_());
        ServerPlayer player = new ServerPlayer(castle);
        // The player is moved straight to the train, so two ticks there must leave it without a
        // recorded height.
        train.changePlayerDimension(player);
        host.tick();
        host.tick();
        assertFalse(player.getPersistentData().m_128441_(LAST_Y));

        train.placeBlock(player, new BlockPos(350, 10, 170), stone);
        train.m_7731_(new BlockPos(350, 20, 170), stone, 3);
        train.placeFluid(new BlockPos(350, 30, 170), new BlockPos(350, 31, 170), stone);
        // None of the changes at y 10, 20 and 30 shows up 432 above.
        for (int y : new int[] {442, 452, 462}) {
            assertSame(air, train.m_8055_(new BlockPos(350, y, 170)), "y " + y);
        }
    }

    /**
     * Builds an Items list holding one stack: an id, and a Count of 1 stored as a byte.
     */
    private static ListTag items(String id) {
        CompoundTag stack = new CompoundTag();
        stack.m_128359_("id", id);
        stack.m_128344_("Count", (byte) 1);
        ListTag items = new ListTag();
        items.add(stack);
        return items;
    }

    /**
     * Adds an entity with the given id at x 5 and z 7, the column every wrap test uses.
     */
    private static Entity entity(ServerLevel level, double y) {
        Entity entity = new Entity("minecraft:zombie", level);
        entity.m_6034_(5.0D, y, 7.0D);
        level.addEntity(entity);
        return entity;
    }
}
