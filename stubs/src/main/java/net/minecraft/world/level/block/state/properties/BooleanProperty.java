// Stand-in for Minecraft 1.20.1's BooleanProperty: only what Idle Chatter calls.
package net.minecraft.world.level.block.state.properties;

public class BooleanProperty extends Property<Boolean> {
    public BooleanProperty(String name) {
        super(name, Boolean.class);
    }
}
