// Stand-in for Minecraft 1.20.1's ClientLevel: only what Idle Chatter calls.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    /** The client's copy of {@code server}: same blocks; time and weather come with {@link #syncFrom}. */
    public ClientLevel(Level server, long seed) {
        super(true, seed, server);
    }

    public void syncFrom(Level server) {
        gameTime = server.gameTime;
        dayTime = server.dayTime;
        raining = server.raining;
        thundering = server.thundering;
        biome = server.biome;
    }
}
