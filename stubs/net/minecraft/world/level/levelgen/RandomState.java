// Stand-in for Minecraft's net.minecraft.world.level.levelgen.RandomState (host API the mod calls; not the game's code).
package net.minecraft.world.level.levelgen;

/** Plain: no noise in the stand-in; the host passes one to the generator's methods. */
public final class RandomState {
}
