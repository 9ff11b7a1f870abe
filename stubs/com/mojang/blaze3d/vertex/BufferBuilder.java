// Stand-in for Mojang's com.mojang.blaze3d.vertex.BufferBuilder (host API the mod calls; not Mojang's code).
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

/** Records the vertices written between begin and end; no GPU memory. */
public class BufferBuilder implements VertexConsumer {
    /** One recorded vertex: position, colour, uv. */
    public record Vertex(float x, float y, float z, int red, int green, int blue, int alpha, float u, float v) {
    }

    /** The vertices of one begin/end. */
    public static final class RenderedBuffer {
        private final List<Vertex> vertices;

        RenderedBuffer(List<Vertex> vertices) {
            this.vertices = vertices;
        }

        /** Release (no GPU memory to free). */
        public void m_231200_() {
        }

        public List<Vertex> vertices() {
            return vertices;
        }
    }

    private final List<Vertex> vertices = new ArrayList<>();
    private boolean building;
    private float x, y, z, u, v;
    private int red = 255, green = 255, blue = 255, alpha = 255;

    public BufferBuilder(int capacity) {
    }

    /** Begin. */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        if (building) {
            throw new IllegalStateException("Already building!");
        }
        building = true;
        vertices.clear();
    }

    /** Building. */
    public boolean m_85732_() {
        return building;
    }

    /** End: the recorded vertices, empty or not. */
    public RenderedBuffer m_231175_() {
        if (!building) {
            throw new IllegalStateException("Not building!");
        }
        building = false;
        RenderedBuffer buffer = new RenderedBuffer(List.copyOf(vertices));
        vertices.clear();
        return buffer;
    }

    /** End, or null when nothing was recorded. */
    public RenderedBuffer m_231168_() {
        RenderedBuffer buffer = m_231175_();
        if (buffer.vertices().isEmpty()) {
            buffer.m_231200_();
            return null;
        }
        return buffer;
    }

    /** Clear what was recorded (the building state is kept). */
    public void m_85730_() {
        vertices.clear();
    }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        if (!building) {
            throw new IllegalStateException("Not building!");
        }
        this.x = (float) x;
        this.y = (float) y;
        this.z = (float) z;
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        this.u = u;
        this.v = v;
        return this;
    }

    @Override
    public VertexConsumer m_7122_(int u, int v) {
        return this;
    }

    @Override
    public VertexConsumer m_7120_(int u, int v) {
        return this;
    }

    @Override
    public VertexConsumer m_5601_(float x, float y, float z) {
        return this;
    }

    @Override
    public void m_5752_() {
        vertices.add(new Vertex(x, y, z, red, green, blue, alpha, u, v));
        red = green = blue = alpha = 255;
        u = v = 0.0F;
    }
}
