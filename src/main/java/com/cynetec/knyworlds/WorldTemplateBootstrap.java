/*
 * Copies bundled region files into a world's dimension folders once the server has started. For
 * each template whose config flag is on, ensureDimensionSeeded finds the target region folder and
 * skips it if any .mca file is already there. Otherwise it reads the template's manifest and
 * copies each listed classpath resource. The copied .mca count is then compared with the
 * template's expected count.
 */
package com.cynetec.knyworlds;

import com.cynetec.knyworlds.mugentrain.MugenTrainConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WorldTemplateBootstrap {
    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * Files are written under this namespace folder in the world's dimensions directory, not under
     * this mod's id.
     */
    private static final String TARGET_NAMESPACE = "kimetsunoyaibamultiplayer";
    private static final String TEMPLATE_ROOT = "/data/kny_worlds/world_templates/";

    /**
     * The int is the number of .mca files a full copy should produce.
     */
    private static final DimensionTemplate MT_FUJIKASANE =
            new DimensionTemplate("mt_fujikasane", 72);
    private static final DimensionTemplate SWORDSMITH_VILLAGE =
            new DimensionTemplate("swordsmith_village", 26);

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        MinecraftServer server = event.getServer();
        // Each template is handled on its own. A later start with a flag turned on still seeds
        // that dimension if its folder holds no .mca file.
        if (MugenTrainConfig.mtFujikasaneEnabled) {
            ensureDimensionSeeded(server, MT_FUJIKASANE);
        }
        if (MugenTrainConfig.swordsmithVillageEnabled) {
            ensureDimensionSeeded(server, SWORDSMITH_VILLAGE);
        }
    }

    private void ensureDimensionSeeded(MinecraftServer server, DimensionTemplate template) {
        try {
            Path worldRoot = server.m_129843_(LevelResource.f_78182_);
            Path targetRegionDir = worldRoot.resolve("dimensions")
                    .resolve(TARGET_NAMESPACE)
                    .resolve(template.dimensionPath())
                    .resolve("region");
            // The folder is created first so that Files.list in hasAnyMca works, because
            // Files.list throws on a missing directory.
            Files.createDirectories(targetRegionDir);
            // A single .mca file marks the folder as populated, so existing region data is never
            // overwritten. A folder holding only other files is seeded again.
            if (hasAnyMca(targetRegionDir)) {
                LOGGER.debug("[KnY Worlds] {} already populated at {}", template.dimensionPath(), targetRegionDir);
                return;
            }

            List<String> manifestEntries = readManifest(template);
            int copiedMca = 0;
            for (String entry : manifestEntries) {
                // For example, entry r.0.0.mca of mt_fujikasane is read from
                // /data/kny_worlds/world_templates/mt_fujikasane/region/r.0.0.mca and written to
                // region/r.0.0.mca.
                String resourcePath = TEMPLATE_ROOT + template.dimensionPath() + "/region/" + entry;
                try (InputStream in = WorldTemplateBootstrap.class.getResourceAsStream(resourcePath)) {
                    // A missing resource ends this template at that entry, and files copied before
                    // it stay on disk.
                    if (in == null) {
                        throw new IOException("Missing bundled resource: " + resourcePath);
                    }
                    // With REPLACE_EXISTING, a same-named file already in the folder is
                    // overwritten instead of making the copy fail.
                    Files.copy(in, targetRegionDir.resolve(entry), StandardCopyOption.REPLACE_EXISTING);
                }
                // Only .mca entries are counted. Other listed files are copied but left out of the
                // expected-count check.
                if (entry.endsWith(".mca")) {
                    copiedMca++;
                }
            }
            LOGGER.debug("[KnY Worlds] Seeded {} with {} region files", template.dimensionPath(), copiedMca);
            // A mismatch is only logged, and the copied files stay in place.
            if (copiedMca != template.expectedRegionCount()) {
                LOGGER.warn("[KnY Worlds] {} expected {} region files but copied {}",
                        template.dimensionPath(), template.expectedRegionCount(), copiedMca);
            }
        } catch (IOException e) {
            // The error is logged and not rethrown, so the server keeps starting and the other
            // template is still tried.
            LOGGER.error("[KnY Worlds] Failed to seed {}", template.dimensionPath(), e);
        }
    }

    /**
     * Looks only at the file names directly in the folder, not in subfolders.
     */
    private boolean hasAnyMca(Path directory) throws IOException {
        try (Stream<Path> stream = Files.list(directory)) {
            return stream.anyMatch(path -> path.getFileName().toString().endsWith(".mca"));
        }
    }

    /**
     * Each line is trimmed, and blank lines and lines starting with # are skipped. Order is kept,
     * so a duplicate entry is copied and counted twice. Closing the reader also closes the
     * resource stream.
     */
    private List<String> readManifest(DimensionTemplate template) throws IOException {
        String manifestPath = TEMPLATE_ROOT + template.dimensionPath() + "/region_manifest.txt";
        InputStream stream = WorldTemplateBootstrap.class.getResourceAsStream(manifestPath);
        if (stream == null) {
            throw new IOException("Missing manifest: " + manifestPath);
        }
        List<String> entries = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String trimmed = line.trim();
                if (trimmed.isEmpty() || trimmed.startsWith("#")) {
                    continue;
                }
                entries.add(trimmed);
            }
        }
        return entries;
    }

    private record DimensionTemplate(String dimensionPath, int expectedRegionCount) {
    }
}
