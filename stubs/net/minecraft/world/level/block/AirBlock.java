// Stand-in for Minecraft's net.minecraft.world.level.block.AirBlock (host API the mod calls; not the game's code).
package net.minecraft.world.level.block;

/** Its states are air (BlockState.m_60795_). */
public class AirBlock extends Block {
    public AirBlock() {
    }
}
