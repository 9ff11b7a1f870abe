// Stand-in for Minecraft's net.minecraft.world.level.BlockAndTintGetter (host API the mod calls; not the game's code).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.lighting.LevelLightEngine;

public interface BlockAndTintGetter extends BlockGetter {
    float m_7717_(Direction direction, boolean shade);

    LevelLightEngine m_5518_();

    int m_6171_(BlockPos pos, ColorResolver resolver);

    // No lighting in the stand-in: full sky light, no block light, open sky everywhere.
    default int m_45517_(LightLayer layer, BlockPos pos) {
        return layer == LightLayer.SKY ? 15 : 0;
    }

    default boolean m_45527_(BlockPos pos) {
        return true;
    }
}
