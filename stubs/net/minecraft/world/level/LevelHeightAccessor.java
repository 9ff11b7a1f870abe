// Stand-in for Minecraft's net.minecraft.world.level.LevelHeightAccessor (host API the mod calls; not the game's code).
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    /** getHeight */
    int m_141928_();

    /** getMinBuildHeight */
    int m_141937_();

    /** create: a fixed height range, for the host's chunks. */
    static LevelHeightAccessor m_186487_(int minY, int height) {
        return new LevelHeightAccessor() {
            public int m_141928_() {
                return height;
            }

            public int m_141937_() {
                return minY;
            }
        };
    }
}
