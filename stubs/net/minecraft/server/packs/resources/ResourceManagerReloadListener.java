// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceManagerReloadListener (host API the mod calls; not the game's code).
package net.minecraft.server.packs.resources;

public interface ResourceManagerReloadListener {
    /** onResourceManagerReload */
    void m_6213_(ResourceManager resourceManager);
}
