// Stand-in for Minecraft's net.minecraft.world.level.biome.BiomeManager (host API the mod calls; not the game's code).
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

public class BiomeManager {
    public interface NoiseBiomeSource {
        /** getNoiseBiome, in quart (4-block) coordinates */
        Holder<Biome> m_203495_(int x, int y, int z);
    }
}
