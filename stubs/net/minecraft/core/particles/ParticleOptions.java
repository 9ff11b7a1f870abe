// Stand-in for Minecraft's net.minecraft.core.particles.ParticleOptions (host API the mod calls; not the game's code).
package net.minecraft.core.particles;

public interface ParticleOptions {
    /** Type. */
    ParticleType<?> m_6012_();
}
