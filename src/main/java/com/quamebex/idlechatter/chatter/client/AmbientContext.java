/*
 * Answers, one condition at a time, whether a speaking entity meets an ambient condition, judged
 * against the world and the local player. test switches on the condition and reads the speaker's
 * level at the block holding its eye position. It hands the player-facing cases to canSee and
 * canNotice and the nearby-mob case to seesModdedMob. Conditions without a case here always yield
 * false.
 */
package com.quamebex.idlechatter.chatter.client;

import com.quamebex.idlechatter.chatter.ChatterConfig;
import com.quamebex.idlechatter.chatter.DialogueCondition;

import java.util.List;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Evaluates the ambient and contextual {@link DialogueCondition} predicates that come from continuously-observable
 * state: weather, time of day, light level, nearby entities, and the held/sneaking/look relationship with the player.
 */
final class AmbientContext
{
    /**
     * Ranges are in blocks. The held-item range serves both the weapon and the hoe cases, while
     * the notice range comes from ChatterConfig instead.
     */
    private static final double HELD_ITEM_RANGE = 12.0;
    private static final double SNEAK_RANGE = 10.0;
    private static final double MODDED_MOB_RANGE = 12.0;

    private AmbientContext() {}

    static boolean test(DialogueCondition condition, LivingEntity speaker, LocalPlayer player)
    {
        Level level = speaker.m_9236_();
        // Every weather and light case samples this one block at the speaker's eye position, not
        // at its feet.
        BlockPos head = BlockPos.m_274446_(speaker.m_146892_());
        return switch (condition)
        {
            case RANDOM -> true;
            // RAIN and THUNDER make the same two calls, with the second one negated for RAIN, so
            // at most one of the two holds at a time.
            case RAIN -> level.m_46758_(head) && !level.m_46470_();
            case THUNDER -> level.m_46470_() && level.m_46758_(head);
            // SNOW also requires the biome's precipitation at that block to be SNOW, so the same
            // weather fails here wherever the biome reports another precipitation type.
            case SNOW -> level.m_46471_() && level.m_45527_(head)
                    && level.m_204166_(head).m_203334_().m_264600_(head) == Biome.Precipitation.SNOW;
            case DAY -> level.m_46461_();
            case NIGHT -> level.m_46462_();
            // Both block and sky light must be exactly 0, so any light level of 1 or more on
            // either layer fails DARK.
            case DARK -> level.m_45517_(LightLayer.BLOCK, head) == 0
                    && level.m_45517_(LightLayer.SKY, head) == 0;
            case SEES_MODDED_MOB -> seesModdedMob(speaker);
            case PLAYER_WEAPON -> canSee(speaker, player, HELD_ITEM_RANGE)
                    && isWeapon(player.m_21205_());
            case PLAYER_HOE -> canSee(speaker, player, HELD_ITEM_RANGE)
                    && player.m_21205_().m_41720_() instanceof HoeItem;
            // The sneak flag is tested first, so the sight check runs only for a sneaking player.
            case PLAYER_SNEAKING -> player.m_6047_() && canSee(speaker, player, SNEAK_RANGE);
            case NOTICE_PLAYER -> canNotice(speaker, player);
            default -> false; // Conditions not derived from ambient state
        };
    }

    /** Whether the speaker can see the player within {@code range} blocks (used by held-item and sneak-aware checks). */
    static boolean canSee(LivingEntity speaker, Player player, double range)
    {
        // The comparison is against the squared range, so 10 blocks becomes 100, and the sight
        // call is made only for a player inside that range.
        return speaker.m_20280_(player) <= range * range && speaker.m_142582_(player);
    }

    /** Whether the speaker can see the player and the player is roughly in front of them (the "notice" test). */
    static boolean canNotice(LivingEntity speaker, Player player)
    {
        if (!canSee(speaker, player, ChatterConfig.noticeRange)) return false;
        Vec3 toPlayer = player.m_146892_().m_82546_(speaker.m_146892_());
        double distance = toPlayer.m_82553_();
        // Eyes closer than 0.001 count as noticed, which also keeps the division below from using
        // a near-zero distance.
        if (distance < 0.001) return true;
        // Dividing by distance makes the comparison with 0.2 depend on the direction to the player
        // rather than on how far away they are.
        return speaker.m_20252_(1.0F).m_82526_(toPlayer) / distance > 0.2;
    }

    private static boolean isWeapon(ItemStack stack)
    {
        Item item = stack.m_41720_();
        return item instanceof SwordItem || item instanceof AxeItem || item instanceof TridentItem
                || item instanceof ProjectileWeaponItem;
    }

    private static boolean seesModdedMob(LivingEntity speaker)
    {
        Level level = speaker.m_9236_();
        // Searches the speaker's bounding box grown by 12 blocks and keeps living non-player
        // entities other than the speaker. A kept entity must also have a type that, looked up in
        // BuiltInRegistries, is outside the "minecraft" namespace, and the speaker must be able to
        // see it. A single match is enough.
        AABB box = speaker.m_20191_().m_82400_(MODDED_MOB_RANGE);
        List<LivingEntity> nearby = level.m_6443_(LivingEntity.class, box,
                other -> other != speaker && !(other instanceof Player) && other.m_6084_()
                        && !BuiltInRegistries.f_256780_.m_7981_(other.m_6095_()).m_135827_().equals("minecraft")
                        && speaker.m_142582_(other));
        return !nearby.isEmpty();
    }
}
