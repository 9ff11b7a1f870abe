// Stand-in for Minecraft's net.minecraft.nbt.ByteTag (host API the mod calls; not the game's code).
package net.minecraft.nbt;

public final class ByteTag extends NumericTag {
    private final byte data;

    private ByteTag(byte data) {
        this.data = data;
    }

    /** valueOf */
    public static ByteTag m_128266_(byte data) {
        return new ByteTag(data);
    }

    @Override
    Byte value() {
        return data;
    }

    @Override
    public byte m_7060_() {
        return 1;
    }
}
