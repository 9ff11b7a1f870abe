// Stand-in for Minecraft's net.minecraft.nbt.DoubleTag (host API the mod calls; not the game's code).
package net.minecraft.nbt;

public final class DoubleTag extends NumericTag {
    private final double data;

    private DoubleTag(double data) {
        this.data = data;
    }

    /** valueOf */
    public static DoubleTag m_128500_(double data) {
        return new DoubleTag(data);
    }

    @Override
    Double value() {
        return data;
    }

    @Override
    public byte m_7060_() {
        return 6;
    }
}
