// Stand-in for Minecraft's net.minecraft.nbt.LongArrayTag (host API the mod calls; not the game's code).
package net.minecraft.nbt;

import java.util.Arrays;

public final class LongArrayTag implements Tag {
    final long[] data;

    public LongArrayTag(long[] data) {
        this.data = data;
    }

    @Override
    public byte m_7060_() {
        return 12;
    }

    @Override
    public LongArrayTag m_6426_() {
        return new LongArrayTag(data.clone());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LongArrayTag a && Arrays.equals(a.data, data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        // This stub prints like [1, 2]. Minecraft gives the SNBT form [L;1L,2L].
        return Arrays.toString(data);
    }
}
