// Stand-in for Mojang's com.mojang.blaze3d.vertex.VertexBuffer (host API the mod calls; not Mojang's code).
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;

/** Keeps the uploaded vertices in memory and logs each draw with RenderSystem. */
public class VertexBuffer implements AutoCloseable {
    public enum Usage {
        STATIC,
        DYNAMIC
    }

    private static VertexBuffer bound;
    private static int open;
    private List<BufferBuilder.Vertex> vertices = List.of();
    private boolean closed;

    public VertexBuffer(Usage usage) {
        open++;
    }

    /** Bind. */
    public void m_85921_() {
        if (closed) {
            throw new IllegalStateException("Vertex buffer is closed");
        }
        bound = this;
    }

    /** Unbind. */
    public static void m_85931_() {
        bound = null;
    }

    /** Invalid (closed). */
    public boolean m_231230_() {
        return closed;
    }

    /** Upload: keeps the buffer's vertices and releases it. */
    public void m_231221_(BufferBuilder.RenderedBuffer buffer) {
        try {
            RenderSystem.assertOnRenderThread();
            if (bound != this) {
                throw new IllegalStateException("Vertex buffer is not bound");
            }
            vertices = buffer.vertices();
        } finally {
            buffer.m_231200_();
        }
    }

    /** Draw with the given matrices and shader. */
    public void m_253207_(Matrix4f modelView, Matrix4f projection, ShaderInstance shader) {
        RenderSystem.assertOnRenderThread();
        if (bound != this) {
            throw new IllegalStateException("Vertex buffer is not bound");
        }
        RenderSystem.draw(shader, modelView, vertices);
    }

    @Override
    public void close() {
        if (!closed) {
            closed = true;
            open--;
            vertices = List.of();
        }
    }

    /** Buffers created and not yet closed. */
    public static int openBuffers() {
        return open;
    }
}
