// Stand-in for Minecraft's net.minecraft.server.packs.PackType (host API the mod calls; not the game's code).
package net.minecraft.server.packs;

public enum PackType {
    CLIENT_RESOURCES,
    SERVER_DATA
}
