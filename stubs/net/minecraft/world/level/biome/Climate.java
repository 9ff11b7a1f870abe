// Stand-in for Minecraft's net.minecraft.world.level.biome.Climate (host API the mod calls; not the game's code).
package net.minecraft.world.level.biome;

public final class Climate {
    private Climate() {
    }

    /** Plain: no climate noise in the stand-in; the host passes one to biome queries. */
    public static final class Sampler {
    }
}
