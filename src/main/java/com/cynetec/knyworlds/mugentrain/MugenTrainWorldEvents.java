/*
 * Forge event handlers that enforce the train dimension's rules, each acting only when the level
 * or destination is DIMENSION_ID. Loading the level sets its spawn and time from the config, and a
 * player arriving there is moved to the fixed spawn position with its rotation kept. At the end of
 * each server tick the time is pinned and every entity is checked: one past either X limit is
 * removed or, if a player, killed, while one below train height is shifted back by the train
 * speed, damaged, and bounced if below MIN_Y. Natural, patrol and event spawns are cancelled.
 */
package com.cynetec.knyworlds.mugentrain;

import com.google.common.collect.Lists;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "kny_worlds")
public final class MugenTrainWorldEvents {
    public static final ResourceLocation DIMENSION_ID =
        ResourceLocation.fromNamespaceAndPath("kny_worlds", "mugen_train");

    private MugenTrainWorldEvents() {
    }

    @SubscribeEvent
    public static void onLevelLoad(LevelEvent.Load event) {
        // Client levels and other dimensions are ignored.
        if (!(event.getLevel() instanceof ServerLevel level) || !isMugenTrain(level)) {
            return;
        }
        level.m_8733_(MugenTrainSceneryConfig.SPAWN_BLOCK, 0.0F);
        level.m_8615_(MugenTrainSceneryConfig.FIXED_TIME);
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Only server players whose destination is this dimension are moved.
        if (!event.getTo().m_135782_().equals(DIMENSION_ID)
            || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        ServerLevel level = player.m_284548_();
        player.m_264318_(
            level,
            MugenTrainSceneryConfig.SPAWN_POSITION.f_82479_,
            MugenTrainSceneryConfig.SPAWN_POSITION.f_82480_,
            MugenTrainSceneryConfig.SPAWN_POSITION.f_82481_,
            Set.of(),
            player.m_146908_(),
            player.m_146909_()
        );
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END
            || !(event.level instanceof ServerLevel level)
            || !isMugenTrain(level)) {
            return;
        }
        // Time is reset whenever it differs, so it stays fixed.
        if (level.m_46468_() != MugenTrainSceneryConfig.FIXED_TIME) {
            level.m_8615_(MugenTrainSceneryConfig.FIXED_TIME);
        }
        // Iterates over a copy because removing entities would change the live collection.
        for (Entity entity : Lists.newArrayList(level.m_142646_().m_142273_())) {
            // Skips entities already removed or now in another level.
            if (entity == null || entity.m_213877_() || entity.m_9236_() != level) {
                continue;
            }
            double x = entity.m_20185_();
            // Anything beyond either X limit is removed outright (a player killed).
            if (x > MugenTrainSceneryConfig.KILL_MAX_X || x < MugenTrainSceneryConfig.KILL_MIN_X) {
                removePastLimit(entity);
                continue;
            }
            // Entities off the train are swept backwards and damaged each tick.
            if (entity.m_20186_() < MugenTrainSceneryConfig.TRAIN_MIN_Y) {
                double targetX = x - MugenTrainSceneryConfig.TRAIN_SPEED_BLOCKS_PER_TICK;
                // Checked after the backward shift, so an entity that would cross a limit is
                // removed (a player killed) instead of moved.
                if (targetX > MugenTrainSceneryConfig.KILL_MAX_X || targetX < MugenTrainSceneryConfig.KILL_MIN_X) {
                    removePastLimit(entity);
                    continue;
                }
                // Measured before the clamp below lifts the entity to MIN_Y.
                boolean below = entity.m_20186_() < MugenTrainSceneryConfig.MIN_Y;
                entity.m_6034_(targetX, Math.max(entity.m_20186_(), MugenTrainSceneryConfig.MIN_Y), entity.m_20189_());
                Vec3 velocity = entity.m_20184_();
                // X velocity is zeroed so only the per-tick shift carries the entity backwards.
                entity.m_20334_(0.0D, velocity.f_82480_, velocity.f_82481_);
                // 4 damage every tick while off the train.
                entity.m_6469_(level.m_269111_().m_269341_(), 4.0F);
                // The bounce overrides the zeroed velocity set just above.
                if (below) {
                    entity.m_20334_(
                        -MugenTrainSceneryConfig.BOUNCE_BACK_VELOCITY,
                        MugenTrainSceneryConfig.BOUNCE_UP_VELOCITY,
                        velocity.f_82481_
                    );
                }
            }
        }
    }

    @SubscribeEvent
    public static void onFinalizeSpawn(MobSpawnEvent.FinalizeSpawn event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !isMugenTrain(level)) {
            return;
        }
        MobSpawnType spawnType = event.getSpawnType();
        // Other spawn types, such as spawners or commands, proceed.
        if (spawnType == MobSpawnType.NATURAL
            || spawnType == MobSpawnType.PATROL
            || spawnType == MobSpawnType.EVENT) {
            event.setSpawnCancelled(true);
        }
    }

    // Removes an entity past an X limit; a player is killed instead, so it dies and respawns as usual.
    private static void removePastLimit(Entity entity) {
        if (entity instanceof ServerPlayer player) {
            player.m_6074_();
        } else {
            entity.m_142687_(Entity.RemovalReason.KILLED);
        }
    }

    /**
     * Compares the level's dimension key location with DIMENSION_ID.
     */
    private static boolean isMugenTrain(ServerLevel level) {
        return level.m_46472_().m_135782_().equals(DIMENSION_ID);
    }
}
