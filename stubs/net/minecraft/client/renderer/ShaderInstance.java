// Stand-in for Minecraft's net.minecraft.client.renderer.ShaderInstance (host API the mod calls; not the game's code).
package net.minecraft.client.renderer;

/** A shader known by its name (no program). */
public class ShaderInstance {
    private final String name;

    public ShaderInstance(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
