// Stand-in for Minecraft 1.20.1's Connection: only what Idle Chatter calls.
package net.minecraft.network;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/** A player's connection: the channels the client on the other end announced when it joined. */
public class Connection {
    public final Set<ResourceLocation> channels = new HashSet<>();
}
