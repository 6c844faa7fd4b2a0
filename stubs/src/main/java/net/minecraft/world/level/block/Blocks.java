// Stand-in for Minecraft 1.20.1's Blocks: only what Idle Chatter calls.
package net.minecraft.world.level.block;

/**
 * Eight blocks only, where Minecraft's Blocks registers hundreds.
 */
public final class Blocks {
    public static final Block AIR = new Block();
    public static final Block STONE = new Block();
    public static final Block CHEST = new Block();
    public static final Block OAK_DOOR = new DoorBlock();
    public static final Block f_50166_ = new DoorBlock();
    public static final Block BELL = new BellBlock();
    public static final Block WHITE_BED = new BedBlock();
    public static final Block FIRE = new BaseFireBlock();

    private Blocks() {}
}
