// Stand-in for Minecraft's net.minecraft.nbt.StringTag (host API the mod calls; not the game's code).
package net.minecraft.nbt;

public final class StringTag implements Tag {
    final String data;

    private StringTag(String data) {
        this.data = java.util.Objects.requireNonNull(data);
    }

    /** valueOf */
    public static StringTag m_129297_(String data) {
        return new StringTag(data);
    }

    @Override
    public byte m_7060_() {
        return 8;
    }

    @Override
    public StringTag m_6426_() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringTag s && s.data.equals(data);
    }

    @Override
    public int hashCode() {
        return data.hashCode();
    }

    @Override
    public String toString() {
        // Only wraps the text in double quotes, unlike the game, which also escapes quotes and
        // backslashes inside it.
        return '"' + data + '"';
    }
}
