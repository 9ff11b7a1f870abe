// Stand-in for Minecraft's net.minecraft.client.renderer.RenderType (host API the mod calls; not the game's code).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

/** A block layer: name, vertex mode and format; setup/clear have no GL state to set. */
public class RenderType {
    private static final RenderType SOLID = new RenderType("solid");
    private static final RenderType CUTOUT_MIPPED = new RenderType("cutout_mipped");
    private static final RenderType CUTOUT = new RenderType("cutout");
    private static final RenderType TRANSLUCENT = new RenderType("translucent");

    private final String name;

    private RenderType(String name) {
        this.name = name;
    }

    public static RenderType m_110451_() {
        return SOLID;
    }

    public static RenderType m_110457_() {
        return CUTOUT_MIPPED;
    }

    public static RenderType m_110463_() {
        return CUTOUT;
    }

    public static RenderType m_110466_() {
        return TRANSLUCENT;
    }

    /** Mode. */
    public VertexFormat.Mode m_173186_() {
        return VertexFormat.Mode.QUADS;
    }

    /** Format. */
    public VertexFormat m_110508_() {
        return DefaultVertexFormat.f_85811_;
    }

    /** Setup render state. */
    public void m_110185_() {
    }

    /** Clear render state. */
    public void m_110188_() {
    }

    @Override
    public String toString() {
        return "RenderType[" + name + "]";
    }
}
