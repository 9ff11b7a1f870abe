// Stand-in for Minecraft's net.minecraft.client.color.block.BlockColors (host API the mod calls; not the game's code).
package net.minecraft.client.color.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;

/** Block tints; no block has a tint registered in the stand-in. */
public class BlockColors {
    /** Tint colour, -1 when the block has none. */
    public int m_92577_(BlockState state, BlockAndTintGetter level, BlockPos pos, int tintIndex) {
        return -1;
    }
}
