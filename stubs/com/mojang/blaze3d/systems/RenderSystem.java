// Stand-in for Mojang's com.mojang.blaze3d.systems.RenderSystem (host API the mod calls; not Mojang's code).
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.pipeline.RenderCall;
import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.vertex.BufferBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

/** Render state kept in fields (no GPU); every draw is logged with the state it was made in. */
public final class RenderSystem {
    /** A logged draw: shader, texture in slot 0, model-view matrix and vertices. */
    public record Draw(ShaderInstance shader, ResourceLocation texture, Matrix4f modelView,
                       List<BufferBuilder.Vertex> vertices) {
    }

    private static Thread renderThread;
    private static final ConcurrentLinkedQueue<RenderCall> QUEUE = new ConcurrentLinkedQueue<>();
    private static final List<Draw> DRAWS = new ArrayList<>();
    private static final Map<Integer, ResourceLocation> TEXTURES = new HashMap<>();
    private static ShaderInstance shader;
    private static final float[] FOG_COLOR = {0.0F, 0.0F, 0.0F, 0.0F};
    private static float fogStart;
    private static float fogEnd = 1.0F;
    private static FogShape fogShape = FogShape.SPHERE;
    private static boolean blend;
    private static boolean cull = true;
    private static boolean depthMask = true;

    private RenderSystem() {
    }

    /** The calling thread becomes the render thread (once). */
    public static void initRenderThread() {
        if (renderThread == null) {
            renderThread = Thread.currentThread();
        }
    }

    public static boolean isOnRenderThread() {
        return Thread.currentThread() == renderThread;
    }

    public static void assertOnRenderThread() {
        if (!isOnRenderThread()) {
            throw new IllegalStateException("Rendersystem called from wrong thread");
        }
    }

    /** Queues a call for the render thread (run by replayQueue). */
    public static void recordRenderCall(RenderCall call) {
        QUEUE.add(call);
    }

    /** Runs the queued render calls; the host calls it each frame on the render thread. */
    public static void replayQueue() {
        for (RenderCall call; (call = QUEUE.poll()) != null; ) {
            call.execute();
        }
    }

    public static void setShader(Supplier<ShaderInstance> supplier) {
        shader = supplier.get();
    }

    public static ShaderInstance getShader() {
        return shader;
    }

    public static void setShaderTexture(int slot, ResourceLocation texture) {
        TEXTURES.put(slot, texture);
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
    }

    public static void setShaderFogStart(float start) {
        fogStart = start;
    }

    public static float getShaderFogStart() {
        return fogStart;
    }

    public static void setShaderFogEnd(float end) {
        fogEnd = end;
    }

    public static float getShaderFogEnd() {
        return fogEnd;
    }

    public static void setShaderFogShape(FogShape shape) {
        fogShape = shape;
    }

    public static FogShape getShaderFogShape() {
        return fogShape;
    }

    public static void setShaderFogColor(float red, float green, float blue, float alpha) {
        FOG_COLOR[0] = red;
        FOG_COLOR[1] = green;
        FOG_COLOR[2] = blue;
        FOG_COLOR[3] = alpha;
    }

    public static void setShaderFogColor(float red, float green, float blue) {
        setShaderFogColor(red, green, blue, 1.0F);
    }

    public static float[] getShaderFogColor() {
        return FOG_COLOR.clone();
    }

    public static void enableBlend() {
        blend = true;
    }

    public static void disableBlend() {
        blend = false;
    }

    public static boolean blend() {
        return blend;
    }

    public static void defaultBlendFunc() {
    }

    public static void enableCull() {
        cull = true;
    }

    public static void disableCull() {
        cull = false;
    }

    public static boolean cull() {
        return cull;
    }

    public static void depthMask(boolean mask) {
        depthMask = mask;
    }

    public static boolean depthMask() {
        return depthMask;
    }

    /** Logs a draw made with the current texture (called by Tesselator and VertexBuffer). */
    public static void draw(ShaderInstance shader, Matrix4f modelView, List<BufferBuilder.Vertex> vertices) {
        DRAWS.add(new Draw(shader, TEXTURES.get(0), new Matrix4f(modelView), vertices));
    }

    /** Draws logged since the last clearDraws. */
    public static List<Draw> draws() {
        return DRAWS;
    }

    public static void clearDraws() {
        DRAWS.clear();
    }
}
