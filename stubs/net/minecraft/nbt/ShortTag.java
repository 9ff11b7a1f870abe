// Stand-in for Minecraft's net.minecraft.nbt.ShortTag (host API the mod calls; not the game's code).
package net.minecraft.nbt;

public final class ShortTag extends NumericTag {
    private final short data;

    private ShortTag(short data) {
        this.data = data;
    }

    /** valueOf */
    public static ShortTag m_129258_(short data) {
        return new ShortTag(data);
    }

    @Override
    Short value() {
        return data;
    }

    @Override
    public byte m_7060_() {
        return 2;
    }
}
