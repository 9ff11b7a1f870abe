/*
 * Declares the mod's chunk generator codec and biome source codec under the kny_worlds namespace,
 * so world data can name them as kny_worlds:infinity_castle and
 * kny_worlds:infinity_castle_biome_source.
 */
package com.cynetec.knyworlds.infinitycastle;

import com.mojang.serialization.Codec;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class InfinityCastleRegistries {
	private static final DeferredRegister<Codec<? extends ChunkGenerator>> CHUNK_GENERATORS = DeferredRegister.create(
		Registries.f_256783_,
		"kny_worlds"
	);
	private static final DeferredRegister<Codec<? extends BiomeSource>> BIOME_SOURCES = DeferredRegister.create(
		Registries.f_256826_,
		"kny_worlds"
	);

	public static final RegistryObject<Codec<InfinityCastleChunkGenerator>> INFINITY_CASTLE_CHUNK_GENERATOR =
		CHUNK_GENERATORS.register("infinity_castle", () -> InfinityCastleChunkGenerator.CODEC);

	public static final RegistryObject<Codec<InfinityCastleBiomeSource>> INFINITY_CASTLE_BIOME_SOURCE =
		BIOME_SOURCES.register("infinity_castle_biome_source", () -> InfinityCastleBiomeSource.CODEC);

	private InfinityCastleRegistries() {
	}

	/**
	 * Must receive the mod event bus before the registry events fire; both deferred registers
	 * attach their listeners there, and the two registry objects resolve only once those events
	 * have run.
	 */
	public static void register(IEventBus eventBus) {
		CHUNK_GENERATORS.register(eventBus);
		BIOME_SOURCES.register(eventBus);
	}
}
