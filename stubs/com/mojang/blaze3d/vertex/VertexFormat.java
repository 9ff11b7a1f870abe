// Stand-in for Mojang's com.mojang.blaze3d.vertex.VertexFormat (host API the mod calls; not Mojang's code).
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum Mode {
        LINES,
        TRIANGLES,
        QUADS
    }

    private final String name;
    private final int vertexSize;

    public VertexFormat(String name, int vertexSize) {
        this.name = name;
        this.vertexSize = vertexSize;
    }

    /** Bytes a vertex takes. */
    public int m_86020_() {
        return vertexSize;
    }

    @Override
    public String toString() {
        return name;
    }
}
