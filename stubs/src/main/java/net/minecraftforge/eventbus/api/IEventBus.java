// Stand-in for Forge 47's IEventBus: only what Idle Chatter calls.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** Registers the static {@link SubscribeEvent} methods of a class. */
    void register(Object target);

    <T extends Event> void addListener(Consumer<T> listener);

    boolean post(Event event);
}
