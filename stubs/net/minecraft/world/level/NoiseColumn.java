// Stand-in for Minecraft's net.minecraft.world.level.NoiseColumn (host API the mod calls; not the game's code).
package net.minecraft.world.level;

import net.minecraft.world.level.block.state.BlockState;

/** The block states of one column from minY up. */
public final class NoiseColumn {
    private final int minY;
    private final BlockState[] column;

    public NoiseColumn(int minY, BlockState[] column) {
        this.minY = minY;
        this.column = column;
    }
}
