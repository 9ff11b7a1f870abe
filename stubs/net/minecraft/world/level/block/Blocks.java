// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks (host API the mod calls; not the game's code).
package net.minecraft.world.level.block;

/** The host registers these under their ids (minecraft:air). */
public final class Blocks {
    /** AIR */
    public static final Block f_50016_ = new AirBlock();

    private Blocks() {
    }
}
