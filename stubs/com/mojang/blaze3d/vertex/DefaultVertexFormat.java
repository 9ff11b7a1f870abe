// Stand-in for Mojang's com.mojang.blaze3d.vertex.DefaultVertexFormat (host API the mod calls; not Mojang's code).
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    /** Block: position, colour, uv, light, normal (+ padding). */
    public static final VertexFormat f_85811_ = new VertexFormat("BLOCK", 32);
    public static final VertexFormat f_85815_ = new VertexFormat("POSITION_COLOR", 16);
    public static final VertexFormat f_85819_ = new VertexFormat("POSITION_TEX_COLOR", 24);

    private DefaultVertexFormat() {
    }
}
