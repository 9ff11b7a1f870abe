// Stand-in for Forge's net.minecraftforge.api.distmarker.Dist (host API the mod calls; not Forge's code).
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
