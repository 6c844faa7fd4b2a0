// Stand-in for Forge 47's NetworkEvent: only what Idle Chatter calls.
package net.minecraftforge.network;

public class NetworkEvent {
    /** Where a message arrived. */
    public static class Context {
    }
}
