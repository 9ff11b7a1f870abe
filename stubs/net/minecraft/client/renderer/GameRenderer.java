// Stand-in for Minecraft's net.minecraft.client.renderer.GameRenderer (host API the mod calls; not the game's code).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** Main camera, lightmap, shaders and the frame: fog, sky through the level's effects, then every stage event. */
public class GameRenderer {
    /**
     * These getters always return the same fixed instances built here from a name alone, whereas
     * the game's getters return shader programs loaded from resources.
     */
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance("position_color");
    private static final ShaderInstance POSITION_TEX_COLOR = new ShaderInstance("position_tex_color");
    private static final ShaderInstance SOLID = new ShaderInstance("rendertype_solid");
    private static final ShaderInstance CUTOUT_MIPPED = new ShaderInstance("rendertype_cutout_mipped");
    private static final ShaderInstance CUTOUT = new ShaderInstance("rendertype_cutout");
    private static final ShaderInstance TRANSLUCENT = new ShaderInstance("rendertype_translucent");

    private final Minecraft minecraft;
    private final Camera camera = new Camera();
    private final LightTexture lightTexture = new LightTexture();
    /** Darken-world amount (boss fog); the host sets it. */
    public float darkenWorld;
    private int frames;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public static ShaderInstance m_172811_() {
        return POSITION_COLOR;
    }

    public static ShaderInstance m_172820_() {
        return POSITION_TEX_COLOR;
    }

    public static ShaderInstance m_172640_() {
        return SOLID;
    }

    public static ShaderInstance m_172643_() {
        return CUTOUT_MIPPED;
    }

    public static ShaderInstance m_172646_() {
        return CUTOUT;
    }

    public static ShaderInstance m_172649_() {
        return TRANSLUCENT;
    }

    /** Main camera. */
    public Camera m_109153_() {
        return camera;
    }

    /** Darken-world amount. */
    public float m_109131_(float partialTick) {
        // partialTick is ignored in this stub; the game interpolates between the previous and
        // current darken amounts.
        return darkenWorld;
    }

    public LightTexture lightTexture() {
        return lightTexture;
    }

    /**
     * Renders one frame of the client level on the render thread: queued render calls, lightmap,
     * fog colour (ComputeFogColor), sky fog and the sky through the level's effects (RenderFog),
     * AFTER_SKY, terrain fog, then the remaining RenderLevelStageEvent stages in order.
     */
    public void renderFrame(float partialTick) {
        RenderSystem.assertOnRenderThread();
        RenderSystem.replayQueue();
        ClientLevel level = minecraft.f_91073_;
        if (level == null) {
            return;
        }
        Vec3 pos = camera.m_90583_();
        float far = minecraft.f_91066_.m_193772_() * 16.0F;
        PoseStack poseStack = new PoseStack();
        poseStack.m_252781_(new Quaternionf().rotationX((float) Math.toRadians(camera.xRot())));
        poseStack.m_252781_(new Quaternionf().rotationY((float) Math.toRadians(camera.yRot() + 180.0F)));
        // The field of view is fixed at 70 degrees and the aspect ratio at 16:9, whereas the game
        // takes them from the options and the window.
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(70.0D), 16.0F / 9.0F, 0.05F, far * 4.0F);
        Frustum frustum = new Frustum(poseStack.m_85850_().m_252922_(), projection);
        frustum.m_113002_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        int ticks = (int) level.m_46467_();
        frames++;

        lightTexture.update(partialTick);
        FogRenderer.setupColor(camera, partialTick, level);
        DimensionSpecialEffects effects = level.effects();
        boolean foggy = effects != null && effects.m_5781_((int) Math.floor(pos.f_82479_), (int) Math.floor(pos.f_82481_));
        Runnable skyFog = () -> FogRenderer.setupFog(camera, FogRenderer.FogMode.FOG_SKY, far, foggy, partialTick);
        skyFog.run();
        if (effects != null) {
            // The returned flag is ignored and no default sky is drawn; in the game a false result
            // falls back to the normal sky.
            effects.renderSky(level, ticks, partialTick, poseStack, camera, projection, foggy, skyFog);
        }
        // Only the stage events are posted, back to back, with no world drawn between them.
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
            if (stage == RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS) {
                FogRenderer.setupFog(camera, FogRenderer.FogMode.FOG_TERRAIN, Math.max(far, 32.0F), foggy, partialTick);
            }
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, poseStack, projection, frames, partialTick,
                    camera, frustum));
        }
    }
}
