// Stand-in for Minecraft's net.minecraft.tags.BlockTags (host API the mod calls; not the game's code).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/** Membership is filled by the host (Block.tags()). */
public final class BlockTags {
    /** LEAVES */
    public static final TagKey<Block> f_13035_ = create("leaves");
    /** LOGS */
    public static final TagKey<Block> f_13106_ = create("logs");

    private BlockTags() {
    }

    private static TagKey<Block> create(String path) {
        return TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", path));
    }
}
