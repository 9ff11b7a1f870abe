// Stand-in for Minecraft's net.minecraft.server.MinecraftServer (host API the mod calls; not the game's code).
package net.minecraft.server;

import java.nio.file.Path;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.LevelResource;

/** A server over one world folder with its registries; the example host creates it and its levels. */
public class MinecraftServer {
    private final Path worldRoot;
    private final RegistryAccess registries;
    private final StructureTemplateManager structureManager;

    public MinecraftServer(Path worldRoot, RegistryAccess registries) {
        this.worldRoot = worldRoot.toAbsolutePath().normalize();
        this.registries = registries;
        this.structureManager = new StructureTemplateManager(this.worldRoot.resolve("generated"),
                registries.m_255025_(Registries.f_256747_));
    }

    /** getWorldPath */
    public Path m_129843_(LevelResource resource) {
        return worldRoot.resolve(resource.m_78187_()).normalize();
    }

    /** registryAccess */
    public RegistryAccess m_206579_() {
        return registries;
    }

    /** getStructureManager */
    public StructureTemplateManager m_236738_() {
        return structureManager;
    }
}
