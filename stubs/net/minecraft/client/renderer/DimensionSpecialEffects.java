// Stand-in for Minecraft's net.minecraft.client.renderer.DimensionSpecialEffects (+ Forge's sky/lightmap hooks; host API the mod calls; not the game's code).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public abstract class DimensionSpecialEffects {
    public enum SkyType {
        NONE,
        NORMAL,
        END
    }

    /** Effects by the dimension type's effects id, filled by RegisterDimensionSpecialEffectsEvent. */
    public static final Map<ResourceLocation, DimensionSpecialEffects> EFFECTS = new HashMap<>();

    private final float cloudLevel;

    public DimensionSpecialEffects(float cloudLevel, boolean hasGround, SkyType skyType,
                                   boolean forceBrightLightmap, boolean constantAmbientLight) {
        this.cloudLevel = cloudLevel;
    }

    /** The effects registered for an effects id, or null. */
    public static DimensionSpecialEffects forEffects(ResourceLocation effectsId) {
        return EFFECTS.get(effectsId);
    }

    /** Cloud height. */
    public float m_108871_() {
        return cloudLevel;
    }

    /** Brightness-dependent fog colour. */
    public abstract Vec3 m_5927_(Vec3 color, float brightness);

    /** Foggy at x, z. */
    public abstract boolean m_5781_(int x, int z);

    /** Forge hook: draw the sky; true when handled (the default sky is then skipped). */
    public boolean renderSky(ClientLevel level, int ticks, float partialTick, PoseStack poseStack, Camera camera,
                             Matrix4f projectionMatrix, boolean isFoggy, Runnable setupFog) {
        return false;
    }

    /** Forge hook: adjust one lightmap pixel's colour. */
    public void adjustLightmapColors(ClientLevel level, float partialTicks, float skyDarken, float blockLightRedFlicker,
                                     float skyLight, int pixelX, int pixelY, Vector3f colors) {
    }
}
