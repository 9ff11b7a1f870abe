// Stand-in for Minecraft's net.minecraft.world.level.storage.LevelResource (host API the mod calls; not the game's code).
package net.minecraft.world.level.storage;

/** A path inside the world folder. */
public final class LevelResource {
    /** ROOT: the world folder itself */
    public static final LevelResource f_78182_ = new LevelResource(".");

    private final String id;

    private LevelResource(String id) {
        this.id = id;
    }

    /** getId */
    public String m_78187_() {
        return id;
    }
}
