// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.DirectionProperty (host API the mod calls; not the game's code).
package net.minecraft.world.level.block.state.properties;

import java.util.List;

import net.minecraft.core.Direction;

public class DirectionProperty extends EnumProperty<Direction> {
    protected DirectionProperty(String name, List<Direction> values) {
        super(name, Direction.class, values);
    }

    /** create: the listed directions, or all six when none are listed */
    public static DirectionProperty m_156005_(String name, Direction... values) {
        return new DirectionProperty(name, List.of(values.length == 0 ? Direction.values() : values));
    }
}
