// Stand-in for Mojang's com.mojang.blaze3d.vertex.BufferBuilder (host API the mod calls; not Mojang's code).
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

/** Records the vertices written between begin and end; no GPU memory. */
public class BufferBuilder implements VertexConsumer {
    /** One recorded vertex: position, colour, uv, overlay, light (packed sky << 16 | block), normal. */
    public record Vertex(float x, float y, float z, int red, int green, int blue, int alpha,
                         float u, float v, int overlay, int light, float nx, float ny, float nz) {
    }

    /** The vertices of one begin/end, until released. */
    public static final class RenderedBuffer {
        private final VertexFormat.Mode mode;
        private final VertexFormat format;
        private final List<Vertex> vertices;
        private boolean released;

        RenderedBuffer(VertexFormat.Mode mode, VertexFormat format, List<Vertex> vertices) {
            this.mode = mode;
            this.format = format;
            this.vertices = vertices;
        }

        /** Release. */
        public void m_231200_() {
            released = true;
        }

        public boolean released() {
            return released;
        }

        public VertexFormat.Mode mode() {
            return mode;
        }

        public VertexFormat format() {
            return format;
        }

        public List<Vertex> vertices() {
            return vertices;
        }
    }

    private final List<Vertex> vertices = new ArrayList<>();
    private VertexFormat.Mode mode;
    private VertexFormat format;
    private boolean building;
    private float x, y, z, u, v, nx, ny, nz;
    private int red = 255, green = 255, blue = 255, alpha = 255, overlay, light;

    public BufferBuilder(int capacity) {
    }

    /** Begin. */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        if (building) {
            throw new IllegalStateException("Already building!");
        }
        building = true;
        this.mode = mode;
        this.format = format;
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
        RenderedBuffer buffer = new RenderedBuffer(mode, format, List.copyOf(vertices));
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
        overlay = v << 16 | u;
        return this;
    }

    @Override
    public VertexConsumer m_7120_(int u, int v) {
        light = v << 16 | u;
        return this;
    }

    @Override
    public VertexConsumer m_5601_(float x, float y, float z) {
        nx = x;
        ny = y;
        nz = z;
        return this;
    }

    @Override
    public void m_5752_() {
        vertices.add(new Vertex(x, y, z, red, green, blue, alpha, u, v, overlay, light, nx, ny, nz));
        red = green = blue = alpha = 255;
        u = v = nx = ny = nz = 0.0F;
        overlay = light = 0;
    }
}
