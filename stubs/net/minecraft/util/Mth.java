// Stand-in for Minecraft's net.minecraft.util.Mth (host API the mod calls; not the game's code).
package net.minecraft.util;

/**
 * Offers only five helpers, each computed as the game's Mth does, while the game's class has many
 * more.
 */
public final class Mth {
    private Mth() {
    }

    /** clamp(float) */
    public static float m_14036_(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    /** clamp(int) */
    public static int m_14045_(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    /** floorDiv */
    public static int m_14042_(int a, int b) {
        return Math.floorDiv(a, b);
    }

    /** floor(double) */
    public static int m_14107_(double value) {
        int i = (int) value;
        return value < i ? i - 1 : i;
    }

    /** ceil(double) */
    public static int m_14165_(double value) {
        int i = (int) value;
        return value > i ? i + 1 : i;
    }

    /** wrapDegrees(float): into [-180, 180). */
    public static float m_14177_(float degrees) {
        float d = degrees % 360.0F;
        if (d >= 180.0F) {
            d -= 360.0F;
        }
        if (d < -180.0F) {
            d += 360.0F;
        }
        return d;
    }
}
