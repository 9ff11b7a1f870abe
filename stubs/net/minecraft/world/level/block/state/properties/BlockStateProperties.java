// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.BlockStateProperties (host API the mod calls; not the game's code).
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public final class BlockStateProperties {
    /** FACING: all six directions */
    public static final DirectionProperty f_61372_ = DirectionProperty.m_156005_("facing");
    /** HORIZONTAL_FACING: also named "facing", four directions */
    public static final DirectionProperty f_61374_ = DirectionProperty.m_156005_("facing", Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);

    private BlockStateProperties() {
    }
}
