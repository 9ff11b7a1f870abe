// Stand-in for Forge's net.minecraftforge.event.entity.living.MobSpawnEvent (host API the mod calls; not Forge's code).
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.event.entity.EntityEvent;

public class MobSpawnEvent extends EntityEvent {
    private final LevelAccessor level;

    public MobSpawnEvent(Entity mob, LevelAccessor level) {
        super(mob);
        this.level = level;
    }

    public LevelAccessor getLevel() {
        return level;
    }

    /** Posted before a mob joins the level; a cancelled spawn does not happen. */
    public static class FinalizeSpawn extends MobSpawnEvent {
        private final MobSpawnType spawnType;
        private boolean spawnCancelled;

        public FinalizeSpawn(Entity mob, LevelAccessor level, MobSpawnType spawnType) {
            super(mob, level);
            this.spawnType = spawnType;
        }

        public MobSpawnType getSpawnType() {
            return spawnType;
        }

        public void setSpawnCancelled(boolean cancel) {
            spawnCancelled = cancel;
        }

        public boolean isSpawnCancelled() {
            return spawnCancelled;
        }
    }
}
