// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSource (host API the mod calls; not the game's code).
package net.minecraft.world.damagesource;

public class DamageSource {
    private final String type;

    public DamageSource(String type) {
        this.type = type;
    }

    /** The damage type's id, e.g. "generic". */
    public String type() {
        return type;
    }
}
