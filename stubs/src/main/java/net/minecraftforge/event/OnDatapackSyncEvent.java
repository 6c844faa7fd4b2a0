// Stand-in for Forge 47's OnDatapackSyncEvent: only what Idle Chatter calls.
package net.minecraftforge.event;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

/** The server's data is about to be sent to these players: one who joined, or everyone after a reload. */
public class OnDatapackSyncEvent extends Event {
    private final List<ServerPlayer> players;

    public OnDatapackSyncEvent(List<ServerPlayer> players) {
        this.players = players;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }
}
