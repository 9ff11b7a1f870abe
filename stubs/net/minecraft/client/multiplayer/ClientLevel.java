// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel (host API the mod calls; not the game's code).
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.BiomeSource;

/** The client's level: its dimension type's effects id, sky flash and particles through the engine. */
public class ClientLevel extends Level {
    private final ResourceLocation effectsId;
    private int skyFlashTime;

    public ClientLevel(ResourceKey<Level> dimension, RegistryAccess registries, BiomeSource biomes, int minY, int height,
                       ResourceLocation effectsId) {
        super(dimension, registries, biomes, minY, height);
        this.effectsId = effectsId;
    }

    /** The registered effects of this level's dimension type, or null. */
    public DimensionSpecialEffects effects() {
        return DimensionSpecialEffects.forEffects(effectsId);
    }

    /** Sky flash time (lightning); the host sets it. */
    public int m_104819_() {
        return skyFlashTime;
    }

    public void setSkyFlashTime(int ticks) {
        skyFlashTime = ticks;
    }

    /** Spawns the particle through the provider registered for its type. */
    @Override
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        Minecraft.m_91087_().particleEngine.createParticle(particle, this, x, y, z, dx, dy, dz);
    }
}
