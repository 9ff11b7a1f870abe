// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate (host API the mod calls; not the game's code).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;

/** A structure: its size, block palettes, blocks (position, palette index, NBT) and entities. */
public class StructureTemplate {
    private Vec3i size = new Vec3i(0, 0, 0);
    private final List<List<BlockState>> palettes = new ArrayList<>();
    /**
     * The game keeps, for each palette, the blocks already resolved to states and sorted for
     * placement; here one list holds each block's palette index, in the order the file lists them.
     */
    private final List<BlockInfo> blocks = new ArrayList<>();
    private final List<EntityInfo> entities = new ArrayList<>();

    public StructureTemplate() {
    }

    /** load: block states read through the lookup (an unknown block reads as air) */
    public void m_74638_(HolderGetter<Block> blockLookup, CompoundTag tag) {
        palettes.clear();
        blocks.clear();
        entities.clear();
        ListTag sizeTag = tag.m_128437_("size", 3);
        size = new Vec3i(sizeTag.m_128763_(0), sizeTag.m_128763_(1), sizeTag.m_128763_(2));
        if (tag.m_128425_("palettes", 9)) {
            ListTag list = tag.m_128437_("palettes", 9);
            for (int i = 0; i < list.size(); i++) {
                palettes.add(readPalette(blockLookup, list.m_128744_(i)));
            }
        } else {
            palettes.add(readPalette(blockLookup, tag.m_128437_("palette", 10)));
        }
        ListTag blockList = tag.m_128437_("blocks", 10);
        for (int i = 0; i < blockList.size(); i++) {
            CompoundTag block = blockList.m_128728_(i);
            ListTag pos = block.m_128437_("pos", 3);
            blocks.add(new BlockInfo(new BlockPos(pos.m_128763_(0), pos.m_128763_(1), pos.m_128763_(2)), block.m_128451_("state"),
                    block.m_128425_("nbt", 10) ? block.m_128469_("nbt") : null));
        }
        ListTag entityList = tag.m_128437_("entities", 10);
        for (int i = 0; i < entityList.size(); i++) {
            CompoundTag entity = entityList.m_128728_(i);
            ListTag pos = entity.m_128437_("pos", 6);
            ListTag blockPos = entity.m_128437_("blockPos", 3);
            if (entity.m_128425_("nbt", 10)) {
                entities.add(new EntityInfo(new Vec3(pos.m_128772_(0), pos.m_128772_(1), pos.m_128772_(2)),
                        new BlockPos(blockPos.m_128763_(0), blockPos.m_128763_(1), blockPos.m_128763_(2)), entity.m_128469_("nbt")));
            }
        }
    }

    /** save: writes size, palette (or palettes), blocks and entities into tag and returns it */
    public CompoundTag m_74618_(CompoundTag tag) {
        List<ListTag> paletteTags = new ArrayList<>();
        for (List<BlockState> palette : palettes) {
            ListTag paletteTag = new ListTag();
            palette.forEach(state -> paletteTag.add(writeState(state)));
            paletteTags.add(paletteTag);
        }
        if (paletteTags.size() == 1) {
            tag.m_128365_("palette", paletteTags.get(0));
        } else {
            ListTag all = new ListTag();
            all.addAll(paletteTags);
            tag.m_128365_("palettes", all);
        }
        ListTag blockList = new ListTag();
        for (BlockInfo block : blocks) {
            CompoundTag entry = new CompoundTag();
            entry.m_128365_("pos", ints(block.pos().m_123341_(), block.pos().m_123342_(), block.pos().m_123343_()));
            entry.m_128405_("state", block.state());
            if (block.nbt() != null) {
                entry.m_128365_("nbt", block.nbt().m_6426_());
            }
            blockList.add(entry);
        }
        tag.m_128365_("blocks", blockList);
        ListTag entityList = new ListTag();
        for (EntityInfo entity : entities) {
            CompoundTag entry = new CompoundTag();
            ListTag pos = new ListTag();
            pos.add(DoubleTag.m_128500_(entity.pos().f_82479_));
            pos.add(DoubleTag.m_128500_(entity.pos().f_82480_));
            pos.add(DoubleTag.m_128500_(entity.pos().f_82481_));
            entry.m_128365_("pos", pos);
            entry.m_128365_("blockPos", ints(entity.blockPos().m_123341_(), entity.blockPos().m_123342_(), entity.blockPos().m_123343_()));
            entry.m_128365_("nbt", entity.nbt().m_6426_());
            entityList.add(entry);
        }
        tag.m_128365_("entities", entityList);
        tag.m_128365_("size", ints(size.m_123341_(), size.m_123342_(), size.m_123343_()));
        // Unlike the game, which also writes the current data version into the tag before
        // returning it, the tag saved here carries no DataVersion entry.
        return tag;
    }

    private static List<BlockState> readPalette(HolderGetter<Block> blockLookup, ListTag paletteTag) {
        List<BlockState> palette = new ArrayList<>();
        for (int i = 0; i < paletteTag.size(); i++) {
            palette.add(NbtUtils.m_247651_(blockLookup, paletteTag.m_128728_(i)));
        }
        return palette;
    }

    private static CompoundTag writeState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", Objects.toString(BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()), "minecraft:air"));
        if (!state.m_61147_().isEmpty()) {
            CompoundTag properties = new CompoundTag();
            for (Property<?> property : state.m_61147_()) {
                properties.m_128359_(property.m_61708_(), valueName(state, property));
            }
            tag.m_128365_("Properties", properties);
        }
        return tag;
    }

    private static <T extends Comparable<T>> String valueName(BlockState state, Property<T> property) {
        return property.m_6940_(state.m_61143_(property));
    }

    private static ListTag ints(int... values) {
        ListTag list = new ListTag();
        for (int value : values) {
            list.add(IntTag.m_128679_(value));
        }
        return list;
    }

    private record BlockInfo(BlockPos pos, int state, @Nullable CompoundTag nbt) {
    }

    private record EntityInfo(Vec3 pos, BlockPos blockPos, CompoundTag nbt) {
    }
}
