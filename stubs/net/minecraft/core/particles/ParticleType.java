// Stand-in for Minecraft's net.minecraft.core.particles.ParticleType (host API the mod calls; not the game's code).
package net.minecraft.core.particles;

public abstract class ParticleType<T extends ParticleOptions> {
    protected ParticleType(boolean overrideLimiter) {
    }
}
