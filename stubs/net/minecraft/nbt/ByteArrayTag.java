// Stand-in for Minecraft's net.minecraft.nbt.ByteArrayTag (host API the mod calls; not the game's code).
package net.minecraft.nbt;

import java.util.Arrays;

public final class ByteArrayTag implements Tag {
    final byte[] data;

    public ByteArrayTag(byte[] data) {
        this.data = data;
    }

    @Override
    public byte m_7060_() {
        return 7;
    }

    @Override
    public ByteArrayTag m_6426_() {
        return new ByteArrayTag(data.clone());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ByteArrayTag a && Arrays.equals(a.data, data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        // This stub prints like [1, 2]. Minecraft's toString gives the SNBT form [B;1B,2B].
        return Arrays.toString(data);
    }
}
