/*
 * Runs at mod construction: it registers the Infinity Castle and Mugen Train deferred registries
 * on the mod event bus and sets up the Mugen Train config. It then puts the world-template
 * bootstrap on the Forge event bus so it receives server-start events.
 */
package com.cynetec.knyworlds;

import com.cynetec.knyworlds.infinitycastle.InfinityCastleRegistries;
import com.cynetec.knyworlds.mugentrain.MugenTrainConfig;
import com.cynetec.knyworlds.mugentrain.MugenTrainRegistries;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(KnyWorlds.MODID)
public class KnyWorlds {
    /**
     * MODID is also the namespace of the castle biome and skybox resource ids.
     */
    public static final String MODID = "kny_worlds";

    public KnyWorlds() {
        // Register the deferred registries
        InfinityCastleRegistries.register(FMLJavaModLoadingContext.get().getModEventBus());
        MugenTrainRegistries.register(FMLJavaModLoadingContext.get().getModEventBus());
        MugenTrainConfig.register();

        // Register event handlers
        MinecraftForge.EVENT_BUS.register(new WorldTemplateBootstrap());
    }
}
