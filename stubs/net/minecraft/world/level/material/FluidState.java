// Stand-in for Minecraft's net.minecraft.world.level.material.FluidState (host API the mod calls; not the game's code).
package net.minecraft.world.level.material;

/** Plain: the stand-in has no fluids, every block's fluid state is EMPTY. */
public final class FluidState {
    public static final FluidState EMPTY = new FluidState();

    private FluidState() {
    }
}
