/*
 * Generator whose only real work happens in the noise-fill step, which runs populateTrain on the
 * supplied executor and hands back the same chunk. populateTrain rejects chunks outside the
 * train's section bounds. It then copies the template's block states section by section, dropping
 * any that fall outside TRAIN_REGION. Last, it adds the template's entity tags to proto chunks.
 * The carving, surface and other population hooks do nothing. Height queries describe a fixed
 * column from MIN_Y with HEIGHT blocks, whatever the template placed.
 */
package com.cynetec.knyworlds.mugentrain;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;

/**
 * Chunk generator for the Mugen Train.
 *
 * <p>Chunks are left empty except where they overlap the train region, where the
 * scenery template's block states and entities are stamped in.
 */
public final class MugenTrainChunkGenerator extends ChunkGenerator {
    /**
     * Only the biome source is serialized, under "biome_source", and decoding rebuilds the
     * generator through the constructor.
     */
    public static final Codec<MugenTrainChunkGenerator> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            BiomeSource.f_47888_.fieldOf("biome_source").forGetter(MugenTrainChunkGenerator::m_62218_)
    ).apply(instance, MugenTrainChunkGenerator::new));

    private static final int MIN_Y = 0;
    /**
     * With MIN_Y 0 this spans Y 0 through 383.
     */
    private static final int HEIGHT = 384;

    private final BiomeSource biomeSource;
    private final MugenTrainTemplate template;

    public MugenTrainChunkGenerator(BiomeSource biomeSource) {
        super(biomeSource);
        this.biomeSource = biomeSource;
        // Each generator instance builds its own template from a registry lookup.
        this.template = new MugenTrainTemplate(BuiltInRegistries.f_256975_.m_255303_());
    }

    @Override
    protected Codec<? extends ChunkGenerator> m_6909_() {
        return CODEC;
    }

    @Override
    public CompletableFuture<ChunkAccess> m_213974_(Executor executor, Blender blender, RandomState randomState, StructureManager structureManager, ChunkAccess chunk) {
        return CompletableFuture.supplyAsync(() -> {
            populateTrain(chunk);
            return chunk;
        }, executor);
    }

    @Override
    public void m_213679_(WorldGenRegion level, long seed, RandomState randomState, BiomeManager biomeManager, StructureManager structureManager, ChunkAccess chunk, GenerationStep.Carving step) {
        // No carvers — the corridor comes entirely from the structure template.
    }

    @Override
    public void m_214194_(WorldGenRegion level, StructureManager structureManager, RandomState randomState, ChunkAccess chunk) {
        // Surface rules would overwrite the template's block states; intentionally empty.
    }

    @Override
    public void m_6929_(WorldGenRegion level) {
        // Entities come from the template's entity data in populateTrain.
    }

    @Override
    public int m_6331_() {
        return HEIGHT;
    }

    @Override
    public int m_6337_() {
        return MIN_Y;
    }

    @Override
    public int m_142062_() {
        return MIN_Y;
    }

    @Override
    public int m_214096_(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState) {
        // Every column reports MIN_Y as its height for all heightmap types, so template blocks are
        // not counted.
        return MIN_Y;
    }

    @Override
    public NoiseColumn m_214184_(int x, int z, LevelHeightAccessor level, RandomState randomState) {
        // One default block state repeated for every Y from MIN_Y, independent of the template.
        BlockState[] states = new BlockState[HEIGHT];
        Arrays.fill(states, Blocks.f_50016_.m_49966_());
        return new NoiseColumn(MIN_Y, states);
    }

    @Override
    public void m_213600_(List<String> info, RandomState randomState, BlockPos pos) {
        // Example: a MIN_X of 0 and a LOOP_LENGTH of 256 print "0..255 (256 blocks)", since the
        // upper bound is inclusive.
        info.add("Mugen Train scenery loop: " + MugenTrainSceneryConfig.MIN_X + ".." + (MugenTrainSceneryConfig.MIN_X + MugenTrainSceneryConfig.LOOP_LENGTH - 1)
                + " (" + MugenTrainSceneryConfig.LOOP_LENGTH + " blocks)");
    }

    @Override
    public BiomeSource m_62218_() {
        return biomeSource;
    }

    private void populateTrain(ChunkAccess chunk) {
        ChunkPos chunkPos = chunk.m_7697_();
        // The train's block bounds are converted to section coordinates so they can be compared
        // directly with the chunk coordinates.
        int trainSectionMinX = SectionPos.m_123171_(MugenTrainSceneryConfig.TRAIN_MIN_X);
        int trainSectionMaxX = SectionPos.m_123171_(MugenTrainSceneryConfig.TRAIN_MAX_X);
        int trainSectionMinZ = SectionPos.m_123171_(MugenTrainSceneryConfig.TRAIN_MIN_Z);
        int trainSectionMaxZ = SectionPos.m_123171_(MugenTrainSceneryConfig.TRAIN_MAX_Z);
        // Chunks wholly outside the train's horizontal section range stay untouched; edge chunks
        // pass this test and are trimmed block by block below.
        if (chunkPos.f_45578_ < trainSectionMinX || chunkPos.f_45578_ > trainSectionMaxX
                || chunkPos.f_45579_ < trainSectionMinZ || chunkPos.f_45579_ > trainSectionMaxZ) {
            return;
        }

        int trainSectionMinY = SectionPos.m_123171_(MugenTrainSceneryConfig.TRAIN_MIN_Y);
        int trainSectionMaxY = SectionPos.m_123171_(MugenTrainSceneryConfig.TRAIN_MAX_Y);
        // Both section bounds are inclusive, so the sections holding the top and bottom train
        // blocks are included.
        for (int sectionY = trainSectionMinY; sectionY <= trainSectionMaxY; sectionY++) {
            Map<Integer, BlockState> states = template.statesInSection(SectionPos.m_123173_(chunkPos.f_45578_, sectionY, chunkPos.f_45579_));
            for (Map.Entry<Integer, BlockState> entry : states.entrySet()) {
                // Index packs local coordinates as (y << 8) | (z << 4) | x.
                int index = entry.getKey();
                // Example: index 0x123 decodes to local x 3, z 2, y 1; in chunk x 2 at section Y 4
                // that gives x = 32 + 3 = 35 and y = 64 + 1 = 65.
                int x = (chunkPos.f_45578_ << 4) + (index & 0x0F);
                int y = (sectionY << 4) + (index >> 8);
                int z = (chunkPos.f_45579_ << 4) + ((index >> 4) & 0x0F);
                // A section can reach past the train's exact bounds, so each block is checked
                // against the region before it is placed.
                if (!MugenTrainSceneryConfig.TRAIN_REGION.contains(x, y, z)) {
                    continue;
                }

                chunk.m_6978_(new BlockPos(x, y, z), entry.getValue(), false);
            }
        }

        // Entity tags are only added when the chunk is a ProtoChunk; other chunk types get the
        // blocks but no template entities.
        if (chunk instanceof ProtoChunk protoChunk) {
            for (CompoundTag entityTag : template.entitiesInChunk(chunkPos.f_45578_, chunkPos.f_45579_)) {
                protoChunk.m_63242_(entityTag);
            }
        }
    }
}
