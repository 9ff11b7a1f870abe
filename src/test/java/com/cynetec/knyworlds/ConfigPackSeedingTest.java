/*
 * Drives the example host over a temporary game folder to check three things. First, the common
 * and client TOML files under config/ reach the static fields of MugenTrainSceneryConfig and
 * MugenTrainConfig on load and on reload. Second, turning off the mugen_train dimension yields one
 * extra pack whose filter blocks that dimension's JSON. Third, starting the server copies into the
 * world save the region files each template manifest lists. Most tests build their host through
 * load, which writes the files first so the first config load reads them. The last test runs the
 * host in its own class loader with an overlay manifest and captures logged errors.
 */
package com.cynetec.knyworlds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.cynetec.knyworlds.mugentrain.MugenTrainConfig;
import com.cynetec.knyworlds.mugentrain.MugenTrainSceneryConfig;
import com.cynetec.knyworlds.mugentrain.MugenTrainSceneryConfig.IntRegion;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import knyhost.ExampleHost;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.config.ModConfig;

/** J2 config files, J3 the disabled-dimension filter pack and J4 world template seeding, through the example host. */
class ConfigPackSeedingTest {
    /**
     * JUnit gives each test a fresh folder, so the config, world and pack paths below never carry
     * files over from another test.
     */
    @TempDir
    Path game;

    /**
     * The mod's TOML file for one config type; for example "common" gives
     * config/kny_worlds-common.toml.
     */
    private Path config(String file) {
        return game.resolve("config").resolve("kny_worlds-" + file + ".toml");
    }

    /**
     * The region folder of one mod dimension in the world save; the seeding tests compare its file
     * names with the manifest entries.
     */
    private Path region(String dimension) {
        return game.resolve("world/dimensions/kimetsunoyaibamultiplayer").resolve(dimension).resolve("region");
    }

    /** Writes the given config files (null: none, so the defaults are written) and loads the mod and its configs. */
    private ExampleHost load(String common, String client) throws IOException {
        // The folder is created even when both arguments are null, so the host can write its
        // default files there.
        Files.createDirectories(game.resolve("config"));
        // Writing before the host exists means the first loadConfigs reads these values instead of
        // writing defaults over them.
        if (common != null) Files.writeString(config("common"), common);
        if (client != null) Files.writeString(config("client"), client);
        ExampleHost host = new ExampleHost(game, true);
        // loadMod runs before loadConfigs here and in every other place this class builds a host.
        host.loadMod();
        host.loadConfigs();
        return host;
    }

    /**
     * Returns bare file names, not paths, so the result compares directly with manifest lines; the
     * stream is closed by try-with-resources.
     */
    private static Set<String> names(Path folder) throws IOException {
        try (Stream<Path> files = Files.list(folder)) {
            return files.map(p -> p.getFileName().toString()).collect(Collectors.toSet());
        }
    }

    /** Later test classes in this JVM see the defaults again. */
    @AfterAll
    static void restoreDefaults(@TempDir Path fresh) {
        // The fresh folder has no config files, so this load writes and mirrors the default
        // values.
        ExampleHost host = new ExampleHost(fresh, true);
        host.loadMod();
        host.loadConfigs();
    }

