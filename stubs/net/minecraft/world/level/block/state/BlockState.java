// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState (host API the mod calls; not the game's code).
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.AirBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;

/** One combination of a block's property values; states are shared, so == compares them. */
public final class BlockState {
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = values;
    }

    /** getBlock */
    public Block m_60734_() {
        return owner;
    }

    /** is(Block) */
    public boolean m_60713_(Block block) {
        return owner == block;
    }

    /** is(TagKey): the block's tags as the host filled them */
    public boolean m_204336_(TagKey<Block> tag) {
        return owner.tags().contains(tag);
    }

    /** isAir */
    public boolean m_60795_() {
        return owner instanceof AirBlock;
    }

    /** isSolidRender: plain, every non-air block is a full opaque cube */
    public boolean m_60804_(BlockGetter level, BlockPos pos) {
        // Glass, slabs and other partial blocks count as solid here, unlike Minecraft, which
        // checks the block's occlusion shape.
        return !m_60795_();
    }

    /** getFluidState: no fluids in the stand-in */
    public FluidState m_60819_() {
        // Minecraft returns the block's own fluid here, such as water for a water or waterlogged
        // state.
        return FluidState.EMPTY;
    }

    /** getSeed: a position hash for model variants */
    public long m_60726_(BlockPos pos) {
        // This stub's position hash differs from Minecraft's, which takes its seed from
        // Mth.getSeed, so model variants differ from the game's.
        long h = (pos.m_123341_() * 0x9E3779B97F4A7C15L) ^ (pos.m_123342_() * 0xC2B2AE3D27D4EB4FL) ^ (pos.m_123343_() * 0x165667B19E3779F9L);
        return h ^ (h >>> 29);
    }

    /** rotate */
    public BlockState m_60717_(Rotation rotation) {
        return owner.m_6843_(this, rotation);
    }

    /** getProperties */
    public Collection<Property<?>> m_61147_() {
        return values.keySet();
    }

    /** hasProperty */
    public boolean m_61138_(Property<?> property) {
        return values.containsKey(property);
    }

    /** getValue */
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        }
        return property.m_61709_().cast(value);
    }

    /** setValue: the shared state with that one value changed */
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        Comparable<?> current = values.get(property);
        if (current == null) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        }
        if (current.equals(value)) {
            return this;
        }
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        BlockState state = owner.m_49965_().state(changed);
        if (state == null) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner + ", it is not an allowed value");
        }
        return state;
    }

    @Override
    public String toString() {
        if (values.isEmpty()) {
            return owner.toString();
        }
        return owner + values.entrySet().stream().map(e -> e.getKey().m_61708_() + "=" + name(e.getKey(), e.getValue()))
                .collect(Collectors.joining(",", "[", "]"));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(Property<T> property, Comparable<?> value) {
        return property.m_6940_((T) value);
    }
}
