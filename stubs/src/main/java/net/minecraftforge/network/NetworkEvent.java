// Stand-in for Forge 47's NetworkEvent: only what Idle Chatter calls.
package net.minecraftforge.network;

public class NetworkEvent {
    /** Where a message arrived. */
    public static class Context {
        private final NetworkDirection direction;

        public Context(NetworkDirection direction) {
            this.direction = direction;
        }

        public NetworkDirection getDirection() {
            return direction;
        }
    }
}
