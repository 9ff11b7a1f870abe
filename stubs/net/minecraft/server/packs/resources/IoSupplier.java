// Stand-in for Minecraft's net.minecraft.server.packs.resources.IoSupplier (host API; not the game's code).
package net.minecraft.server.packs.resources;

import java.io.IOException;

@FunctionalInterface
public interface IoSupplier<T> {
    T m_247737_() throws IOException;
}
