// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel (host API the mod calls; not the game's code).
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

/** A server dimension: the plain Level plus its server, generator, seed and spawn point. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ChunkGenerator generator;
    private final long seed;
    private BlockPos spawnPos = BlockPos.f_121853_;

    /** Registries from the server, biomes from the generator's biome source; minY/height from the dimension type. */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, ChunkGenerator generator, long seed,
            int minY, int height) {
        super(dimension, server.m_206579_(), generator.m_62218_(), minY, height);
        this.server = server;
        this.generator = generator;
        this.seed = seed;
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    public long m_7328_() {
        return seed;
    }

    public StructureTemplateManager m_215082_() {
        return server.m_236738_();
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }

    public void m_8733_(BlockPos pos, float angle) {
        spawnPos = pos.m_7949_();
    }

    public BlockPos getSpawnPos() {
        return spawnPos;
    }

    // ---- host actions ----

    /** A player changes dimension into this level (keeping its position), then PlayerChangedDimensionEvent. */
    public void changePlayerDimension(ServerPlayer player) {
        ResourceKey<Level> from = player.m_9236_().m_46472_();
        addEntity(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player, from, m_46472_()));
    }

    /** A mob of the given spawn type would spawn where it stands: FinalizeSpawn, then it joins unless cancelled. */
    public boolean trySpawn(Entity mob, MobSpawnType type) {
        MobSpawnEvent.FinalizeSpawn event = new MobSpawnEvent.FinalizeSpawn(mob, this, type);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.isSpawnCancelled()) {
            return false;
        }
        addEntity(mob);
        return true;
    }
}
