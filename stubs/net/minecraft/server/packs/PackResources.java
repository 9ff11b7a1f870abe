// Stand-in for Minecraft's net.minecraft.server.packs.PackResources (host API; not the game's code).
package net.minecraft.server.packs;

import java.io.InputStream;

import javax.annotation.Nullable;

import net.minecraft.server.packs.resources.IoSupplier;

public interface PackResources extends AutoCloseable {
    /** getRootResource: a file at the pack's root, null when absent */
    @Nullable
    IoSupplier<InputStream> m_8017_(String... path);

    @Override
    void close();
}
