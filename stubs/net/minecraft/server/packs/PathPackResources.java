// Stand-in for Minecraft's net.minecraft.server.packs.PathPackResources (host API the mod calls; not the game's code).
package net.minecraft.server.packs;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.annotation.Nullable;

import net.minecraft.server.packs.resources.IoSupplier;

/** A pack that is a folder on disk (name and builtin are not used by the stand-in). */
public class PathPackResources implements PackResources {
    private final Path root;

    public PathPackResources(String name, Path root, boolean builtin) {
        this.root = root;
    }

    @Override
    @Nullable
    public IoSupplier<InputStream> m_8017_(String... path) {
        Path file = root;
        for (String part : path) {
            file = file.resolve(part);
        }
        Path found = file;
        return Files.isRegularFile(found) ? () -> Files.newInputStream(found) : null;
    }

    @Override
    public void close() {
    }
}
