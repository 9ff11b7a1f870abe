// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureAtlasSprite (host API the mod calls; not the game's code).
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/** A named sprite covering its whole (placeholder) texture: u and v run 0..1. */
public class TextureAtlasSprite {
    public static final TextureAtlasSprite MISSING = new TextureAtlasSprite(new ResourceLocation("minecraft", "missingno"));

    private final ResourceLocation name;

    public TextureAtlasSprite(ResourceLocation name) {
        this.name = name;
    }

    public ResourceLocation name() {
        return name;
    }

    /** U0. */
    public float m_118409_() {
        return 0.0F;
    }

    /** U1. */
    public float m_118410_() {
        return 1.0F;
    }

    /** V0. */
    public float m_118411_() {
        return 0.0F;
    }

    /** V1. */
    public float m_118412_() {
        return 1.0F;
    }

    @Override
    public String toString() {
        return "TextureAtlasSprite{" + name + "}";
    }
}
