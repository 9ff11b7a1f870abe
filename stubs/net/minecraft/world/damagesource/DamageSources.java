// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSources (host API the mod calls; not the game's code).
package net.minecraft.world.damagesource;

public class DamageSources {
    private final DamageSource generic = new DamageSource("generic");

    public DamageSource m_269341_() {
        return generic;
    }
}
