/*
 * Collects the mod's registry entries in two deferred registers, one typed for chunk generator
 * codecs and one for particle types. register() attaches both to a mod event bus, which adds the
 * entries when its registry events fire.
 */
package com.cynetec.knyworlds.mugentrain;

import com.mojang.serialization.Codec;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class MugenTrainRegistries {
    private static final DeferredRegister<Codec<? extends ChunkGenerator>> CHUNK_GENERATORS =
            DeferredRegister.create(Registries.f_256783_, "kny_worlds");
    private static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(Registries.f_256890_, "kny_worlds");

    /**
     * Registers the existing MugenTrainChunkGenerator.CODEC under the id mugen_train.
     */
    public static final RegistryObject<Codec<MugenTrainChunkGenerator>> MUGEN_TRAIN_CHUNK_GENERATOR =
            CHUNK_GENERATORS.register("mugen_train", () -> MugenTrainChunkGenerator.CODEC);
    public static final RegistryObject<SimpleParticleType> TRAIN_SMOKE =
            PARTICLES.register("train_smoke", () -> new SimpleParticleType(false));

    private MugenTrainRegistries() {
    }

    /**
     * Both registers have to be attached to the bus before its registry events fire, or their
     * entries are not added.
     */
    public static void register(IEventBus eventBus) {
        CHUNK_GENERATORS.register(eventBus);
        PARTICLES.register(eventBus);
    }
}
