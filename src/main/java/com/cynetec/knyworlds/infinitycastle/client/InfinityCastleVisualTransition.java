/*
 * Static client-side state for a timed blend between two biome settings. Each update call samples
 * the settings at the camera. On a new level or the first call it snaps both ends to that biome.
 * On a biome change the old target becomes the start and a five-second clock restarts.
 * smoothProgress eases that clock for callers that interpolate between previous and target.
 */
package com.cynetec.knyworlds.infinitycastle.client;

import com.cynetec.knyworlds.infinitycastle.InfinityCastleBiomeSettings;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;

public final class InfinityCastleVisualTransition {
    private static final long TRANSITION_DURATION_MS = 5_000L;

    private static InfinityCastleBiomeSettings previous;
    private static InfinityCastleBiomeSettings target;
    private static long transitionStartMs;
    private static ClientLevel lastLevel;

    private InfinityCastleVisualTransition() {
    }

    public static void update(ClientLevel level, Camera camera) {
        InfinityCastleBiomeSettings detected = InfinityCastleDimensionEffects.settingsAt(level, camera);
        // A level switch or a cleared state starts with no blend, since previous and target are
        // the same settings.
        if (level != lastLevel || target == null) {
            lastLevel = level;
            previous = detected;
            target = detected;
            transitionStartMs = System.currentTimeMillis();
            return;
        }

        // Only the biome id is compared, so staying in the same biome leaves the running clock
        // untouched.
        if (detected.biomeId().equals(target.biomeId())) {
            return;
        }

        previous = target;
        target = detected;
        transitionStartMs = System.currentTimeMillis();
    }

    public static InfinityCastleBiomeSettings previous() {
        // ABYSSAL_TOWERS is the fallback before any update or after reset.
        return previous != null ? previous : InfinityCastleBiomeSettings.ABYSSAL_TOWERS;
    }

    public static InfinityCastleBiomeSettings target() {
        return target != null ? target : previous();
    }

    public static float progress() {
        long elapsed = System.currentTimeMillis() - transitionStartMs;
        // Example: 2,500 ms elapsed gives 0.5; anything past 5,000 ms, including the large value
        // left after reset sets the start to 0, clamps to 1.
        return Mth.m_14036_(elapsed / (float) TRANSITION_DURATION_MS, 0.0F, 1.0F);
    }

    public static float smoothProgress() {
        float t = progress();
        // Smoothstep curve: t = 0.25 gives 0.0625 * 2.5 = 0.15625 and t = 0.5 gives 0.5.
        return t * t * (3.0F - 2.0F * t);
    }

    /**
     * Clear cached transition state.
     */
    public static void reset() {
        previous = null;
        target = null;
        lastLevel = null;
        transitionStartMs = 0L;
    }
}
