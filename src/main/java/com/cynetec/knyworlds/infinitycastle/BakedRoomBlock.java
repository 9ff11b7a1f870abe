/*
 * One block of a baked room: its room-relative position, its state and its optional block-entity
 * tag.
 */
package com.cynetec.knyworlds.infinitycastle;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

public record BakedRoomBlock(
    BlockPos localPos,
    BlockState state,
    @Nullable CompoundTag blockEntityTag
) {
}
