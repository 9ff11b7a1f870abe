// Stand-in for Minecraft's net.minecraft.nbt.Tag (host API the mod calls; not the game's code).
package net.minecraft.nbt;

/** A binary NBT value; ids as in the file format (1 byte .. 12 long array). */
public interface Tag {
    /** getId */
    byte m_7060_();

    /** copy */
    Tag m_6426_();
}
