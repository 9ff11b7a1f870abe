/*
 * A smoke particle that lives 90 to 130 ticks and moves with the speeds it was spawned with, then,
 * after 8 ticks, with a growing push toward negative X. Each tick it records its previous
 * position, moves, damps its speeds, grows in size from 0.45 toward 1.2 and re-picks its sprite.
 * Over the last 40% of its life, the value set to 0.9 in the constructor scales down to zero.
 * Provider builds one particle per spawn with the registered sprite set.
 */
package com.cynetec.knyworlds.mugentrain.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

public class MugenTrainSmokeParticle extends TextureSheetParticle {

    private static final double X_ACCELERATION = -0.004D;
    private static final double MAX_X_SPEED = -0.35D;
    private static final int DRIFT_DELAY_TICKS = 8;
    private static final float BASE_SIZE = 0.45F;

    private final SpriteSet sprites;

    MugenTrainSmokeParticle(ClientLevel level, double x, double y, double z,
                            double xSpeed, double ySpeed, double zSpeed, SpriteSet sprites) {
        super(level, x, y, z);
        this.sprites = sprites;
        m_107250_(0.25F, 0.25F);
        f_107219_ = false;
        // A bound of 41 gives 0 to 40, so lifetimes run from 90 to 130 ticks.
        f_107225_ = 90 + level.f_46441_.m_188503_(41);
        f_107663_ = BASE_SIZE;
        f_107215_ = xSpeed;
        f_107216_ = ySpeed;
        f_107217_ = zSpeed;
        f_107230_ = 0.9F;
        m_108339_(sprites);
    }

    @Override
    public void m_5989_() {
        f_107209_ = f_107212_;
        f_107210_ = f_107213_;
        f_107211_ = f_107214_;

        // Age is compared before it is incremented, so the particle is removed on the tick its old
        // age reaches the lifetime.
        if (f_107224_++ >= f_107225_) {
            m_107274_();
            return;
        }

        if (f_107224_ > DRIFT_DELAY_TICKS && f_107215_ > MAX_X_SPEED) {
            // Each tick after the delay, x speed drops by 0.004 but never below -0.35; this
            // happens before the move and the damping.
            f_107215_ = Math.max(f_107215_ + X_ACCELERATION, MAX_X_SPEED);
        }

        m_6257_(f_107215_, f_107216_, f_107217_);
        f_107215_ *= 0.985D;
        f_107216_ *= 0.98D;
        f_107217_ *= 0.985D;

        float lifeProgress = (float) f_107224_ / (float) f_107225_;
        f_107663_ = BASE_SIZE + lifeProgress * 0.75F;
        if (lifeProgress > 0.6F) {
            // A linear ramp from 0.9 at 60% of life to 0 at the end: at 80%, 0.9 * (1 - 0.2 / 0.4)
            // = 0.45.
            f_107230_ = 0.9F * (1.0F - (lifeProgress - 0.6F) / 0.4F);
        }

        m_108339_(sprites);
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    public record Provider(SpriteSet sprites) implements ParticleProvider<SimpleParticleType> {

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                                double x, double y, double z,
                                double xSpeed, double ySpeed, double zSpeed) {
            return new MugenTrainSmokeParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites);
        }
    }
}
