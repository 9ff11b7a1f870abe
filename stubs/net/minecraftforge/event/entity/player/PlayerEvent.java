// Stand-in for Forge's net.minecraftforge.event.entity.player.PlayerEvent (host API the mod calls; not Forge's code).
package net.minecraftforge.event.entity.player;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.EntityEvent;

public class PlayerEvent extends EntityEvent {
    /**
     * Forge's PlayerEvent takes any Player, and its getEntity returns a Player; here only a
     * ServerPlayer is taken, returned as Entity.
     */
    public PlayerEvent(ServerPlayer player) {
        super(player);
    }

    public static class PlayerChangedDimensionEvent extends PlayerEvent {
        private final ResourceKey<Level> from;
        private final ResourceKey<Level> to;

        public PlayerChangedDimensionEvent(ServerPlayer player, ResourceKey<Level> from, ResourceKey<Level> to) {
            super(player);
            this.from = from;
            this.to = to;
        }

        public ResourceKey<Level> getFrom() {
            return from;
        }

        public ResourceKey<Level> getTo() {
            return to;
        }
    }
}
