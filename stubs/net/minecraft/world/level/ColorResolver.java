// Stand-in for Minecraft's net.minecraft.world.level.ColorResolver (host API the mod calls; not the game's code).
package net.minecraft.world.level;

import net.minecraft.world.level.biome.Biome;

@FunctionalInterface
public interface ColorResolver {
    int m_130045_(Biome biome, double x, double z);
}
