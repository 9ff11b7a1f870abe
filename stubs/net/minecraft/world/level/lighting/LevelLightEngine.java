// Stand-in for Minecraft's net.minecraft.world.level.lighting.LevelLightEngine (host API the mod calls; not the game's code).
package net.minecraft.world.level.lighting;

// No lighting is computed; the level hands this out where the game hands out its light engine.
public class LevelLightEngine {
}
