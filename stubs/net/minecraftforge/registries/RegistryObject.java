// Stand-in for Forge's net.minecraftforge.registries.RegistryObject (host API the mod calls; not Forge's code).
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation name;
    private T value;

    RegistryObject(ResourceLocation name) {
        this.name = name;
    }

    /** Throws until the registration event has put the entry into its registry. */
    @Override
    public T get() {
        if (value == null) throw new NullPointerException("Registry Object not present: " + name);
        return value;
    }

    public ResourceLocation getId() {
        return name;
    }

    void clearReference() {
        value = null;
    }

    @SuppressWarnings("unchecked")
    void updateReference(Registry<?> registry) {
        value = (T) registry.m_7745_(name);
    }
}
