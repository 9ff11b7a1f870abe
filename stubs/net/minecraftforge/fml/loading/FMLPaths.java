// Stand-in for Forge's net.minecraftforge.fml.loading.FMLPaths (host API the mod calls; not Forge's code).
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR,
    CONFIGDIR;

    private Path path;

    /** Set by the host from the game folder: GAMEDIR is it, CONFIGDIR its config/ folder. */
    public static void loadAbsolutePaths(Path rootPath) {
        GAMEDIR.path = rootPath.toAbsolutePath().normalize();
        CONFIGDIR.path = GAMEDIR.path.resolve("config");
    }

    public Path get() {
        if (path == null) throw new IllegalStateException("FMLPaths." + name() + " used before the host set the game folder");
        return path;
    }
}
