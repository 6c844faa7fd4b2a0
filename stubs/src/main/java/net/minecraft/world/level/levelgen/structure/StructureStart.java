// Stand-in for Minecraft 1.20.1's StructureStart: only what Idle Chatter calls.
package net.minecraft.world.level.levelgen.structure;

public record StructureStart(boolean valid) {
    public boolean m_73603_() {
        return valid;
    }
}
