/*
 * Client-side Forge handlers that reshape terrain fog and blend fog color while the loaded level
 * is the Infinity Castle dimension. The fog-render handler reads the biome settings at the camera
 * and picks start and end fractions. It scales the event's far plane by them and writes cylinder
 * fog both into the event and straight into RenderSystem shader state. The fog-color handler first
 * advances InfinityCastleVisualTransition, then blends each RGB channel between its previous and
 * target settings.
 */
package com.cynetec.knyworlds.infinitycastle.client;

import com.cynetec.knyworlds.infinitycastle.InfinityCastleBiomeSettings;
import com.cynetec.knyworlds.infinitycastle.InfinityCastleWorldEvents;
import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.world.level.material.FogType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "kny_worlds", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class InfinityCastleFogHandler {
    /** Fraction of render distance where fog starts. */
    private static final float FOG_START_FRACTION = 0.20F;
    /** Fraction of render distance where fog ends. */
    private static final float FOG_END_FRACTION = 1.66F;

    /**
     * Sepulchral Void uses a tighter terrain fog that starts closer to the camera
     * than in the other biomes.
     */
    private static final float SEPULCHRAL_VOID_FOG_START_FRACTION = 0.10F;
    /**
     * The end fraction equals the default one, so in this biome only the fog start changes.
     */
    private static final float SEPULCHRAL_VOID_FOG_END_FRACTION = 1.66F;
    /**
     * Near fog color for the Sepulchral Void, rgb(30, 45, 50), with an alpha of
     * 254/255 instead of fully opaque.
     */
    private static final float SEPULCHRAL_VOID_FOG_SENTINEL_ALPHA = 254.0F / 255.0F;
    private static final float SEPULCHRAL_VOID_NEAR_FOG_RED = 30.0F / 255.0F;
    private static final float SEPULCHRAL_VOID_NEAR_FOG_GREEN = 45.0F / 255.0F;
    private static final float SEPULCHRAL_VOID_NEAR_FOG_BLUE = 50.0F / 255.0F;

    private InfinityCastleFogHandler() {
    }

    @SubscribeEvent
    public static void onRenderFog(ViewportEvent.RenderFog event) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        // Only terrain fog with FogType.NONE (camera not inside a fluid or similar medium) is
        // changed; sky fog and submerged fog keep their normal values.
        if (level == null || !isInfinityCastle(level) || event.getType() != FogType.NONE || event.getMode() != FogRenderer.FogMode.FOG_TERRAIN) {
            return;
        }

        InfinityCastleBiomeSettings settings = InfinityCastleDimensionEffects.settingsAt(level, event.getCamera());
        boolean sepulchralVoid = settings.biomeId().equals(InfinityCastleBiomeSettings.SEPULCHRAL_VOID_ID);
        // Example with a far plane of 192: other biomes get near 192 * 0.20 = 38.4 and far 192 *
        // 1.66 = 318.72, while Sepulchral Void gets near 19.2 and the same far 318.72.
        float start = sepulchralVoid ? SEPULCHRAL_VOID_FOG_START_FRACTION : FOG_START_FRACTION;
        float end = sepulchralVoid ? SEPULCHRAL_VOID_FOG_END_FRACTION : FOG_END_FRACTION;

        float renderDistance = event.getFarPlaneDistance();
        float nearPlane = Math.max(0.0F, renderDistance * start);
        // Keeps far at least one block past near so the fog band never collapses or inverts; a far
        // plane of 0 gives near 0 and far 1.
        float farPlane = Math.max(nearPlane + 1.0F, renderDistance * end);
        event.setNearPlaneDistance(nearPlane);
        event.setFarPlaneDistance(farPlane);
        event.setFogShape(FogShape.CYLINDER);
        // Cancelling marks the event as handled so Forge uses the distances and shape set above
        // instead of its defaults.
        event.setCanceled(true);

        // The same values are also pushed directly to shader fog state, so the shader uses them no
        // matter how the event is later handled.
        RenderSystem.setShaderFogStart(nearPlane);
        RenderSystem.setShaderFogEnd(farPlane);
        RenderSystem.setShaderFogShape(FogShape.CYLINDER);
        // In this biome the shader fog color is replaced with the fixed near color, so the blended
        // color from onComputeFogColor does not reach this fog.
        if (sepulchralVoid) {
            RenderSystem.setShaderFogColor(
                    SEPULCHRAL_VOID_NEAR_FOG_RED,
                    SEPULCHRAL_VOID_NEAR_FOG_GREEN,
                    SEPULCHRAL_VOID_NEAR_FOG_BLUE,
                    SEPULCHRAL_VOID_FOG_SENTINEL_ALPHA
            );
        }
    }

    private static boolean isInfinityCastle(ClientLevel level) {
        return level.m_46472_().m_135782_().equals(InfinityCastleWorldEvents.DIMENSION_ID);
    }

    @SubscribeEvent
    public static void onComputeFogColor(ViewportEvent.ComputeFogColor event) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null || !isInfinityCastle(level)) {
            return;
        }

        // The transition state must be updated before previous and target are read, or the blend
        // lags a frame behind the biome change.
        InfinityCastleVisualTransition.update(level, event.getCamera());
        InfinityCastleBiomeSettings previous = InfinityCastleVisualTransition.previous();
        InfinityCastleBiomeSettings target = InfinityCastleVisualTransition.target();
        // Eased value in 0..1, so the color change starts and ends slowly.
        float progress = InfinityCastleVisualTransition.smoothProgress();

        // Example: fogRed 0.2 before and 0.6 after at progress 0.5 gives 0.2 + 0.4 * 0.5 = 0.4.
        event.setRed(lerp(previous.fogRed(), target.fogRed(), progress));
        event.setGreen(lerp(previous.fogGreen(), target.fogGreen(), progress));
        event.setBlue(lerp(previous.fogBlue(), target.fogBlue(), progress));
    }

    private static float lerp(float from, float to, float t) {
        // t = 0 returns from and t = 1 returns to; callers here pass smoothProgress, which stays
        // within 0..1.
        return from + (to - from) * t;
    }
}
