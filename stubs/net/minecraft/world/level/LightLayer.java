// Stand-in for Minecraft's net.minecraft.world.level.LightLayer (host API the mod calls; not the game's code).
package net.minecraft.world.level;

public enum LightLayer {
    SKY,
    BLOCK
}
