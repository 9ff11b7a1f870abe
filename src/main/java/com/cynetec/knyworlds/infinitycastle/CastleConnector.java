/*
 * Describes a room-relative point where a bridge may attach. It holds the facing, bridge type,
 * movement, length limits, priority and flags for endcaps, opposite connection and merging.
 */
package com.cynetec.knyworlds.infinitycastle;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

public record CastleConnector(
    BlockPos localPos,
    ResourceLocation bridgeType,
    CastleBridgeMovement movement,
    Direction localFacing,
    int maxLength,
    int minLength,
    int priority,
    boolean allowEndcap,
    boolean allowShortEndcap,
    boolean allowConnectToOpposite,
    boolean allowMerge
) {
}