    @Test
    void filesReachSceneryConfigAndMirrorsOnLoadAndReload() throws IOException {
        ExampleHost host = load("""
                [world]
                trainSpeedBlocksPerTick = 2.5
                treadmillLengthBlocks = 5000
                sceneryMinX = -100
                sceneryMaxX = 899
                trainFrontX = 400
                structurePieceCount = 4
                structurePieceWidth = 50
                structureOriginY = 90
                structureOriginZ = -20
                spawnX = -10.5
                spawnY = 64.0
                spawnZ = -3.25
                fixedTimeTicks = 1000
                """, """
                [rendering]
                maxCachedSections = 100
                sectionBuildsPerFrame = 2
                gpuUploadsPerFrame = 16
                viewRadiusCap = 200
                [smoke]
                chimneySmokeEnabled = false
                chimneySmokeRate = 2.5
                """);
        // These values come straight from the file written above.
        assertEquals(2.5D, MugenTrainSceneryConfig.TRAIN_SPEED_BLOCKS_PER_TICK);
        assertEquals(1000L, MugenTrainSceneryConfig.FIXED_TIME);
        assertEquals(new Vec3(-10.5D, 64.0D, -3.25D), MugenTrainSceneryConfig.SPAWN_POSITION);
        // One below the feet, floored (an int cast would give x -10 and z -3).
        assertEquals(new BlockPos(-11, 63, -4), MugenTrainSceneryConfig.SPAWN_BLOCK);
        // The loop is capped to the scenery span -100..899.
        assertEquals(1000, MugenTrainSceneryConfig.LOOP_LENGTH);
        // X spans sceneryMinX..sceneryMaxX, -100 to 899.
        assertEquals(new IntRegion(-100, 72, -504, 899, 256, 902), MugenTrainSceneryConfig.SCENERY_REGION);
        // X runs back from trainFrontX across structurePieceCount times structurePieceWidth
        // blocks: 400 - 4 * 50 + 1 = 201 up to 400. Y starts at structureOriginY, 90.
        assertEquals(new IntRegion(201, 90, -19, 400, 97, -11), MugenTrainSceneryConfig.TRAIN_REGION);
        // The six client values are compared as one list, so a failure shows all of them at once.
        assertEquals(List.of(100, 2, 16, 200, false, 2.5D), List.of(MugenTrainConfig.maxCachedSections,
                MugenTrainConfig.sectionBuildsPerFrame, MugenTrainConfig.gpuUploadsPerFrame, MugenTrainConfig.viewRadiusCap,
                MugenTrainConfig.chimneySmokeEnabled, MugenTrainConfig.chimneySmokeRate));

        // The new common file names only two keys, so on reload every other key falls back to its
        // default, and the loop, spawn and train region are derived again from those defaults.
        Files.writeString(config("common"), "[world]\ntreadmillLengthBlocks = 300\nspawnY = 0.5\n");
        host.reloadConfig(ModConfig.Type.COMMON);
        assertEquals(300, MugenTrainSceneryConfig.LOOP_LENGTH);
        // spawnY 0.5 floors to 0 and one below the feet gives -1; x and z now come from the
        // default spawn.
        assertEquals(new BlockPos(347, -1, 172), MugenTrainSceneryConfig.SPAWN_BLOCK);
        // The train region moves with the default front, origin and piece settings, because the
        // file no longer names them.
        assertEquals(new IntRegion(191, 78, 168, 478, 85, 176), MugenTrainSceneryConfig.TRAIN_REGION);
        Files.writeString(config("client"), "[smoke]\nchimneySmokeRate = 0.0\n");
        host.reloadConfig(ModConfig.Type.CLIENT);
        assertEquals(0.0D, MugenTrainConfig.chimneySmokeRate);
        // maxCachedSections is absent from the new client file and reads 0 after the reload.
        assertEquals(0, MugenTrainConfig.maxCachedSections);
        // chimneySmokeEnabled is likewise absent and reads true again.
        assertTrue(MugenTrainConfig.chimneySmokeEnabled);
    }

    @Test
    void outOfRangeValuesFallBackToDefaults() throws IOException {
        // 65 pieces, a negative fixed time and a view radius cap of 47 are each outside the
        // accepted range.
        load("[world]\nstructurePieceCount = 65\nfixedTimeTicks = -1\n", "[rendering]\nviewRadiusCap = 47\n");
        assertEquals(6, MugenTrainSceneryConfig.STRUCTURE_PIECE_COUNT);
        assertEquals(18_000L, MugenTrainSceneryConfig.FIXED_TIME);
        assertEquals(320, MugenTrainConfig.viewRadiusCap);
        // The rejected value is replaced in the file on disk as well, not only in the mirrored
        // field.
        assertTrue(Files.readString(config("common")).contains("structurePieceCount = 6"));
    }

