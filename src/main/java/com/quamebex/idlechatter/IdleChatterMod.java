/*
 * Forge entry point: the constructor registers the client config spec and hooks common setup to
 * queue speech network registration onto the main thread.
 */
package com.quamebex.idlechatter;

import com.quamebex.idlechatter.chatter.ChatterConfig;
import com.quamebex.idlechatter.chatter.network.SpeechNetwork;

import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(IdleChatterMod.MODID)
public class IdleChatterMod
{
    public static final String MODID = "idlechatter";

    public IdleChatterMod(FMLJavaModLoadingContext context)
    {
        // CLIENT type keeps these settings in each player's own client config file.
        context.registerConfig(ModConfig.Type.CLIENT, ChatterConfig.SPEC);

        // Network registration is queued during common setup.
        context.getModEventBus().addListener((FMLCommonSetupEvent event) -> event.enqueueWork(SpeechNetwork::register));
    }
}
