/*
 * Builds and draws a low-detail ground strip for the scenery. For each 32-block row of Z, create
 * scans the template for a ground block at each z. It extrudes one tinted, textured box per z, one
 * unit wide in X, from just below MIN_Y to that block's top, and stores the row in a static vertex
 * buffer keyed by the row's start Z. draw stretches a row's unit-wide boxes across any X span, so
 * every X shares the profile of its z. Building, drawing and closing assert the render thread.
 */
package com.cynetec.knyworlds.mugentrain.client;

import com.cynetec.knyworlds.mugentrain.MugenTrainSceneryConfig;
import com.cynetec.knyworlds.mugentrain.MugenTrainTemplate;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.model.data.ModelData;

import org.joml.Matrix4f;

final class MugenTrainSceneryFallback {

    private static final int ROW_WIDTH = 32;
    /**
     * Every vertex gets this fixed packed light value, so the boxes do not follow the level's
     * lighting.
     */
    private static final int LIGHT = LightTexture.m_109885_(0, 15);
    /**
     * One builder is shared by every build and sized for one full row: 32 z slices times 6 faces
     * times 4 vertices = 768 vertices.
     */
    private static final BufferBuilder BUILDER =
            new BufferBuilder(ROW_WIDTH * 24 * DefaultVertexFormat.f_85811_.m_86020_());
    // Each face: four corner indices (bit 0 = x, bit 1 = top, bit 2 = z), then the normal.
    private static final int[][] FACES = {
            {2, 6, 7, 3, 0, 1, 0},
            {0, 1, 5, 4, 0, -1, 0},
            {1, 3, 7, 5, 1, 0, 0},
            {4, 6, 2, 0, -1, 0, 0},
            {5, 7, 6, 4, 0, 0, 1},
            {0, 2, 3, 1, 0, 0, -1},
    };

    /**
     * Holds one buffer per row that found any ground, keyed by the row's first Z, a multiple of
     * 32; rows without ground have no entry.
     */
    private final Map<Integer, VertexBuffer> buffers = new HashMap<>();
    /**
     * A read-only live view of the keys, so it follows later puts and is empty after close.
     */
    private final Set<Integer> rows = Collections.unmodifiableSet(buffers.keySet());

    private MugenTrainSceneryFallback() {
    }

