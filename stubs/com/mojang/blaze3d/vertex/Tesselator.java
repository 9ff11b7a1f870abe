// Stand-in for Mojang's com.mojang.blaze3d.vertex.Tesselator (host API the mod calls; not Mojang's code).
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;

import org.joml.Matrix4f;

public class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator();
    private final BufferBuilder builder = new BufferBuilder(2097152);

    /** Shared instance. */
    public static Tesselator m_85913_() {
        return INSTANCE;
    }

    /** Builder. */
    public BufferBuilder m_85915_() {
        return builder;
    }

    /** End the builder and draw what it holds with the current shader state. */
    public void m_85914_() {
        BufferBuilder.RenderedBuffer buffer = builder.m_231175_();
        RenderSystem.draw(RenderSystem.getShader(), new Matrix4f(), buffer.vertices());
        buffer.m_231200_();
    }
}
