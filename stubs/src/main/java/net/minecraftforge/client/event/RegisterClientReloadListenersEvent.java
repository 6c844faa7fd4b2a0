// Stand-in for Forge 47's RegisterClientReloadListenersEvent: only what Idle Chatter calls.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraftforge.eventbus.api.Event;

/** Collects the client's resource-pack reload listeners. */
public class RegisterClientReloadListenersEvent extends Event {
    public final List<SimpleJsonResourceReloadListener> listeners = new ArrayList<>();

    public void registerReloadListener(SimpleJsonResourceReloadListener listener) {
        listeners.add(listener);
    }
}
