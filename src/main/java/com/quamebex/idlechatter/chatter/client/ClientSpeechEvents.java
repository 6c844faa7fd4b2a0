/*
 * Connects Forge client events to the speech system. A mod-bus hook registers a JSON reload
 * listener that feeds dialogue resources into DialogueRegistry.DATA. Game-bus hooks tick
 * SpeechManager once per client tick, reset it and the synced dialogue data on logout, report a
 * client-side item use as FIREWORK_USED, and draw a bubble after a living entity is rendered.
 * SpeechManager.get() is the shared state that all of these handlers reach.
 */
package com.quamebex.idlechatter.chatter.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.quamebex.idlechatter.IdleChatterMod;
import com.quamebex.idlechatter.chatter.DialogueCondition;
import com.quamebex.idlechatter.chatter.dialogue.DialogueRegistry;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client event wiring: reload listener registration, ticking, firework detection and render dispatch.
 */
public final class ClientSpeechEvents {
    private ClientSpeechEvents() {}

    /**
     * Registers the client-side dialogue reload listener.
     */
    @Mod.EventBusSubscriber(modid = IdleChatterMod.MODID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class ModEvents {
        /**
         * Registered on the mod bus, and only on the client dist.
         */
        @SubscribeEvent
        public static void onRegisterReloadListeners(final RegisterClientReloadListenersEvent event) {
            event.registerReloadListener(new DialogueReloadListener());
        }
    }

    @Mod.EventBusSubscriber(modid = IdleChatterMod.MODID, bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static final class GameEvents {
        @SubscribeEvent
        public static void onClientTick(final TickEvent.ClientTickEvent event) {
            // Ticking only in the END phase advances bubbles once per client tick instead of
            // twice.
            if(event.phase == TickEvent.Phase.END)
                SpeechManager.get().tick(Minecraft.m_91087_());
        }

        @SubscribeEvent
        public static void onLogout(final ClientPlayerNetworkEvent.LoggingOut event) {
            // Clearing the manager drops active bubbles. Only the synced data files are reset,
            // while resource files set by the reload listener stay in place.
            SpeechManager.get().clear();
            // Drop synced dialogue data so it does not carry over into the next world
            DialogueRegistry.DATA.setDataFiles(Map.of());
        }

        @SubscribeEvent
        public static void onRightClickItem(final PlayerInteractEvent.RightClickItem event) {
            checkFirework(event);
        }

        @SubscribeEvent
        public static void onRightClickBlock(final PlayerInteractEvent.RightClickBlock event) {
            checkFirework(event);
        }

        /**
         * Both right-click handlers share this test. The event must fire on the client side, for
         * the local player, with a stack matching Items.f_42688_. The condition is then reported
         * at the player's m_20183_ position.
         */
        private static void checkFirework(final PlayerInteractEvent event) {
            Player player = Minecraft.m_91087_().f_91074_;
            if(event.getSide().isClient()
                    && event.getEntity() == player
                    && event.getItemStack().m_150930_(Items.f_42688_))
            {
                SpeechManager.get().onClientEvent(DialogueCondition.FIREWORK_USED, player, player.m_20183_());
            }
        }

        @SubscribeEvent
        public static void onRenderLiving(final RenderLivingEvent.Post<?, ?> event) {
            SpeechManager manager = SpeechManager.get();
            // Returning early when nothing is active avoids a bubble lookup for every rendered
            // entity.
            if(!manager.hasActive()) return;
            // Bubbles are keyed by the entity's numeric id, and an entity with no bubble renders
            // nothing extra.
            SpeechBubble bubble = manager.bubbleFor(event.getEntity().m_19879_());
            if(bubble != null)
                SpeechRenderer.render(event.getEntity(), bubble, event.getPartialTick(),
                    event.getPoseStack(), event.getMultiBufferSource());
        }
    }

    private static final class DialogueReloadListener extends SimpleJsonResourceReloadListener {
        /**
         * Lenient Gson accepts JSON that strict parsing would reject; the listener scans the
         * "dialogue" directory.
         */
        private static final Gson GSON = new GsonBuilder().setLenient().create();

        DialogueReloadListener() {
            super(GSON, "dialogue");
        }

        protected void apply(final Map<ResourceLocation, JsonElement> files, final ResourceManager resourceManager,
                             final ProfilerFiller profiler) {
            DialogueRegistry.DATA.setResourceFiles(files);
        }

        /**
         * m_5787_ is the overridden hook and only forwards to apply, which passes the complete map
         * of parsed files to DialogueRegistry.DATA.
         */
        @Override
        protected void m_5787_(final Map<ResourceLocation, JsonElement> files, final ResourceManager resourceManager,
                               final ProfilerFiller profiler) {
            apply(files, resourceManager, profiler);
        }
    }
}
