/*
 * Registers an InfinityCastleDimensionEffects instance on the client mod bus under the id
 * kny_worlds:infinity_castle, during RegisterDimensionSpecialEffectsEvent.
 */
package com.cynetec.knyworlds.infinitycastle.client;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "kny_worlds", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class InfinityCastleClientEvents {
	/**
	 * Same namespace and path as DIMENSION_ID in InfinityCastleWorldEvents.
	 */
	private static final ResourceLocation DIMENSION_EFFECTS_ID = ResourceLocation.fromNamespaceAndPath(
			"kny_worlds",
			"infinity_castle");

	private InfinityCastleClientEvents() {
	}

	@SubscribeEvent
	public static void registerDimensionEffects(RegisterDimensionSpecialEffectsEvent event) {
		event.register(DIMENSION_EFFECTS_ID, new InfinityCastleDimensionEffects());
	}
}
