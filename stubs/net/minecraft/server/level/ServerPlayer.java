// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer (host API the mod calls; not the game's code).
package net.minecraft.server.level;

import net.minecraft.world.entity.Entity;

public class ServerPlayer extends Entity {
    private boolean sleeping;

    public ServerPlayer(ServerLevel level) {
        super("minecraft:player", level);
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    public boolean m_242612_() {
        return sleeping;
    }

    public void m_6915_() {
        sleeping = false;
    }

    /** kill: a lethal hurt; the dead player stays in the level (the game's respawn is not part of the stand-in). */
    public void m_6074_() {
        m_6469_(m_284548_().m_269111_().m_269341_(), Float.MAX_VALUE);
    }

    /** Host helper: the player lies down in a bed. */
    public void startSleeping() {
        sleeping = true;
    }
}
