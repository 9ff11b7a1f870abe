// Stand-in for Minecraft's net.minecraft.client.renderer.texture.OverlayTexture (host API the mod calls; not the game's code).
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    /** No overlay: u 0, v 10, packed v << 16 | u. */
    public static final int f_118083_ = 10 << 16;

    private OverlayTexture() {
    }
}
