/*
 * One entity of a baked room: exact and block room-relative positions, plus its tag.
 */
package com.cynetec.knyworlds.infinitycastle;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.phys.Vec3;

public record BakedRoomEntity(
    Vec3 localPos,
    BlockPos localBlockPos,
    CompoundTag entityTag
) {
}
