// Stand-in for Minecraft's net.minecraft.core.HolderGetter (host API the mod calls; not the game's code).
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

import java.util.Optional;

/** Looks registry entries up by key. */
@FunctionalInterface
public interface HolderGetter<T> {
    /** get(ResourceKey) */
    Optional<Holder.Reference<T>> m_254902_(ResourceKey<T> key);
}
