// Stand-in for Minecraft's net.minecraft.world.level.block.state.StateDefinition (host API the mod calls; not the game's code).
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import javax.annotation.Nullable;

import net.minecraft.world.level.block.state.properties.Property;

/** Every combination of the owner's property values, one shared state object each. */
public final class StateDefinition<O, S> {
    private final Map<String, Property<?>> properties = new LinkedHashMap<>();
    private final Map<Map<Property<?>, Comparable<?>>, S> states = new HashMap<>();
    private final List<S> stateList = new ArrayList<>();

    /**
     * The game builds this through its Builder, which also rejects badly formed property names and
     * properties with fewer than two values; here only a repeated name throws, and a valueless
     * property leaves no states, so m_61090_ then fails.
     */
    public StateDefinition(O owner, Property<?>[] declared, BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
        List<Property<?>> sorted = new ArrayList<>(List.of(declared));
        sorted.sort(Comparator.comparing(Property::m_61708_));
        List<Map<Property<?>, Comparable<?>>> combos = List.of(Map.of());
        for (Property<?> property : sorted) {
            if (properties.put(property.m_61708_(), property) != null) {
                throw new IllegalArgumentException(owner + " has property " + property.m_61708_() + " twice");
            }
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> combo : combos) {
                for (Comparable<?> value : property.m_6908_()) {
                    Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>(combo);
                    values.put(property, value);
                    next.add(values);
                }
            }
            combos = next;
        }
        for (Map<Property<?>, Comparable<?>> combo : combos) {
            Map<Property<?>, Comparable<?>> values = Collections.unmodifiableMap(combo);
            S state = factory.apply(owner, values);
            states.put(values, state);
            stateList.add(state);
        }
    }

    /** any: the first combination (each property's first value) */
    public S m_61090_() {
        return stateList.get(0);
    }

    /** getProperty: null when the owner has no property of that name */
    @Nullable
    public Property<?> m_61081_(String name) {
        return properties.get(name);
    }

    S state(Map<Property<?>, Comparable<?>> values) {
        return states.get(values);
    }
}
