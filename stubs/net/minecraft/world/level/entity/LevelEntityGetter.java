// Stand-in for Minecraft's net.minecraft.world.level.entity.LevelEntityGetter (host API the mod calls; not the game's code).
package net.minecraft.world.level.entity;

public interface LevelEntityGetter<T> {
    Iterable<T> m_142273_();
}
