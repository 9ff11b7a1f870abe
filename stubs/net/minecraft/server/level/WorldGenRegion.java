// Stand-in for Minecraft's net.minecraft.server.level.WorldGenRegion (host API the mod calls; not the game's code).
package net.minecraft.server.level;

/** Plain: the generators' region steps do nothing with it. */
public class WorldGenRegion {
}
