// Stand-in for Minecraft's net.minecraft.core.registries.BuiltInRegistries (host API the mod calls; not the game's code).
package net.minecraft.core.registries;

import com.mojang.serialization.Codec;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.ChunkGenerator;

/** The host's code-defined registries; the host fills them (blocks) and the mods' RegisterEvent listeners add to them. */
public final class BuiltInRegistries {
    /** BLOCK */
    public static final Registry<Block> f_256975_ = new Registry<>(Registries.f_256747_);
    /** PARTICLE_TYPE */
    public static final Registry<ParticleType<?>> f_257034_ = new Registry<>(Registries.f_256890_);
    /** BIOME_SOURCE */
    public static final Registry<Codec<? extends BiomeSource>> f_256763_ = new Registry<>(Registries.f_256826_);
    /** CHUNK_GENERATOR */
    public static final Registry<Codec<? extends ChunkGenerator>> f_256914_ = new Registry<>(Registries.f_256783_);

    private BuiltInRegistries() {
    }
}
