// Stand-in for Forge 47's Event: only what Idle Chatter calls.
package net.minecraftforge.eventbus.api;

public class Event {
    public enum Result {
        DENY,
        DEFAULT,
        ALLOW
    }
}
