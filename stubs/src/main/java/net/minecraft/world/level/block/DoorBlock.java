// Stand-in for Minecraft 1.20.1's DoorBlock: only what Idle Chatter calls.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class DoorBlock extends Block {
    public static final BooleanProperty f_52727_ = new BooleanProperty("open");

    public DoorBlock() {
        super(Map.of(f_52727_, false));
    }
}
