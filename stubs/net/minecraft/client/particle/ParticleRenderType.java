// Stand-in for Minecraft's net.minecraft.client.particle.ParticleRenderType (host API the mod calls; not the game's code).
package net.minecraft.client.particle;

public interface ParticleRenderType {
    /** Translucent particle sheet. */
    ParticleRenderType f_107431_ = new ParticleRenderType() {
        @Override
        public String toString() {
            return "PARTICLE_SHEET_TRANSLUCENT";
        }
    };
}
