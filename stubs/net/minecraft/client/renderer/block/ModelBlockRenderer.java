// Stand-in for Minecraft's net.minecraft.client.renderer.block.ModelBlockRenderer (host API the mod calls; not the game's code).
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.data.ModelData;

import org.joml.Matrix4f;

/** Writes a block as a unit cube: one quad a face, faces against a solid neighbour skipped when checkSides. */
public class ModelBlockRenderer {
    // Corners (x, y, z) of each face, in Direction order: DOWN, UP, NORTH, SOUTH, WEST, EAST.
    private static final int[][][] CORNERS = {
            {{0, 0, 1}, {0, 0, 0}, {1, 0, 0}, {1, 0, 1}},
            {{0, 1, 0}, {0, 1, 1}, {1, 1, 1}, {1, 1, 0}},
            {{1, 1, 0}, {1, 0, 0}, {0, 0, 0}, {0, 1, 0}},
            {{0, 1, 1}, {0, 0, 1}, {1, 0, 1}, {1, 1, 1}},
            {{0, 1, 0}, {0, 0, 0}, {0, 0, 1}, {0, 1, 1}},
            {{1, 1, 1}, {1, 0, 1}, {1, 0, 0}, {1, 1, 0}},
    };

    /** Forge's tesselateWithoutAO: flat shading, light of the block each face looks at. */
    public void tesselateWithoutAO(BlockAndTintGetter level, BakedModel model, BlockState state, BlockPos pos,
                                   PoseStack poseStack, VertexConsumer consumer, boolean checkSides, RandomSource random,
                                   long seed, int packedOverlay, ModelData modelData, RenderType renderType) {
        if (state.m_60795_()) {
            return;
        }
        // Every face uses the model's particle sprite over the whole 0..1 UV range, instead of
        // drawing the model's baked quads.
        TextureAtlasSprite sprite = model.getParticleIcon(modelData);
        // Tint index 0 is applied to all six faces, whereas the game tints only quads that carry a
        // tint index.
        int tint = Minecraft.m_91087_().m_91298_().m_92577_(state, level, pos, 0);
        if (tint == -1) {
            tint = 0xFFFFFF;
        }
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        for (Direction face : Direction.values()) {
            BlockPos neighbour = pos.m_7918_(face.m_122429_(), face.m_122430_(), face.m_122431_());
            // A face is culled when the neighbour state's m_60804_ holds; the game decides this
            // with the faces' occlusion shapes.
            if (checkSides && level.m_8055_(neighbour).m_60804_(level, neighbour)) {
                continue;
            }
            float shade = level.m_7717_(face, true);
            int light = LightTexture.m_109885_(level.m_45517_(LightLayer.BLOCK, neighbour),
                    level.m_45517_(LightLayer.SKY, neighbour));
            int[][] corners = CORNERS[face.ordinal()];
            for (int i = 0; i < 4; i++) {
                consumer.m_252986_(matrix, corners[i][0], corners[i][1], corners[i][2])
                        .m_6122_((int) ((tint >> 16 & 255) * shade), (int) ((tint >> 8 & 255) * shade),
                                (int) ((tint & 255) * shade), 255)
                        .m_7421_(i < 2 ? sprite.m_118409_() : sprite.m_118410_(),
                                i == 0 || i == 3 ? sprite.m_118411_() : sprite.m_118412_())
                        .m_86008_(packedOverlay)
                        .m_85969_(light)
                        .m_5601_(face.m_122429_(), face.m_122430_(), face.m_122431_())
                        .m_5752_();
            }
        }
    }
}
