// Stand-in for Minecraft's net.minecraft.world.level.LevelAccessor (host API the mod calls; not the game's code).
package net.minecraft.world.level;

public interface LevelAccessor extends LevelReader {
}
