// Stand-in for Minecraft's net.minecraft.world.level.levelgen.blending.Blender (host API the mod calls; not the game's code).
package net.minecraft.world.level.levelgen.blending;

/** Plain: no blending with old terrain. */
public final class Blender {
    private static final Blender EMPTY = new Blender();

    private Blender() {
    }

    /** empty */
    public static Blender m_190153_() {
        return EMPTY;
    }
}