    @Test
    void disabledDimensionIsBlockedByAPackOnTop() throws IOException {
        // With default configs, no pack finder yields a pack and the filter pack folder is not
        // created.
        ExampleHost host = load(null, null);
        Path pack = game.resolve("config/kny_worlds_dimension_filter");
        assertTrue(host.addPackFinders().isEmpty());
        assertFalse(Files.exists(pack));

        // Only the mugen_train switch is set; every other common key keeps its default.
        Files.writeString(config("common"), "[dimensions]\nmugenTrainEnabled = false\n");
        host.reloadConfig(ModConfig.Type.COMMON);
        List<Pack> packs = host.addPackFinders();
        assertEquals(1, packs.size());
        // The pack's position is TOP, so it sits above the other packs.
        assertEquals(Pack.Position.TOP, packs.get(0).m_10451_());
        JsonObject meta = JsonParser.parseString(Files.readString(pack.resolve("pack.mcmeta"))).getAsJsonObject();
        JsonArray block = meta.getAsJsonObject("filter").getAsJsonArray("block");
        assertEquals(1, block.size());
        assertEquals("kny_worlds", block.get(0).getAsJsonObject().get("namespace").getAsString());
        // The block entry's path is a regular expression: the dot before json matches only a
        // literal dot, as the mugen_train_json case shows, and other dimensions' files do not
        // match.
        Pattern path = Pattern.compile(block.get(0).getAsJsonObject().get("path").getAsString());
        assertTrue(path.matcher("dimension/mugen_train.json").matches());
        assertFalse(path.matcher("dimension/mugen_train_json").matches());
        assertFalse(path.matcher("dimension/infinity_castle.json").matches());

        // The filter decides which levels exist: the castle is still created but the train is not.
        Set<ResourceLocation> levels = host.createLevels().keySet();
        assertTrue(levels.contains(ResourceLocation.fromNamespaceAndPath(KnyWorlds.MODID, "infinity_castle")));
        assertFalse(levels.contains(ResourceLocation.fromNamespaceAndPath(KnyWorlds.MODID, "mugen_train")));
        host.stop();
    }

