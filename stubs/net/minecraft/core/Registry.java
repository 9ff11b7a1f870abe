// Stand-in for Minecraft's net.minecraft.core.Registry (host registry; not the game's code).
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Entries by id, in registration order, each held as a Holder.Reference; it answers as its own HolderGetter. */
public class Registry<T> implements HolderGetter<T>, Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /** register: adds value under id. The same id again (the example host loading the mod again in one JVM) replaces the entry. */
    public static <V, T extends V> T m_122965_(Registry<V> registry, ResourceLocation id, T value) {
        Holder.Reference<V> holder = new Holder.Reference<>(ResourceKey.m_135785_(registry.key, id), value);
        Holder.Reference<V> old = registry.byId.put(id, holder);
        if (old != null) registry.byValue.remove(old.m_203334_());
        registry.byValue.put(value, holder);
        return value;
    }

    /** key */
    public ResourceKey<? extends Registry<T>> m_123023_() {
        return key;
    }

    /** get: null for an unknown id */
    @Nullable
    public T m_7745_(@Nullable ResourceLocation id) {
        Holder.Reference<T> holder = id == null ? null : byId.get(id);
        return holder == null ? null : holder.m_203334_();
    }

    /** getOptional */
    public Optional<T> m_6612_(@Nullable ResourceLocation id) {
        return Optional.ofNullable(m_7745_(id));
    }

    /** getKey: the id of a registered value, null otherwise */
    @Nullable
    public ResourceLocation m_7981_(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? null : holder.m_205785_().m_135782_();
    }

    /** keySet */
    public Set<ResourceLocation> m_6566_() {
        return java.util.Collections.unmodifiableSet(byId.keySet());
    }

    /** getHolder */
    public Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> key) {
        return m_254902_(key);
    }

    @Override
    public Optional<Holder.Reference<T>> m_254902_(ResourceKey<T> key) {
        Holder.Reference<T> holder = byId.get(key.m_135782_());
        return holder != null && holder.m_205785_().equals(key) ? Optional.of(holder) : Optional.empty();
    }

    /** asLookup */
    public HolderGetter<T> m_255303_() {
        return this;
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().stream().map(Holder.Reference::m_203334_).iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key.m_135782_() + "]";
    }
}
