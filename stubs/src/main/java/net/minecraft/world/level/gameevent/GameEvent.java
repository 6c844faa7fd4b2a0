// Stand-in for Minecraft 1.20.1's GameEvent: only what Idle Chatter calls.
package net.minecraft.world.level.gameevent;

public final class GameEvent {
    public static final GameEvent f_157792_ = new GameEvent();
}
