// Stand-in for Minecraft 1.20.1's RandomSource: only what Idle Chatter calls.
package net.minecraft.util;

import java.util.Random;

/** Seeded randomness over {@link java.util.Random}. */
public final class RandomSource {
    private final Random random;

    private RandomSource(long seed) {
        this.random = new Random(seed);
    }

    public static RandomSource create(long seed) {
        return new RandomSource(seed);
    }

    public int m_188503_(int bound) {
        return random.nextInt(bound);
    }

    public long m_188505_() {
        return random.nextLong();
    }

    public double m_188500_() {
        return random.nextDouble();
    }
}
