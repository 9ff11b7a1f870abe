// Stand-in for Minecraft's net.minecraft.nbt.IntTag (host API the mod calls; not the game's code).
package net.minecraft.nbt;

public final class IntTag extends NumericTag {
    private final int data;

    private IntTag(int data) {
        this.data = data;
    }

    /** valueOf */
    public static IntTag m_128679_(int data) {
        return new IntTag(data);
    }

    @Override
    Integer value() {
        return data;
    }

    @Override
    public byte m_7060_() {
        return 3;
    }
}
