// Stand-in for Minecraft's net.minecraft.nbt.NumericTag (host API the mod calls; not the game's code).
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    abstract Number value();

    @Override
    public NumericTag m_6426_() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && value().equals(((NumericTag) o).value());
    }

    @Override
    public int hashCode() {
        return value().hashCode();
    }

    @Override
    public String toString() {
        return value().toString();
    }
}
