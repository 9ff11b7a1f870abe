// Stand-in for Mojang's com.mojang.blaze3d.shaders.FogShape (host API the mod calls; not Mojang's code).
package com.mojang.blaze3d.shaders;

public enum FogShape {
    SPHERE,
    CYLINDER
}
