// Stand-in for Minecraft's net.minecraft.world.level.biome.BiomeSource (host API the mod calls; not the game's code).
package net.minecraft.world.level.biome;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelReader;

public abstract class BiomeSource {
    /** CODEC: picks the biome source codec registered under "type" (BuiltInRegistries.f_256763_) */
    public static final Codec<BiomeSource> f_47888_ = ResourceLocation.f_135803_.dispatchStable(
            source -> BuiltInRegistries.f_256763_.m_7981_(source.m_5820_()),
            type -> BuiltInRegistries.f_256763_.m_7745_(type));

    private Set<Holder<Biome>> possibleBiomes;

    /** codec */
    protected abstract Codec<? extends BiomeSource> m_5820_();

    /** collectPossibleBiomes */
    protected abstract Stream<Holder<Biome>> m_274359_();

    /** possibleBiomes */
    public Set<Holder<Biome>> m_207840_() {
        if (possibleBiomes == null) {
            possibleBiomes = m_274359_().collect(Collectors.toCollection(LinkedHashSet::new));
        }
        return possibleBiomes;
    }

    /** getNoiseBiome, in quart (4-block) coordinates */
    public abstract Holder<Biome> m_203407_(int x, int y, int z, Climate.Sampler sampler);

    // The host's biome searches are not part of the stand-in: the mod's source overrides them, and nothing
    // searches another source.

    /** findBiomeHorizontal */
    @Nullable
    public Pair<BlockPos, Holder<Biome>> m_213971_(int x, int y, int z, int radius, int step,
            Predicate<Holder<Biome>> predicate, RandomSource random, boolean findClosest, Climate.Sampler sampler) {
        throw new UnsupportedOperationException("findBiomeHorizontal");
    }

    /** findClosestBiome3d */
    @Nullable
    public Pair<BlockPos, Holder<Biome>> m_214004_(BlockPos pos, int radius, int horizontalStep, int verticalStep,
            Predicate<Holder<Biome>> predicate, Climate.Sampler sampler, LevelReader level) {
        throw new UnsupportedOperationException("findClosestBiome3d");
    }

    /** getBiomesWithin */
    public Set<Holder<Biome>> m_183399_(int x, int y, int z, int radius, Climate.Sampler sampler) {
        throw new UnsupportedOperationException("getBiomesWithin");
    }
}
