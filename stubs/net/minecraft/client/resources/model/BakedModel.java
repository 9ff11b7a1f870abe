// Stand-in for Minecraft's net.minecraft.client.resources.model.BakedModel (+ Forge's model hooks; host API the mod calls; not the game's code).
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.ChunkRenderTypeSet;
import net.minecraftforge.client.model.data.ModelData;

public interface BakedModel {
    /** Layers the model draws in. */
    ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource random, ModelData data);

    /** Particle sprite (used for every face of the stand-in's cube models). */
    TextureAtlasSprite getParticleIcon(ModelData data);
}
