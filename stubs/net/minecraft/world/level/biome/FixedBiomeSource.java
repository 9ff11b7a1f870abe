// Stand-in for Minecraft's net.minecraft.world.level.biome.FixedBiomeSource (host API the mod calls; not the game's code).
package net.minecraft.world.level.biome;

import java.util.stream.Stream;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.Holder;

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
}
