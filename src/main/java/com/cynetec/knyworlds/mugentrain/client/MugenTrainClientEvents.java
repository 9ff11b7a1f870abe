/*
 * Client-only event hooks for the train scenery. On the mod bus they register the scenery renderer
 * as a reload listener and bind the train smoke particle type to its provider. On the game bus
 * they forward level-stage rendering to that same renderer singleton. At the end of each client
 * tick they let the renderer check the level, then may emit one chimney smoke particle in the
 * train dimension.
 */
package com.cynetec.knyworlds.mugentrain.client;

import com.cynetec.knyworlds.mugentrain.MugenTrainConfig;
import com.cynetec.knyworlds.mugentrain.MugenTrainRegistries;
import com.cynetec.knyworlds.mugentrain.MugenTrainSceneryConfig;
import com.cynetec.knyworlds.mugentrain.MugenTrainWorldEvents;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "kny_worlds", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class MugenTrainClientEvents {

    private MugenTrainClientEvents() {
    }

    @SubscribeEvent
    public static void registerReloadListener(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener(MugenTrainSceneryRenderer.instance());
    }

    @SubscribeEvent
    public static void registerParticleProviders(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(MugenTrainRegistries.TRAIN_SMOKE.get(), MugenTrainSmokeParticle.Provider::new);
    }

    @Mod.EventBusSubscriber(modid = "kny_worlds", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static final class ForgeEvents {

        private ForgeEvents() {
        }

        @SubscribeEvent
        public static void renderScenery(RenderLevelStageEvent event) {
            MugenTrainSceneryRenderer.instance().render(event);
        }

        @SubscribeEvent
        public static void spawnChimneySmoke(TickEvent.ClientTickEvent event) {
            // Only the END phase goes on, so each client tick gives one chance at a puff rather
            // than two.
            if (event.phase != TickEvent.Phase.END) {
                return;
            }

            // This runs before every early return below, so the renderer sees every tick even with
            // no level, smoke disabled or another dimension.
            MugenTrainSceneryRenderer.instance().checkLevel();

            Minecraft minecraft = Minecraft.m_91087_();
            ClientLevel level = minecraft.f_91073_;
            if (level == null || minecraft.m_91104_() || !MugenTrainConfig.chimneySmokeEnabled) {
                return;
            }
            if (!level.m_46472_().m_135782_().equals(MugenTrainWorldEvents.DIMENSION_ID)) {
                return;
            }
            // A draw from the level's random generator must fall below chimneySmokeRate, so the
            // rate works as the per-tick chance of a single puff.
            if (level.f_46441_.m_188501_() >= MugenTrainConfig.chimneySmokeRate) {
                return;
            }

            // Chimney mouth position on the scenery train.
            double x = MugenTrainSceneryConfig.TRAIN_FRONT_X - 3.5D;
            double y = MugenTrainSceneryConfig.STRUCTURE_ORIGIN_Y + 8.0D;
            double z = MugenTrainSceneryConfig.STRUCTURE_ORIGIN_Z + 5.5D;

            // Skip when the camera is more than 128 blocks from the chimney.
            Vec3 camera = minecraft.f_91063_.m_109153_().m_90583_();
            if (camera.m_82531_(x, y, z) > 128.0D * 128.0D) {
                return;
            }

            // With draws in [0, 1), the puff starts within 0.1 of the mouth in x and z, drifts at
            // most 0.005 sideways per tick and rises at 0.06 to 0.09.
            level.m_7106_(MugenTrainRegistries.TRAIN_SMOKE.get(),
                    x + (level.f_46441_.m_188500_() - 0.5D) * 0.2D,
                    y,
                    z + (level.f_46441_.m_188500_() - 0.5D) * 0.2D,
                    (level.f_46441_.m_188500_() - 0.5D) * 0.01D,
                    0.06D + level.f_46441_.m_188500_() * 0.03D,
                    (level.f_46441_.m_188500_() - 0.5D) * 0.01D);
        }
    }
}
