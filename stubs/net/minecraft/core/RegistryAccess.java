// Stand-in for Minecraft's net.minecraft.core.RegistryAccess (host API the mod calls; not the game's code).
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;

/** The registries of a running server by key: the built-in ones plus those the host loads from data (biomes). */
public class RegistryAccess {
    private static RegistryAccess current = new RegistryAccess(new Registry<>(Registries.f_256952_));

    private final Map<ResourceKey<?>, Registry<?>> registries = new LinkedHashMap<>();

    /** The built-in registries plus the given (data) ones. */
    public RegistryAccess(Registry<?>... dataRegistries) {
        for (Registry<?> r : new Registry<?>[] {BuiltInRegistries.f_256975_, BuiltInRegistries.f_257034_,
                BuiltInRegistries.f_256763_, BuiltInRegistries.f_256914_}) {
            registries.put(r.m_123023_(), r);
        }
        for (Registry<?> r : dataRegistries) {
            registries.put(r.m_123023_(), r);
        }
    }

    /** Stand-in helper: the registries of the server the host runs; codecs decoding data (Biome.f_47431_) resolve ids here. */
    public static RegistryAccess current() {
        return current;
    }

    /** Stand-in helper: set by the host when it starts a server. */
    public static void setCurrent(RegistryAccess access) {
        current = access;
    }

    /** registry */
    @SuppressWarnings("unchecked")
    public <E> Optional<Registry<E>> m_6632_(ResourceKey<? extends Registry<? extends E>> key) {
        return Optional.ofNullable((Registry<E>) registries.get(key));
    }

    /** registryOrThrow */
    public <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>m_6632_(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    /** lookupOrThrow */
    public <T> HolderGetter<T> m_255025_(ResourceKey<? extends Registry<? extends T>> key) {
        return this.<T>m_175515_(key);
    }
}
