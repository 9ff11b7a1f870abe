// Stand-in for Minecraft's net.minecraft.world.level.StructureManager (host API the mod calls; not the game's code).
package net.minecraft.world.level;

/** Plain: no structures (features) in the stand-in; the host passes one to the generator. */
public class StructureManager {
}
