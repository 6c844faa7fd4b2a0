// Stand-in for Minecraft 1.20.1's Biome: only what Idle Chatter calls.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;

public final class Biome {
    public enum Precipitation {
        NONE,
        RAIN,
        SNOW
    }

    private final Precipitation precipitation;

    public Biome(Precipitation precipitation) {
        this.precipitation = precipitation;
    }

    /**
     * The position is ignored here; Minecraft gives snow where the biome is cold enough at it.
     */
    public Precipitation m_264600_(BlockPos pos) {
        return precipitation;
    }
}
