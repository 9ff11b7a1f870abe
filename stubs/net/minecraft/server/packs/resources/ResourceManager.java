// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceManager (host API the mod calls; not the game's code).
package net.minecraft.server.packs.resources;

/** The resource manager handed to reload listeners; the mod reads nothing through it. */
public interface ResourceManager {
}
