// Stand-in for Minecraft's net.minecraft.client.Options (host API the mod calls; not the game's code).
package net.minecraft.client;

public class Options {
    /** Render distance in chunks; the host sets it. */
    public int renderDistance = 12;

    /** Effective render distance in chunks. */
    public int m_193772_() {
        return renderDistance;
    }
}
