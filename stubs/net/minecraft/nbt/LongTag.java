// Stand-in for Minecraft's net.minecraft.nbt.LongTag (host API the mod calls; not the game's code).
package net.minecraft.nbt;

public final class LongTag extends NumericTag {
    private final long data;

    private LongTag(long data) {
        this.data = data;
    }

    /** valueOf */
    public static LongTag m_128882_(long data) {
        return new LongTag(data);
    }

    @Override
    Long value() {
        return data;
    }

    @Override
    public byte m_7060_() {
        return 4;
    }
}
