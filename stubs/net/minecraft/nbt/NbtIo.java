// Stand-in for Minecraft's net.minecraft.nbt.NbtIo (host API the mod calls; not the game's code).
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** Binary NBT: a root compound as type byte, name (modified UTF-8), payload; big-endian. */
public final class NbtIo {
    private static final int MAX_DEPTH = 512;

    private NbtIo() {
    }

    /** readCompressed: gzipped NBT */
    public static CompoundTag m_128939_(InputStream in) throws IOException {
        // The input stream stays open after reading in this stub. Minecraft's readCompressed reads
        // inside try-with-resources, so it closes the stream it was given.
        return m_128928_(new DataInputStream(new BufferedInputStream(new GZIPInputStream(in))));
    }

    /** writeCompressed: gzipped NBT */
    public static void m_128947_(CompoundTag tag, OutputStream out) throws IOException {
        // This stub finishes the gzip trailer and flushes but leaves out open. Minecraft's
        // writeCompressed closes the stream when writing ends.
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        DataOutputStream data = new DataOutputStream(new BufferedOutputStream(gzip));
        m_128941_(tag, data);
        data.flush();
        gzip.finish();
    }

    /** read: plain NBT */
    public static CompoundTag m_128928_(DataInput in) throws IOException {
        byte type = in.readByte();
        if (type != 10) {
            throw new IOException("Root tag must be a named compound tag");
        }
        in.readUTF();
        return (CompoundTag) readPayload(type, in, 0);
    }

    /** write: plain NBT */
    public static void m_128941_(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(10);
        out.writeUTF("");
        writePayload(tag, out);
    }

    private static Tag readPayload(byte type, DataInput in, int depth) throws IOException {
        if (depth > MAX_DEPTH) {
            // This stub throws an IOException here. Minecraft reports NBT nested deeper than 512
            // with an unchecked exception.
            throw new IOException("NBT nested deeper than " + MAX_DEPTH);
        }
        switch (type) {
            case 1: return ByteTag.m_128266_(in.readByte());
            case 2: return ShortTag.m_129258_(in.readShort());
            case 3: return IntTag.m_128679_(in.readInt());
            case 4: return LongTag.m_128882_(in.readLong());
            case 5: return FloatTag.m_128566_(in.readFloat());
            case 6: return DoubleTag.m_128500_(in.readDouble());
            case 7: {
                byte[] a = new byte[length(in)];
                in.readFully(a);
                return new ByteArrayTag(a);
            }
            case 8: return StringTag.m_129297_(in.readUTF());
            case 9: {
                byte elementType = in.readByte();
                int n = length(in);
                if (elementType == 0 && n > 0) {
                    // This stub throws an IOException here. Minecraft throws an unchecked
                    // exception for a list that has elements but no element type.
                    throw new IOException("Missing type on ListTag");
                }
                ListTag list = new ListTag(elementType);
                for (int i = 0; i < n; i++) {
                    list.add(readPayload(elementType, in, depth + 1));
                }
                return list;
            }
            case 10: {
                CompoundTag compound = new CompoundTag();
                for (byte t; (t = in.readByte()) != 0; ) {
                    String key = in.readUTF();
                    compound.tags.put(key, readPayload(t, in, depth + 1));
                }
                return compound;
            }
            case 11: {
                int[] a = new int[length(in)];
                for (int i = 0; i < a.length; i++) {
                    a[i] = in.readInt();
                }
                return new IntArrayTag(a);
            }
            case 12: {
                long[] a = new long[length(in)];
                for (int i = 0; i < a.length; i++) {
                    a[i] = in.readLong();
                }
                return new LongArrayTag(a);
            }
            default: throw new IOException("Invalid tag id " + type);
        }
    }

    private static int length(DataInput in) throws IOException {
        int n = in.readInt();
        if (n < 0) {
            throw new IOException("Negative NBT length " + n);
        }
        return n;
    }

    private static void writePayload(Tag tag, DataOutput out) throws IOException {
        if (tag instanceof NumericTag n) {
            Number v = n.value();
            switch (tag.m_7060_()) {
                case 1 -> out.writeByte(v.byteValue());
                case 2 -> out.writeShort(v.shortValue());
                case 3 -> out.writeInt(v.intValue());
                case 4 -> out.writeLong(v.longValue());
                case 5 -> out.writeFloat(v.floatValue());
                default -> out.writeDouble(v.doubleValue());
            }
        } else if (tag instanceof ByteArrayTag a) {
            out.writeInt(a.data.length);
            out.write(a.data);
        } else if (tag instanceof StringTag s) {
            out.writeUTF(s.data);
        } else if (tag instanceof ListTag list) {
            out.writeByte(list.isEmpty() ? 0 : list.m_7264_());
            out.writeInt(list.size());
            for (Tag element : list) {
                writePayload(element, out);
            }
        } else if (tag instanceof CompoundTag compound) {
            for (var entry : compound.tags.entrySet()) {
                out.writeByte(entry.getValue().m_7060_());
                out.writeUTF(entry.getKey());
                writePayload(entry.getValue(), out);
            }
            out.writeByte(0);
        } else if (tag instanceof IntArrayTag a) {
            out.writeInt(a.data.length);
            for (int v : a.data) {
                out.writeInt(v);
            }
        } else if (tag instanceof LongArrayTag a) {
            out.writeInt(a.data.length);
            for (long v : a.data) {
                out.writeLong(v);
            }
        } else {
            throw new IOException("Unknown tag " + tag);
        }
    }
}
