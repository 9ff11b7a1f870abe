// Stand-in for Minecraft's net.minecraft.client.particle.ParticleProvider (host API the mod calls; not the game's code).
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;

public interface ParticleProvider<T extends ParticleOptions> {
    /** Create a particle, or null for none. */
    Particle m_6966_(T options, ClientLevel level, double x, double y, double z,
                     double xSpeed, double ySpeed, double zSpeed);
}
