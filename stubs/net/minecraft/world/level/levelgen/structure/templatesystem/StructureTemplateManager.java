// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager (host API the mod calls; not the game's code).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.HolderGetter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Loads structure templates (gzipped NBT) from <world>/generated/<ns>/structures/<path>.nbt, then from
 * data/<ns>/structures/<path>.nbt on the class path; each id is loaded once.
 */
public class StructureTemplateManager {
    private static final Logger LOGGER = LogManager.getLogger();
    private final Path generatedDir;
    private final HolderGetter<Block> blockLookup;
    private final Map<ResourceLocation, Optional<StructureTemplate>> templates = new ConcurrentHashMap<>();

    /** generatedDir is the world's "generated" folder. */
    public StructureTemplateManager(Path generatedDir, HolderGetter<Block> blockLookup) {
        this.generatedDir = generatedDir;
        this.blockLookup = blockLookup;
    }

    /** get: empty when no source has the template or it cannot be read */
    public Optional<StructureTemplate> m_230407_(ResourceLocation id) {
        return templates.computeIfAbsent(id, this::load);
    }

    private Optional<StructureTemplate> load(ResourceLocation id) {
        try {
            Path file = generatedDir.resolve(id.m_135827_()).resolve("structures").resolve(id.m_135815_() + ".nbt");
            if (Files.isRegularFile(file)) {
                try (InputStream in = Files.newInputStream(file)) {
                    return Optional.of(read(in));
                }
            }
            try (InputStream in = StructureTemplateManager.class.getClassLoader()
                    .getResourceAsStream("data/" + id.m_135827_() + "/structures/" + id.m_135815_() + ".nbt")) {
                return in == null ? Optional.empty() : Optional.of(read(in));
            }
        } catch (IOException | RuntimeException e) {
            LOGGER.error("Couldn't load structure {}", id, e);
            return Optional.empty();
        }
    }

    private StructureTemplate read(InputStream in) throws IOException {
        StructureTemplate template = new StructureTemplate();
        template.m_74638_(blockLookup, NbtIo.m_128939_(in));
        return template;
    }
}
