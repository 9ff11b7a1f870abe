/*
 * Takes the mod through the example host's steps one at a time: construct, register subscribers,
 * then post the registration events. After those steps it checks that the codecs and the smoke
 * particle sit in the built-in registries and that one COMMON and one CLIENT spec are registered.
 * It then checks that subscribers on both buses react: a config load mirrors a client value into
 * MugenTrainConfig, and a level load fixes the castle's time. At the end it deletes the client
 * file and reloads, so the static config values go back to their defaults.
 */
package com.cynetec.knyworlds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.cynetec.knyworlds.infinitycastle.InfinityCastleBiomeSource;
import com.cynetec.knyworlds.infinitycastle.InfinityCastleChunkGenerator;
import com.cynetec.knyworlds.infinitycastle.InfinityCastleRegistries;
import com.cynetec.knyworlds.infinitycastle.InfinityCastleWorldEvents;
import com.cynetec.knyworlds.mugentrain.MugenTrainChunkGenerator;
import com.cynetec.knyworlds.mugentrain.MugenTrainConfig;
import com.cynetec.knyworlds.mugentrain.MugenTrainRegistries;

import knyhost.ExampleHost;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

/** J1: the mod loaded through the example host's steps. */
class ModLoadingTest {
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(KnyWorlds.MODID, path);
    }

    @Test
    void loadsRegistersAndSubscribes(@TempDir Path game) throws IOException {
        ExampleHost host = new ExampleHost(game, true);
        // Only construction has run so far, so the deferred registry entries still have no value.
        host.constructMod();
        // The deferred entries exist only once the registration event ran on the mod bus.
        assertThrows(NullPointerException.class, MugenTrainRegistries.TRAIN_SMOKE::get);
        assertThrows(NullPointerException.class, InfinityCastleRegistries.INFINITY_CASTLE_CHUNK_GENERATOR::get);
        // Subscribers are registered before the registration events are posted, so the deferred
        // entries receive their values.
        host.registerSubscribers();
        host.postRegisterEvents();

        // assertSame: each registry entry must be the mod's own codec object, not an equal copy.
        assertSame(InfinityCastleChunkGenerator.CODEC, BuiltInRegistries.f_256914_.m_7745_(id("infinity_castle")));
        assertSame(MugenTrainChunkGenerator.CODEC, BuiltInRegistries.f_256914_.m_7745_(id("mugen_train")));
        assertSame(InfinityCastleBiomeSource.CODEC, BuiltInRegistries.f_256763_.m_7745_(id("infinity_castle_biome_source")));
        assertSame(MugenTrainRegistries.TRAIN_SMOKE.get(), BuiltInRegistries.f_257034_.m_7745_(id("train_smoke")));
        assertSame(MugenTrainChunkGenerator.CODEC, MugenTrainRegistries.MUGEN_TRAIN_CHUNK_GENERATOR.get());
        // Collectors.toMap would throw on a second config of the same type, so this also proves
        // there is just one of each.
        assertEquals(Map.of(ModConfig.Type.COMMON, MugenTrainConfig.COMMON_SPEC, ModConfig.Type.CLIENT, MugenTrainConfig.CLIENT_SPEC),
                ModLoadingContext.get().getConfigs().stream().collect(Collectors.toMap(ModConfig::getType, ModConfig::getSpec)));
        assertTrue(host.modBusSubscribers().contains(MugenTrainConfig.class));
        assertTrue(host.forgeBusSubscribers().contains(InfinityCastleWorldEvents.class));

        // Mod bus: ModConfigEvent.Loading reaches MugenTrainConfig, which mirrors the client file's value.
        Files.createDirectories(game.resolve("config"));
        Files.writeString(game.resolve("config/kny_worlds-client.toml"), "[smoke]\nchimneySmokeRate = 0.7\n");
        host.loadConfigs();
        assertEquals(0.7D, MugenTrainConfig.chimneySmokeRate);

        // Forge bus: LevelEvent.Load reaches InfinityCastleWorldEvents, which fixes the castle's time.
        ServerLevel castle = host.createLevels().get(id("infinity_castle"));
        // The castle level's time is 6000, and the game rule read through f_46140_ reports false.
        assertEquals(6000L, castle.m_46468_());
        assertFalse(castle.m_46469_().m_46170_(GameRules.f_46140_).m_46223_());
        host.stop();
        // Removing the file and reloading puts the client values back to their defaults for later
        // tests.
        Files.delete(game.resolve("config/kny_worlds-client.toml"));
        host.reloadConfig(ModConfig.Type.CLIENT);
    }
}
