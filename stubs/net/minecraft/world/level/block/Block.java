// Stand-in for Minecraft's net.minecraft.world.level.block.Block (host API the mod calls; not the game's code).
package net.minecraft.world.level.block;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * A block with the properties it declares. The host creates blocks with this constructor and
 * registers them in BuiltInRegistries.f_256975_; subclasses may override m_6843_ (rotate).
 */
public class Block {
    private final StateDefinition<Block, BlockState> stateDefinition;
    private final Set<TagKey<Block>> tags = new HashSet<>();

    public Block(Property<?>... properties) {
        this.stateDefinition = new StateDefinition<>(this, properties, BlockState::new);
    }

    /** getStateDefinition */
    public StateDefinition<Block, BlockState> m_49965_() {
        return stateDefinition;
    }

    /** defaultBlockState: each property at its first value */
    public final BlockState m_49966_() {
        return stateDefinition.m_61090_();
    }

    /** rotate: turns every direction property, keeping a value the property does not allow */
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        BlockState rotated = state;
        for (Property<?> property : state.m_61147_()) {
            if (property instanceof DirectionProperty direction) {
                Direction turned = rotation.m_55954_(state.m_61143_(direction));
                if (direction.m_6908_().contains(turned)) {
                    rotated = rotated.m_61124_(direction, turned);
                }
            }
        }
        return rotated;
    }

    /** The block tags this block is in; the host fills them (BlockState.m_204336_ reads them). */
    public Set<TagKey<Block>> tags() {
        return tags;
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.f_256975_.m_7981_(this) + "}";
    }
}
