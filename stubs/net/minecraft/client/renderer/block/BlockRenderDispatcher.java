// Stand-in for Minecraft's net.minecraft.client.renderer.block.BlockRenderDispatcher (host API the mod calls; not the game's code).
package net.minecraft.client.renderer.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.ChunkRenderTypeSet;
import net.minecraftforge.client.model.data.ModelData;

/** Every block state has a solid full-cube model whose sprite is named after the block (<ns>:block/<path>). */
public class BlockRenderDispatcher {
    private final ModelBlockRenderer modelRenderer = new ModelBlockRenderer();
    private final Map<Block, BakedModel> models = new HashMap<>();

    /** Model renderer. */
    public ModelBlockRenderer m_110937_() {
        return modelRenderer;
    }

    /** Block model. */
    public BakedModel m_110910_(BlockState state) {
        // Models are cached per block, so all states of a block share one model; the game keeps a
        // model per state, taken from its model files.
        return models.computeIfAbsent(state.m_60734_(), block -> {
            ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(block);
            TextureAtlasSprite sprite = id == null ? TextureAtlasSprite.MISSING
                    : new TextureAtlasSprite(new ResourceLocation(id.m_135827_(), "block/" + id.m_135815_()));
            // Every model reports only the solid layer, whatever the block.
            ChunkRenderTypeSet types = ChunkRenderTypeSet.of(RenderType.m_110451_());
            return new BakedModel() {
                @Override
                public ChunkRenderTypeSet getRenderTypes(BlockState s, RandomSource random, ModelData data) {
                    return types;
                }

                @Override
                public TextureAtlasSprite getParticleIcon(ModelData data) {
                    return sprite;
                }
            };
        });
    }
}
