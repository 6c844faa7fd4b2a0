// Stand-in for Minecraft 1.20.1's ProfilerFiller: only what Idle Chatter calls.
package net.minecraft.util.profiling;

/** Profiling hooks; the stand-in host profiles nothing. */
public interface ProfilerFiller {
}
