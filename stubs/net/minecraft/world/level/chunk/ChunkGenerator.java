// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkGenerator (host API the mod calls; not the game's code).
package net.minecraft.world.level.chunk;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;

/**
 * Unlike the game's class, which also places structures, decorates biomes and keeps per-biome
 * generation settings, this one holds only the biome source and the abstract generation hooks.
 */
public abstract class ChunkGenerator {
    /** CODEC: picks the generator codec registered under "type" (BuiltInRegistries.f_256914_) */
    public static final Codec<ChunkGenerator> f_62136_ = ResourceLocation.f_135803_.dispatchStable(
            generator -> BuiltInRegistries.f_256914_.m_7981_(generator.m_6909_()),
            type -> BuiltInRegistries.f_256914_.m_7745_(type));

    private final BiomeSource biomeSource;

    public ChunkGenerator(BiomeSource biomeSource) {
        this.biomeSource = biomeSource;
    }

    /** codec */
    protected abstract Codec<? extends ChunkGenerator> m_6909_();

    /** getBiomeSource */
    public BiomeSource m_62218_() {
        return biomeSource;
    }

    /** fillFromNoise */
    public abstract CompletableFuture<ChunkAccess> m_213974_(Executor executor, Blender blender, RandomState randomState,
            StructureManager structureManager, ChunkAccess chunk);

    /** applyCarvers */
    public abstract void m_213679_(WorldGenRegion region, long seed, RandomState randomState, BiomeManager biomeManager,
            StructureManager structureManager, ChunkAccess chunk, GenerationStep.Carving step);

    /** buildSurface */
    public abstract void m_214194_(WorldGenRegion region, StructureManager structureManager, RandomState randomState, ChunkAccess chunk);

    /** spawnOriginalMobs */
    public abstract void m_6929_(WorldGenRegion region);

    /** getGenDepth */
    public abstract int m_6331_();

    /** getSeaLevel */
    public abstract int m_6337_();

    /** getMinY */
    public abstract int m_142062_();

    /** getBaseHeight */
    public abstract int m_214096_(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState);

    /** getBaseColumn */
    public abstract NoiseColumn m_214184_(int x, int z, LevelHeightAccessor level, RandomState randomState);

    /** addDebugScreenInfo */
    public abstract void m_213600_(List<String> info, RandomState randomState, BlockPos pos);
}
