// Stand-in for Minecraft's net.minecraft.world.level.block.Rotation (host API the mod calls; not the game's code).
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Rotation {
    NONE,
    CLOCKWISE_90,
    CLOCKWISE_180,
    COUNTERCLOCKWISE_90;

    private static final Direction[] HORIZONTAL_CLOCKWISE = {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};

    /** rotate(Direction): a horizontal direction turned seen from above; UP and DOWN stay */
    public Direction m_55954_(Direction direction) {
        for (int i = 0; i < 4; i++) {
            if (HORIZONTAL_CLOCKWISE[i] == direction) {
                return HORIZONTAL_CLOCKWISE[(i + ordinal()) & 3];
            }
        }
        return direction;
    }
}
