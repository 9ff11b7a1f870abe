package com.cynetec.knyworlds.mugentrain;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;

/**
 * Tiny Mugen Train level content for tests, written onto the test class path (MugenTrainTemplate reads it with
 * getResourceAsStream, so it cannot live in a temp folder). Call {@link #write()} before the levels are created.
 * With the default config, piece 0's origin is (431, 78, 167) and the train region is x 191..478, y 78..85, z 168..176.
 * <ul>
 * <li>data/kny_worlds/structures/mugen_train_0.nbt: stone_bricks at (478, 78, 168), the train front, and at
 * (478, 78, 167), outside the train; oak_planks at (471, 80, 168); air at (472, 80, 168); a minecraft:armor_stand at
 * (432.5, 79.0, 169.5), chunk (27, 10). The other pieces are missing.</li>
 * <li>mugen_train_region/r.0.0.mca: chunk (29, 10), gzip, sections under "Level", palette [air, stone] (4 bits):
 * stone over the layer y 80 (x 464..479, z 160..175; x 479 and z 160..167 are scenery outside the train). Chunk (28, 10), zlib,
 * sections at the root, palette "minecraft:air" then {@link #WIDE_PALETTE} (17 entries, 5 bits): at y 81, z 168,
 * x 448 + i holds WIDE_PALETTE[i].</li>
 * </ul>
 */
public final class MugenTrainFixtures {
    public static final List<String> WIDE_PALETTE = List.of("stone", "stone_bricks", "oak_planks", "dirt", "grass_block",
            "glass", "oak_log", "oak_leaves", "dirt", "glass", "stone", "oak_planks", "oak_log", "grass_block",
            "stone_bricks", "chest");

    private MugenTrainFixtures() {
    }

    public static void write() {
        try (OutputStream out = Files.newOutputStream(onClassPath("data/kny_worlds/structures/mugen_train_0.nbt"))) {
            NbtIo.m_128947_(piece(), out);
            Files.write(onClassPath("mugen_train_region/r.0.0.mca"), region());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A path under the test class-path root, its folder created. */
    public static Path onClassPath(String path) throws IOException {
        try {
            Path file = Path.of(MugenTrainFixtures.class.getProtectionDomain().getCodeSource().getLocation().toURI()).resolve(path);
            Files.createDirectories(file.getParent());
            return file;
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    private static CompoundTag piece() {
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("palette", list(name("air"), name("stone_bricks"), name("oak_planks")));
        tag.m_128365_("blocks", list(block(47, 0, 1, 1), block(47, 0, 0, 1), block(40, 2, 1, 2), block(41, 2, 1, 0)));
        CompoundTag entity = new CompoundTag();
        entity.m_128365_("pos", list(DoubleTag.m_128500_(1.5D), DoubleTag.m_128500_(1.0D), DoubleTag.m_128500_(2.5D)));
        CompoundTag nbt = new CompoundTag();
        nbt.m_128359_("id", "minecraft:armor_stand");
        entity.m_128365_("nbt", nbt);
        tag.m_128365_("entities", list(entity));
        return tag;
    }

    private static byte[] region() throws IOException {
        int[] layer = new int[4096];
        for (int i = 0; i < 256; i++) {
            layer[i] = 1;
        }
        CompoundTag level = new CompoundTag();
        level.m_128365_("sections", list(section(5, List.of("air", "stone"), layer)));
        CompoundTag narrow = new CompoundTag();
        narrow.m_128365_("Level", level);

        int[] row = new int[4096];
        for (int x = 0; x < 16; x++) {
            row[(1 << 8) | (8 << 4) | x] = x + 1;
        }
        List<String> palette = new ArrayList<>(List.of("air"));
        palette.addAll(WIDE_PALETTE);
        CompoundTag wide = new CompoundTag();
        wide.m_128365_("sections", list(section(5, palette, row)));

        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write(new byte[8192]);
        chunk(file, 29 + 10 * 32, 1, narrow);
        chunk(file, 28 + 10 * 32, 2, wide);
        return file.toByteArray();
    }

    /**
     * Appends one chunk (length, compression id 1 gzip or 2 zlib, compressed NBT) on whole 4096-byte sectors to a region
     * file that starts with its 8192-byte header, and enters it in the header at the chunk's index (x + 32 z, in-region).
     */
    public static void chunk(ByteArrayOutputStream file, int index, int compression, CompoundTag tag) throws IOException {
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        try (DataOutputStream data = new DataOutputStream(
                compression == 1 ? new GZIPOutputStream(packed) : new DeflaterOutputStream(packed))) {
            NbtIo.m_128941_(tag, data);
        }
        int sector = file.size() / 4096;
        DataOutputStream out = new DataOutputStream(file);
        out.writeInt(packed.size() + 1);
        out.writeByte(compression);
        packed.writeTo(out);
        file.write(new byte[(4096 - file.size() % 4096) % 4096]);
        byte[] bytes = file.toByteArray();
        bytes[index * 4] = (byte) (sector >> 16);
        bytes[index * 4 + 1] = (byte) (sector >> 8);
        bytes[index * 4 + 2] = (byte) sector;
        bytes[index * 4 + 3] = (byte) (bytes.length / 4096 - sector);
        file.reset();
        file.write(bytes);
    }

    // A chunk section: palette of minecraft:<name>, indices packed at max(4, bits needed) bits, no entry across two longs.
    public static CompoundTag section(int y, List<String> names, int[] indices) {
        int bits = Math.max(4, 32 - Integer.numberOfLeadingZeros(names.size() - 1));
        int perLong = 64 / bits;
        long[] data = new long[(4096 + perLong - 1) / perLong];
        for (int i = 0; i < 4096; i++) {
            data[i / perLong] |= (long) indices[i] << (i % perLong * bits);
        }
        CompoundTag states = new CompoundTag();
        states.m_128365_("palette", list(names.stream().map(MugenTrainFixtures::name).toArray(Tag[]::new)));
        states.m_128365_("data", new LongArrayTag(data));
        CompoundTag section = new CompoundTag();
        section.m_128344_("Y", (byte) y);
        section.m_128365_("block_states", states);
        return section;
    }

    private static CompoundTag name(String path) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", "minecraft:" + path);
        return tag;
    }

    private static CompoundTag block(int x, int y, int z, int state) {
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("pos", list(IntTag.m_128679_(x), IntTag.m_128679_(y), IntTag.m_128679_(z)));
        tag.m_128405_("state", state);
        return tag;
    }

    public static ListTag list(Tag... tags) {
        ListTag list = new ListTag();
        list.addAll(List.of(tags));
        return list;
    }
}
