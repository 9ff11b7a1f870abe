// Stand-in for Minecraft's net.minecraft.world.level.chunk.ProtoChunk (host API the mod calls; not the game's code).
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;

/** A chunk being generated; also keeps the entity NBT added to it. */
public class ProtoChunk extends ChunkAccess {
    private final List<CompoundTag> entities = new ArrayList<>();

    public ProtoChunk(ChunkPos pos, LevelHeightAccessor levelHeightAccessor) {
        super(pos, levelHeightAccessor);
    }

    /** addEntity */
    public void m_63242_(CompoundTag tag) {
        entities.add(tag);
    }

    /** Entity NBT added, in order. */
    public List<CompoundTag> getEntities() {
        return Collections.unmodifiableList(entities);
    }
}
