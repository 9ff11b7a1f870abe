// Stand-in for Minecraft's net.minecraft.world.level.levelgen.GenerationStep (host API the mod calls; not the game's code).
package net.minecraft.world.level.levelgen;

public final class GenerationStep {
    private GenerationStep() {
    }

    public enum Carving {
        AIR,
        LIQUID
    }
}
