/*
 * Holds a server level's template manager, block lookup and seed in static volatile fields, so
 * code without a level at hand can read them. set must run before any read, because before it and
 * after clear the getters return null and 0. Each field is written separately, so a concurrent
 * reader can see a mix of old and new values while set runs.
 */
package com.cynetec.knyworlds.infinitycastle;

import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public final class InfinityCastleGenerationContext {
	private static volatile StructureTemplateManager templateManager;
	private static volatile HolderGetter<Block> blockLookup;
	private static volatile long worldSeed;

	private InfinityCastleGenerationContext() {
	}

	public static void set(ServerLevel level) {
		templateManager = level.m_215082_();
		blockLookup = level.m_9598_().m_255025_(Registries.f_256747_);
		worldSeed = level.m_7328_();
	}

	public static StructureTemplateManager templateManager() {
		return templateManager;
	}

	public static HolderGetter<Block> blockLookup() {
		return blockLookup;
	}

	public static long worldSeed() {
		return worldSeed;
	}

	public static void clear() {
		templateManager = null;
		blockLookup = null;
		worldSeed = 0;
	}
}
