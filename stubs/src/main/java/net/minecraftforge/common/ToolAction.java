// Stand-in for Forge 47's ToolAction: only what Idle Chatter calls.
package net.minecraftforge.common;

public record ToolAction(String name) {
}
