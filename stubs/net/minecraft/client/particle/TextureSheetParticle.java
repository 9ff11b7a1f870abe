// Stand-in for Minecraft's net.minecraft.client.particle.TextureSheetParticle (host API the mod calls; not the game's code).
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/** A camera-facing quad of quadSize showing a sprite (size field of the game's SingleQuadParticle kept here). */
public abstract class TextureSheetParticle extends Particle {
    protected float f_107663_;
    protected TextureAtlasSprite f_108321_;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
        f_107663_ = 0.2F;
    }

    /** Set sprite. */
    protected void m_108337_(TextureAtlasSprite sprite) {
        f_108321_ = sprite;
    }

    /** Sprite for the current age out of lifetime. */
    public void m_108339_(SpriteSet sprites) {
        if (m_107276_()) {
            m_108337_(sprites.m_5819_(f_107224_, f_107225_));
        }
    }

    public TextureAtlasSprite sprite() {
        return f_108321_;
    }

    public float quadSize() {
        return f_107663_;
    }
}
