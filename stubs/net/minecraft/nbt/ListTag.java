// Stand-in for Minecraft's net.minecraft.nbt.ListTag (host API the mod calls; not the game's code).
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** A list of tags of one type (the type of the first element added). */
public class ListTag extends AbstractList<Tag> implements Tag {
    /**
     * AbstractList supplies equals and hashCode here, so a ListTag equals any List of equal tags.
     * Minecraft's ListTag equals only another ListTag.
     */
    private final List<Tag> list = new ArrayList<>();
    byte type;

    public ListTag() {
    }

    ListTag(byte type) {
        this.type = type;
    }

    @Override
    public byte m_7060_() {
        return 9;
    }

    /** getElementType */
    public byte m_7264_() {
        return type;
    }

    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag(type);
        list.forEach(tag -> copy.list.add(tag.m_6426_()));
        return copy;
    }

    private Tag at(int index, int id) {
        if (index >= 0 && index < list.size() && list.get(index).m_7060_() == id) {
            return list.get(index);
        }
        return null;
    }

    /** getCompound(int) */
    public CompoundTag m_128728_(int index) {
        return at(index, 10) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    /** getList(int) */
    public ListTag m_128744_(int index) {
        return at(index, 9) instanceof ListTag tag ? tag : new ListTag();
    }

    /** getInt(int) */
    public int m_128763_(int index) {
        return at(index, 3) instanceof IntTag tag ? tag.value().intValue() : 0;
    }

    /** getDouble(int) */
    public double m_128772_(int index) {
        return at(index, 6) instanceof DoubleTag tag ? tag.value().doubleValue() : 0.0D;
    }

    /** getFloat(int) */
    public float m_128775_(int index) {
        return at(index, 5) instanceof FloatTag tag ? tag.value().floatValue() : 0.0F;
    }

    private void accept(Tag tag) {
        if (tag.m_7060_() == 0) {
            throw new UnsupportedOperationException("Can't add an end tag to a list");
        }
        if (type == 0) {
            type = tag.m_7060_();
        } else if (type != tag.m_7060_()) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.m_7060_() + " to list of " + type);
        }
    }

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public Tag set(int index, Tag tag) {
        if (list.size() > 1) {
            accept(tag);
        } else {
            type = tag.m_7060_();
        }
        return list.set(index, tag);
    }

    @Override
    public void add(int index, Tag tag) {
        accept(tag);
        list.add(index, tag);
    }

    @Override
    public Tag remove(int index) {
        Tag removed = list.remove(index);
        if (list.isEmpty()) {
            type = 0;
        }
        return removed;
    }
}
