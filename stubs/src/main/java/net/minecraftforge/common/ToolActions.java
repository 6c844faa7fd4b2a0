// Stand-in for Forge 47's ToolActions: only what Idle Chatter calls.
package net.minecraftforge.common;

public final class ToolActions {
    public static final ToolAction AXE_STRIP = new ToolAction("axe_strip");

    private ToolActions() {}
}
