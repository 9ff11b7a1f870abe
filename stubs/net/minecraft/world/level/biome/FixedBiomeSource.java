// Stand-in for Minecraft's net.minecraft.world.level.biome.FixedBiomeSource (host API the mod calls; not the game's code).
package net.minecraft.world.level.biome;

import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelReader;

/** One biome everywhere; the host registers its codec as minecraft:fixed. */
public class FixedBiomeSource extends BiomeSource implements BiomeManager.NoiseBiomeSource {
    /** CODEC: {"biome": id} */
    public static final Codec<FixedBiomeSource> f_48252_ = RecordCodecBuilder.create(instance -> instance.group(
            Biome.f_47431_.fieldOf("biome").forGetter((FixedBiomeSource source) -> source.biome)
    ).apply(instance, FixedBiomeSource::new));

    private final Holder<Biome> biome;

    public FixedBiomeSource(Holder<Biome> biome) {
        this.biome = biome;
    }

    @Override
    protected Codec<? extends BiomeSource> m_5820_() {
        return f_48252_;
    }

    @Override
    protected Stream<Holder<Biome>> m_274359_() {
        return Stream.of(biome);
    }

    @Override
    public Holder<Biome> m_203407_(int x, int y, int z, Climate.Sampler sampler) {
        return biome;
    }

    @Override
    public Holder<Biome> m_203495_(int x, int y, int z) {
        return biome;
    }

    @Nullable
    @Override
    public Pair<BlockPos, Holder<Biome>> m_213971_(int x, int y, int z, int radius, int step,
            Predicate<Holder<Biome>> predicate, RandomSource random, boolean findClosest, Climate.Sampler sampler) {
        return predicate.test(biome) ? Pair.of(new BlockPos(x, y, z), biome) : null;
    }

    @Nullable
    @Override
    public Pair<BlockPos, Holder<Biome>> m_214004_(BlockPos pos, int radius, int horizontalStep, int verticalStep,
            Predicate<Holder<Biome>> predicate, Climate.Sampler sampler, LevelReader level) {
        return predicate.test(biome) ? Pair.of(pos, biome) : null;
    }

    @Override
    public Set<Holder<Biome>> m_183399_(int x, int y, int z, int radius, Climate.Sampler sampler) {
        return Set.of(biome);
    }
}
