// Stand-in for Forge's net.minecraftforge.eventbus.api.IEventBus (host API the mod calls; not Forge's code).
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** A Class registers its static @SubscribeEvent methods, any other object its instance ones. */
    void register(Object target);

    /** Listener for one event type (Forge resolves the type from the lambda; the stand-in takes it). */
    <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener);

    /** Returns true when the event ended canceled. */
    boolean post(Event event);
}
