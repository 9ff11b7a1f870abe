// Stand-in for Minecraft's net.minecraft.core.SectionPos (host API the mod calls; not the game's code).
package net.minecraft.core;

public class SectionPos extends Vec3i {
    // Packed long layout: x 22 bits, z 22 bits, y 20 bits.
    private static final long MASK_XZ = (1L << 22) - 1;
    private static final long MASK_Y = (1L << 20) - 1;

    private SectionPos(int x, int y, int z) {
        super(x, y, z);
    }

    /** of(sectionX, sectionY, sectionZ) */
    public static SectionPos m_123173_(int x, int y, int z) {
        return new SectionPos(x, y, z);
    }

    /** blockToSectionCoord */
    public static int m_123171_(int block) {
        return block >> 4;
    }

    /** asLong(x, y, z) */
    public static long m_123209_(int x, int y, int z) {
        return ((x & MASK_XZ) << 42) | ((z & MASK_XZ) << 20) | (y & MASK_Y);
    }

    /** x(long) */
    public static int m_123213_(long packed) {
        return (int) (packed >> 42);
    }

    /** y(long) */
    public static int m_123225_(long packed) {
        return (int) (packed << 44 >> 44);
    }

    /** z(long) */
    public static int m_123230_(long packed) {
        return (int) (packed << 22 >> 42);
    }

    /** x */
    public int m_123170_() {
        return m_123341_();
    }

    /** y */
    public int m_123206_() {
        return m_123342_();
    }

    /** z */
    public int m_123222_() {
        return m_123343_();
    }

    /** minBlockX */
    public int m_123229_() {
        return m_123341_() << 4;
    }

    /** minBlockY */
    public int m_123234_() {
        return m_123342_() << 4;
    }

    /** minBlockZ */
    public int m_123239_() {
        return m_123343_() << 4;
    }

    /** asLong */
    public long m_123252_() {
        return m_123209_(m_123341_(), m_123342_(), m_123343_());
    }
}
