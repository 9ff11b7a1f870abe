/*
 * Names the ways a bridge moves per step, and turns each into a block offset for a given facing.
 * In step, the horizontal and stair kinds use the facing's m_122429_, m_122430_ and m_122431_
 * values as x, y and z, with y changed by 0, +1 or -1. Vertical kinds ignore the facing, and the
 * remaining kinds pass their work to the two helpers.
 */
package com.cynetec.knyworlds.infinitycastle;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public enum CastleBridgeMovement {
    HORIZONTAL,
    STAIR_UP,
    STAIR_DOWN,
    VERTICAL_UP,
    VERTICAL_DOWN,
    VERTICAL_STAIR_UP,
    VERTICAL_STAIR_DOWN,
    SIDE_STAIR_UP,
    SIDE_STAIR_DOWN;

    /**
     * The name must match a constant exactly, including case, or fallback is returned. A null name
     * makes valueOf throw NullPointerException, which is not caught here.
     */
    public static CastleBridgeMovement fromName(String name, CastleBridgeMovement fallback) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException ex) {
            return fallback;
        }
    }

    public BlockPos step(Direction facing) {
        return switch (this) {
            case HORIZONTAL -> new BlockPos(facing.m_122429_(), facing.m_122430_(), facing.m_122431_());
            case STAIR_UP -> new BlockPos(facing.m_122429_(), facing.m_122430_() + 1, facing.m_122431_());
            case STAIR_DOWN -> new BlockPos(facing.m_122429_(), facing.m_122430_() - 1, facing.m_122431_());
            case VERTICAL_UP -> new BlockPos(0, 1, 0);
            case VERTICAL_DOWN -> new BlockPos(0, -1, 0);
            case VERTICAL_STAIR_UP -> rotateVerticalStairStep(facing, 1);
            case VERTICAL_STAIR_DOWN -> rotateVerticalStairStep(facing, -1);
            case SIDE_STAIR_UP -> rotateSideStep(facing, 1, 1);
            case SIDE_STAIR_DOWN -> rotateSideStep(facing, 1, -1);
        };
    }

    /**
     * With forward 1 and sideways 1, EAST gives (1,0,1), SOUTH gives (-1,0,1), WEST gives
     * (-1,0,-1) and NORTH gives (1,0,-1). UP and DOWN fall to the EAST result.
     */
    private static BlockPos rotateSideStep(Direction facing, int forward, int sideways) {
        return switch (facing) {
            case EAST -> new BlockPos(forward, 0, sideways);
            case WEST -> new BlockPos(-forward, 0, -sideways);
            case SOUTH -> new BlockPos(-sideways, 0, forward);
            case NORTH -> new BlockPos(sideways, 0, -forward);
            default -> new BlockPos(forward, 0, sideways);
        };
    }

    /**
     * If facing fails the m_122434_().m_122479_() test, SOUTH is used instead. forward multiplies
     * that direction's x and z values, so -1 reverses the horizontal part.
     */
    private static BlockPos rotateVerticalStairStep(Direction facing, int forward) {
        Direction horizontalFacing = facing.m_122434_().m_122479_() ? facing : Direction.SOUTH;
        return new BlockPos(horizontalFacing.m_122429_() * forward, 1, horizontalFacing.m_122431_() * forward);
    }
}
