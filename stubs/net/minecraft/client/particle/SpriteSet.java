// Stand-in for Minecraft's net.minecraft.client.particle.SpriteSet (host API the mod calls; not the game's code).
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public interface SpriteSet {
    /** Sprite for an age out of a lifetime. */
    TextureAtlasSprite m_5819_(int age, int lifetime);
}
