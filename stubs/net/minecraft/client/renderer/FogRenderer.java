// Stand-in for Minecraft's net.minecraft.client.renderer.FogRenderer (host API the mod calls; not the game's code).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;

/** Fog colour and distances of a frame, settled through Forge's ViewportEvents. */
public class FogRenderer {
    public enum FogMode {
        FOG_SKY,
        FOG_TERRAIN
    }

    private static final Vec3 BASE_FOG = new Vec3(0.75D, 0.85D, 1.0D);
    private static float fogRed;
    private static float fogGreen;
    private static float fogBlue;

    /** Level fog colour into the shader fog colour. */
    public static void m_109017_() {
        RenderSystem.setShaderFogColor(fogRed, fogGreen, fogBlue);
    }

    /** Frame fog colour: the effects' colour, then ViewportEvent.ComputeFogColor may change it. */
    public static void setupColor(Camera camera, float partialTick, ClientLevel level) {
        DimensionSpecialEffects effects = level.effects();
        Vec3 color = effects == null ? BASE_FOG : effects.m_5927_(BASE_FOG, 1.0F);
        ViewportEvent.ComputeFogColor event = new ViewportEvent.ComputeFogColor(camera, partialTick,
                (float) color.f_82479_, (float) color.f_82480_, (float) color.f_82481_);
        MinecraftForge.EVENT_BUS.post(event);
        fogRed = event.getRed();
        fogGreen = event.getGreen();
        fogBlue = event.getBlue();
    }

    /** Fog distances: defaults for the mode, replaced by a canceled ViewportEvent.RenderFog's values. */
    public static void setupFog(Camera camera, FogMode mode, float farPlaneDistance, boolean thickFog, float partialTick) {
        float start;
        float end;
        if (mode == FogMode.FOG_SKY) {
            start = 0.0F;
            end = farPlaneDistance;
        } else if (thickFog) {
            start = farPlaneDistance * 0.05F;
            end = Math.min(farPlaneDistance, 192.0F) * 0.5F;
        } else {
            start = farPlaneDistance - Math.max(4.0F, Math.min(64.0F, farPlaneDistance / 10.0F));
            end = farPlaneDistance;
        }
        FogShape shape = mode == FogMode.FOG_SKY ? FogShape.SPHERE : FogShape.CYLINDER;
        ViewportEvent.RenderFog event = new ViewportEvent.RenderFog(mode, camera.fluidInCamera(), camera, partialTick,
                start, end, shape);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            start = event.getNearPlaneDistance();
            end = event.getFarPlaneDistance();
            shape = event.getFogShape();
        }
        RenderSystem.setShaderFogStart(start);
        RenderSystem.setShaderFogEnd(end);
        RenderSystem.setShaderFogShape(shape);
    }

    /** The colour settled by the last setupColor. */
    public static float[] fogColor() {
        return new float[] {fogRed, fogGreen, fogBlue};
    }
}
