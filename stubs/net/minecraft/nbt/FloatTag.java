// Stand-in for Minecraft's net.minecraft.nbt.FloatTag (host API the mod calls; not the game's code).
package net.minecraft.nbt;

public final class FloatTag extends NumericTag {
    private final float data;

    private FloatTag(float data) {
        this.data = data;
    }

    /** valueOf */
    public static FloatTag m_128566_(float data) {
        return new FloatTag(data);
    }

    @Override
    Float value() {
        return data;
    }

    @Override
    public byte m_7060_() {
        return 5;
    }
}
