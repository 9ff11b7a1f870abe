// Stand-in for Mojang's com.mojang.blaze3d.pipeline.RenderCall (host API the mod calls; not Mojang's code).
package com.mojang.blaze3d.pipeline;

@FunctionalInterface
public interface RenderCall {
    void execute();
}
