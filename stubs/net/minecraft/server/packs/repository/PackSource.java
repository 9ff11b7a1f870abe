// Stand-in for Minecraft's net.minecraft.server.packs.repository.PackSource (host API the mod calls; not the game's code).
package net.minecraft.server.packs.repository;

public final class PackSource {
    /** BUILT_IN */
    public static final PackSource f_10528_ = new PackSource("built-in");

    private final String name;

    private PackSource(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
