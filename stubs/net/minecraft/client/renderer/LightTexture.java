// Stand-in for Minecraft's net.minecraft.client.renderer.LightTexture (host API the mod calls; not the game's code).
package net.minecraft.client.renderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

import org.joml.Vector3f;

/** The 16x16 lightmap (block light x, sky light y) as colours; no texture. */
public class LightTexture {
    private final Vector3f[] pixels = new Vector3f[256];

    /** Pack block and sky light. */
    public static int m_109885_(int blockLight, int skyLight) {
        return blockLight << 4 | skyLight << 20;
    }

    /**
     * Recomputes the lightmap: a plain grey of the brighter light, then the level's dimension
     * effects adjust each pixel (the Forge hook), then each channel is clamped to 0..1.
     */
    public void update(float partialTick) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        DimensionSpecialEffects effects = level == null ? null : level.effects();
        float skyDarken = 1.0F;
        for (int sky = 0; sky < 16; sky++) {
            for (int block = 0; block < 16; block++) {
                float brightness = Math.max(curve(block), curve(sky) * skyDarken);
                Vector3f color = new Vector3f(brightness, brightness, brightness);
                if (effects != null) {
                    effects.adjustLightmapColors(level, partialTick, skyDarken, 1.0F, curve(sky), block, sky, color);
                }
                color.set(clamp(color.x()), clamp(color.y()), clamp(color.z()));
                pixels[sky * 16 + block] = color;
            }
        }
    }

    private static float clamp(float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }

    private static float curve(int level) {
        float light = level / 15.0F;
        return light / (4.0F - 3.0F * light);
    }

    /** Colour of a pixel after the last update (null before). */
    public Vector3f pixel(int blockLight, int skyLight) {
        return pixels[skyLight * 16 + blockLight];
    }
}
