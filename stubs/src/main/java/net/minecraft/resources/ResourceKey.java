// Stand-in for Minecraft 1.20.1's ResourceKey: only what Idle Chatter calls.
package net.minecraft.resources;

/** A typed registry key, such as a dimension. */
public record ResourceKey<T>(ResourceLocation location) {
}
