// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.Property (host API the mod calls; not the game's code).
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.Optional;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> valueClass;

    protected Property(String name, Class<T> valueClass) {
        this.name = name;
        this.valueClass = valueClass;
    }

    /** getName */
    public String m_61708_() {
        return name;
    }

    /** getValueClass */
    public Class<T> m_61709_() {
        return valueClass;
    }

    /** getPossibleValues, in declaration order */
    public abstract Collection<T> m_6908_();

    /** getName(value): the value as written in NBT and block state strings */
    public abstract String m_6940_(T value);

    /** getValue(string): empty when the string names no possible value */
    public Optional<T> m_6215_(String value) {
        return m_6908_().stream().filter(v -> m_6940_(v).equals(value)).findFirst();
    }

    // Equal by name, value class and values, so a block's own "facing" matches BlockStateProperties' one.
    @Override
    public boolean equals(Object o) {
        return o instanceof Property<?> p && name.equals(p.name) && valueClass == p.valueClass && m_6908_().equals(p.m_6908_());
    }

    @Override
    public int hashCode() {
        return 31 * name.hashCode() + valueClass.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
