// Stand-in for Minecraft's net.minecraft.world.level.biome.Biome (host API the mod calls; not the game's code).
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Plain: a biome carries nothing the mod reads; it is known by its registry key. */
public final class Biome {
    /** CODEC: a biome id to its holder in the current server's biome registry; an unknown id is an error. */
    public static final Codec<Holder<Biome>> f_47431_ = json -> {
        String text = Codec.STRING.decode(json);
        ResourceLocation id = ResourceLocation.m_135820_(text);
        if (id == null) {
            throw new IllegalStateException("Not a valid resource location: " + text);
        }
        return RegistryAccess.current().<Biome>m_175515_(Registries.f_256952_)
                .m_203636_(ResourceKey.m_135785_(Registries.f_256952_, id))
                .orElseThrow(() -> new IllegalStateException("Unknown registry key in " + Registries.f_256952_.m_135782_() + ": " + id));
    };

    public Biome() {
    }
}