    @Test
    void startSeedsAFreshWorldFromTheManifests() throws IOException {
        // Default configs enable both dimensions, so both region folders are expected to be
        // seeded.
        load(null, null).startServer();
        for (String dimension : List.of("mt_fujikasane", "swordsmith_village")) {
            List<String> entries;
            // The manifest is read from the classpath next to the bundled templates, the same
            // place the expected files come from.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(WorldTemplateBootstrap.class.getResourceAsStream(
                    "/data/kny_worlds/world_templates/" + dimension + "/region_manifest.txt"), StandardCharsets.UTF_8))) {
                // Entries are trimmed, with blank lines and lines starting with # dropped, so only
                // file names remain.
                entries = reader.lines().map(String::trim).filter(l -> !l.isEmpty() && !l.startsWith("#")).toList();
            }
            assertEquals(dimension.equals("mt_fujikasane") ? 72 : 26, entries.size());
            // The folder holds exactly the manifest's files, no more and no fewer.
            assertEquals(Set.copyOf(entries), names(region(dimension)));
        }
    }

    @Test
    void startLeavesAPopulatedRegionAloneAndSkipsADisabledDimension() throws IOException {
        // An existing region file with known content; because the folder is not empty, seeding
        // must leave it untouched.
        Path mine = Files.createDirectories(region("mt_fujikasane")).resolve("r.0.0.mca");
        Files.writeString(mine, "player terrain");
        load("[dimensions]\nswordsmithVillageEnabled = false\n", null).startServer();
        assertEquals(Set.of("r.0.0.mca"), names(region("mt_fujikasane")));
        assertEquals("player terrain", Files.readString(mine));
        // For the disabled dimension not even the folder above region is created.
        assertFalse(Files.exists(region("swordsmith_village").getParent()));
    }

    /**
     * A manifest entry without a bundled file: the host and the mod run in a loader of the project's classes that finds
     * an mt_fujikasane manifest in an extra resource root first, the way another pack of the mod's files would.
     */
    @Test
    void missingBundledEntryIsLoggedAndTheOtherDimensionStillSeeded(@TempDir Path overlay) throws Exception {
        // An overlay manifest with three entries, where only the middle one has no bundled region
        // file.
        Path manifest = overlay.resolve("data/kny_worlds/world_templates/mt_fujikasane/region_manifest.txt");
        Files.createDirectories(manifest.getParent());
        Files.writeString(manifest, "r.0.0.mca\nr.404.404.mca\nr.0.1.mca\n");
        // The folder of the compiled classes, so the loader below can define ExampleHost and the
        // mod classes itself.
        URL classes = ExampleHost.class.getProtectionDomain().getCodeSource().getLocation();
        List<String> errors = new CopyOnWriteArrayList<>();
        // Each captured event is expected to carry an exception, whose message is appended after
        // the formatted message.
        AbstractAppender capture = new AbstractAppender("capture", null, null, true, Property.EMPTY_ARRAY) {
            @Override
            public void append(LogEvent event) {
                errors.add(event.getMessage().getFormattedMessage() + ": " + event.getThrown().getMessage());
            }
        };
        // Started before it is attached so that it accepts events.
        capture.start();
        // The overlay root comes before the compiled classes, so the overlay manifest is found
        // before the bundled one of the same name.
        try (URLClassLoader loader = new URLClassLoader(new URL[] {overlay.toUri().toURL(), classes},
                ExampleHost.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Child first: a class found under this loader's roots is defined here, so
                // ExampleHost, the mod and WorldTemplateBootstrap resolve resources through this
                // loader; names not found here go to the parent.
                synchronized (getClassLoadingLock(name)) {
                    Class<?> type = findLoadedClass(name);
                    if (type == null && findResource(name.replace('.', '/') + ".class") != null) type = findClass(name);
                    return type != null ? type : super.loadClass(name, resolve);
                }
            }

            @Override
            public URL getResource(String name) {
                // Resources are searched in this loader's roots before the parent, so
                // getResourceAsStream on a class defined here sees the overlay manifest.
                URL url = findResource(name);
                return url != null ? url : super.getResource(name);
            }
        }) {
            ((LoggerContext) LogManager.getContext(loader, false)).getLogger(WorldTemplateBootstrap.class.getName())
                    .addAppender(capture);
            // Reflection is needed because this ExampleHost is a different class from the one the
            // test was compiled against.
            Class<?> hostType = loader.loadClass(ExampleHost.class.getName());
            Object host = hostType.getConstructor(Path.class, boolean.class).newInstance(game, false);
            // The same steps as load, but without writing any config files first.
            for (String step : List.of("loadMod", "loadConfigs", "startServer")) {
                hostType.getMethod(step).invoke(host);
            }
        }
        // Exactly one error, naming the bundled path of the missing r.404.404.mca.
        assertEquals(List.of("[KnY Worlds] Failed to seed mt_fujikasane: Missing bundled resource: "
                + "/data/kny_worlds/world_templates/mt_fujikasane/region/r.404.404.mca"), errors);
        // Only r.0.0.mca, the entry before the missing one, was copied; r.0.1.mca after it was
        // not.
        assertEquals(Set.of("r.0.0.mca"), names(region("mt_fujikasane")));
        // The other dimension is still seeded with all 26 files from its own bundled manifest.
        assertEquals(26, names(region("swordsmith_village")).size());
    }
}
