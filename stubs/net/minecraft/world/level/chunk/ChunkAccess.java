// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkAccess (host API the mod calls; not the game's code).
package net.minecraft.world.level.chunk;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Keeps what is set in it (blocks, block-entity NBT, post-processing marks) for the host to copy into a level. */
public abstract class ChunkAccess {
    protected final ChunkPos chunkPos;
    protected final LevelHeightAccessor levelHeightAccessor;
    private final Map<BlockPos, BlockState> blockStates = new LinkedHashMap<>();
    private final Map<BlockPos, CompoundTag> blockEntityNbts = new LinkedHashMap<>();
    private final Set<BlockPos> postProcessing = new LinkedHashSet<>();

    protected ChunkAccess(ChunkPos chunkPos, LevelHeightAccessor levelHeightAccessor) {
        this.chunkPos = chunkPos;
        this.levelHeightAccessor = levelHeightAccessor;
    }

    /** getPos */
    public ChunkPos m_7697_() {
        return chunkPos;
    }

    /** setBlockState: x/z taken within this chunk; outside the height nothing is set. Returns the previous state. */
    @Nullable
    public BlockState m_6978_(BlockPos pos, BlockState state, boolean isMoving) {
        BlockPos local = inChunk(pos);
        if (local == null) {
            return Blocks.f_50016_.m_49966_();
        }
        BlockState previous = blockStates.put(local, state);
        return previous == null ? Blocks.f_50016_.m_49966_() : previous;
    }

    /** setBlockEntityNbt: keyed by the tag's x/y/z */
    public void m_5604_(CompoundTag tag) {
        blockEntityNbts.put(new BlockPos(tag.m_128451_("x"), tag.m_128451_("y"), tag.m_128451_("z")), tag);
    }

    /** markPosForPostprocessing */
    public void m_8113_(BlockPos pos) {
        BlockPos local = inChunk(pos);
        if (local != null) {
            postProcessing.add(local);
        }
    }

    /** Every state set, by world position, in setting order. */
    public Map<BlockPos, BlockState> getBlockStates() {
        return Collections.unmodifiableMap(blockStates);
    }

    /** Block-entity NBT set, by world position. */
    public Map<BlockPos, CompoundTag> getBlockEntityNbts() {
        return Collections.unmodifiableMap(blockEntityNbts);
    }

    /** Positions marked for post-processing. */
    public Set<BlockPos> getPostProcessing() {
        return Collections.unmodifiableSet(postProcessing);
    }

    // The position inside this chunk (x/z wrapped as a chunk section does), or null outside the height.
    @Nullable
    private BlockPos inChunk(BlockPos pos) {
        int y = pos.m_123342_();
        int minY = levelHeightAccessor.m_141937_();
        if (y < minY || y >= minY + levelHeightAccessor.m_141928_()) {
            return null;
        }
        return new BlockPos(chunkPos.m_45604_() + (pos.m_123341_() & 15), y, chunkPos.m_45605_() + (pos.m_123343_() & 15));
    }
}