    static MugenTrainSceneryFallback create(MugenTrainTemplate template, BlockAndTintGetter view,
                                            int previousMinZ, int previousMaxZ) {
        RenderSystem.assertOnRenderThread();
        MugenTrainSceneryFallback fallback = new MugenTrainSceneryFallback();

        int minX = MugenTrainSceneryConfig.MIN_X;
        // The X span is capped at one loop length, so a wider configured range is sampled only
        // over its first loop.
        int maxX = Math.min(MugenTrainSceneryConfig.MAX_X, minX + MugenTrainSceneryConfig.LOOP_LENGTH - 1);
        int minZ = Math.max(previousMinZ, MugenTrainSceneryConfig.MIN_Z);
        int maxZ = Math.min(previousMaxZ, MugenTrainSceneryConfig.MAX_Z);
        // The Z span is the overlap of the caller's range with the configured one; if either span
        // is empty, no rows are built.
        if (minX > maxX || minZ > maxZ) {
            return fallback;
        }

        int width = maxX - minX + 1;
        int sampleX = minX + width / 2;
        // Start sampling beside the train instead of inside it.
        if (sampleX >= MugenTrainSceneryConfig.TRAIN_MIN_X && sampleX <= MugenTrainSceneryConfig.TRAIN_MAX_X) {
            int left = MugenTrainSceneryConfig.TRAIN_MIN_X - 1;
            int right = MugenTrainSceneryConfig.TRAIN_MAX_X + 1;
            // Picks the nearer side that still lies in the span, taking left on a tie. Example:
            // with the train at 10..20 and the span at 0..40, sampleX is 20, left is 9 and right
            // is 21; since 11 > 1, sampleX becomes 21. If neither side fits, sampleX stays inside
            // the train.
            if (left >= minX && (right > maxX || sampleX - left <= right - sampleX)) {
                sampleX = left;
            } else if (right <= maxX) {
                sampleX = right;
            }
        }

        Minecraft minecraft = Minecraft.m_91087_();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        BufferBuilder.RenderedBuffer rendered = null;
        VertexBuffer pending = null;
        try {
            // floorDiv keeps rows aligned for negative Z: a minZ of -5 gives a row start of -32,
            // not 0.
            int firstRow = Math.floorDiv(minZ, ROW_WIDTH) * ROW_WIDTH;
            int lastRow = Math.floorDiv(maxZ, ROW_WIDTH) * ROW_WIDTH;
            for (int rowZ = firstRow; rowZ <= lastRow; rowZ += ROW_WIDTH) {
                BUILDER.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85811_);
                for (int z = Math.max(minZ, rowZ); z <= Math.min(maxZ, rowZ + ROW_WIDTH - 1); z++) {
                    BlockState ground = null;
                    int firstChunk = minX >> 4;
                    int chunkCount = (maxX >> 4) - firstChunk + 1;
                    // Visits chunk columns starting at sampleX's chunk and wrapping around: with
                    // four chunks from 0 and sampleX in chunk 2, the order is 2, 3, 0, 1. The
                    // first column holding any match wins, even if a later column has higher
                    // ground.
                    for (int chunkOffset = 0; chunkOffset < chunkCount && ground == null; chunkOffset++) {
                        int chunkX = firstChunk
                                + Math.floorMod((sampleX >> 4) - firstChunk + chunkOffset, chunkCount);
                        // Sections are scanned from the top down, and empty sections are skipped
                        // without reading any states.
                        for (int chunkY = MugenTrainSceneryConfig.MAX_Y >> 4;
                                chunkY >= (MugenTrainSceneryConfig.MIN_Y >> 4) && ground == null; chunkY--) {
                            MugenTrainTemplate.SectionData section = template.sectionData(SectionPos.m_123173_(
                                    chunkX, chunkY, z >> 4));
                            if (section == MugenTrainTemplate.SectionData.EMPTY) {
                                continue;
                            }

                            for (int y = Math.min(MugenTrainSceneryConfig.MAX_Y, chunkY * 16 + 15);
                                 y >= Math.max(MugenTrainSceneryConfig.MIN_Y, chunkY * 16) && ground == null; y--) {
                                for (int x = Math.max(minX, chunkX * 16);
                                     x <= Math.min(maxX, chunkX * 16 + 15); x++) {
                                    if (MugenTrainSceneryConfig.TRAIN_REGION.contains(x, y, z)) {
                                        continue;
                                    }

                                    // Index inside a 16x16x16 section, y-major, then z, then x,
                                    // from 0 to 4095.
                                    BlockState state = section.state((y & 15) << 8 | (z & 15) << 4 | (x & 15));
                                    pos.m_122178_(x, y, z);
                                    // Air, two block tags and states failing the check against
                                    // view at pos are passed over; the lowest x that passes at the
                                    // highest y in the column is kept.
                                    if (!state.m_60795_() && !state.m_204336_(BlockTags.f_13035_)
                                            && !state.m_204336_(BlockTags.f_13106_)
                                            && state.m_60804_(view, pos)) {
                                        // pos keeps this block's position after the break, which
                                        // the tint lookup and surfaceY below rely on.
                                        ground = state;
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    if (ground == null) {
                        continue;
                    }

                    TextureAtlasSprite sprite = minecraft.m_91289_()
                            .m_110910_(ground)
                            .getParticleIcon(ModelData.EMPTY);
                    int tint = minecraft.m_91298_().m_92577_(ground, view, pos, 0);
                    // A color of -1 is taken as no tint and replaced by white.
                    if (tint == -1) {
                        tint = 0xFFFFFF;
                    }
                    float minY = MugenTrainSceneryConfig.MIN_Y - 0.01F;
                    float surfaceY = pos.m_123342_() + 1.0F;
                    float minLocalZ = z - rowZ;
                    float minU = sprite.m_118409_();
                    float maxU = sprite.m_118410_();
                    float minV = sprite.m_118411_();
                    float maxV = sprite.m_118412_();
                    for (int[] face : FACES) {
                        for (int vertex = 0; vertex < 4; vertex++) {
                            int corner = face[vertex];
                            double localX = (corner & 1);
                            // Bottom corners sit at minY and top corners at the ground block's
                            // top, so each box fills the whole height below the surface.
                            double y = (corner & 2) == 0 ? minY : surfaceY;
                            double localZ = minLocalZ + ((corner & 4) == 0 ? 0 : 1);
                            BUILDER.m_5483_(localX, y, localZ)
                                    .m_6122_((tint >> 16) & 255, (tint >> 8) & 255, tint & 255, 255)
                                    .m_7421_(vertex < 2 ? minU : maxU, vertex == 0 || vertex == 3 ? maxV : minV)
                                    .m_85969_(LIGHT)
                                    .m_5601_(face[4], face[5], face[6])
                                    .m_5752_();
                        }
                    }
                }

                rendered = BUILDER.m_231168_();
                // When the builder returns null, the row gets no buffer.
                if (rendered == null) {
                    continue;
                }

                pending = new VertexBuffer(VertexBuffer.Usage.STATIC);
                pending.m_85921_();
                if (pending.m_231230_()) {
                    throw new IllegalStateException("Invalid scenery fallback vertex buffer");
                }
                BufferBuilder.RenderedBuffer uploading = rendered;
                // Cleared before the upload, so the finally block releases only data that never
                // reached an upload; pending is likewise cleared once the map holds the buffer, so
                // the catch will not close it.
                rendered = null;
                pending.m_231221_(uploading);
                fallback.buffers.put(rowZ, pending);
                pending = null;
            }
            return fallback;
        } catch (RuntimeException | Error failure) {
            if (pending != null) {
                try {
                    pending.close();
                } catch (RuntimeException | Error cleanup) {
                    failure.addSuppressed(cleanup);
                }
            }
            try {
                fallback.close();
            } catch (RuntimeException | Error cleanup) {
                failure.addSuppressed(cleanup);
            }
            throw failure;
        } finally {
            // Even after a failure, this ends any unfinished build, resets the shared builder for
            // the next call and always unbinds the vertex buffer.
            try {
                if (rendered != null) {
                    rendered.m_231200_();
                }
                if (BUILDER.m_85732_()) {
                    BUILDER.m_231175_().m_231200_();
                }
                BUILDER.m_85730_();
            } finally {
                VertexBuffer.m_85931_();
            }
        }
    }

    void draw(PoseStack pose, Matrix4f projection, Vec3 camera, double minX, double maxX, int rowZ) {
        RenderSystem.assertOnRenderThread();
        VertexBuffer buffer = buffers.get(rowZ);
        // Rows without a buffer, and empty or reversed spans, draw nothing.
        if (buffer == null || maxX <= minX) {
            return;
        }

        pose.m_85836_();
        try {
            // The Y shift is only the camera's negative, so vertex heights stay world heights; the
            // X scale stretches the unit-wide boxes to exactly maxX - minX.
            pose.m_85837_(minX - camera.f_82479_, -camera.f_82480_, rowZ - camera.f_82481_);
            pose.m_85841_((float) (maxX - minX), 1.0F, 1.0F);
            buffer.m_85921_();
            buffer.m_253207_(pose.m_85850_().m_252922_(), projection, RenderSystem.getShader());
        } finally {
            pose.m_85849_();
        }
    }

    Set<Integer> rows() {
        return rows;
    }

    void close() {
        RenderSystem.assertOnRenderThread();
        Throwable failure = null;
        // Every buffer is closed even when some throw; the first failure is kept with the rest
        // suppressed, the map is cleared, then the failure is rethrown.
        for (VertexBuffer buffer : buffers.values()) {
            try {
                buffer.close();
            } catch (RuntimeException | Error cleanup) {
                if (failure == null) {
                    failure = cleanup;
                } else {
                    failure.addSuppressed(cleanup);
                }
            }
        }
        buffers.clear();
        if (failure instanceof Error error) {
            throw error;
        }
        if (failure instanceof RuntimeException exception) {
            throw exception;
        }
    }
}
