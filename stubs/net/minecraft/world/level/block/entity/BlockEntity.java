// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BlockEntity (host API the mod calls; not the game's code).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

/** Plain: a block entity is its position and saved data. */
public class BlockEntity {
    private final BlockPos pos;
    private CompoundTag data = new CompoundTag();

    public BlockEntity(BlockPos pos, BlockState state) {
        this.pos = pos;
    }

    /** load */
    public void m_142466_(CompoundTag tag) {
        data = tag.m_6426_();
    }

    /** saveWithFullMetadata: the data with this entity's own x/y/z */
    public CompoundTag m_187480_() {
        CompoundTag tag = data.m_6426_();
        tag.m_128405_("x", pos.m_123341_());
        tag.m_128405_("y", pos.m_123342_());
        tag.m_128405_("z", pos.m_123343_());
        return tag;
    }

    /** setChanged: nothing is saved in the stand-in */
    public void m_6596_() {
    }
}
