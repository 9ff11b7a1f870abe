// Stand-in for Minecraft's net.minecraft.server.packs.repository.RepositorySource (host API the mod calls; not the game's code).
package net.minecraft.server.packs.repository;

import java.util.function.Consumer;

@FunctionalInterface
public interface RepositorySource {
    /** loadPacks */
    void m_7686_(Consumer<Pack> packs);
}
