// Stand-in for Minecraft's net.minecraft.world.level.material.FogType (host API the mod calls; not the game's code).
package net.minecraft.world.level.material;

public enum FogType {
    LAVA,
    WATER,
    POWDER_SNOW,
    NONE
}
