/*
 * Keeps the server's infinity_castle dimension acting as a vertical loop. On load the level is
 * handed to InfinityCastleGenerationContext, given FIXED_DAY_TIME and has game rule f_46140_
 * turned off. On unload that context and the chunk generator's pending bridge work are cleared.
 * Each end-of-tick pass re-applies the fixed time and moves any entity that crosses a height
 * threshold by WRAP_OFFSET to the other end, tracking heights in the entity's persistent data.
 * Block changes in the bottom and top 48-block bands are copied into the opposite band, and a
 * thread-local flag keeps the copy's own block updates from being copied back.
 */
package com.cynetec.knyworlds.infinitycastle;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "kny_worlds")
public final class InfinityCastleWorldEvents {
	/**
	 * Every handler compares the level or dimension key with this one, and events from any other
	 * dimension return at once.
	 */
	public static final ResourceLocation DIMENSION_ID = ResourceLocation.fromNamespaceAndPath(
			"kny_worlds",
			"infinity_castle");

	/**
	 * Passed to level.m_8615_ on load and again on every end tick, so this value is re-applied
	 * continuously rather than set once.
	 */
	private static final long FIXED_DAY_TIME = 6_000L;
	/**
	 * Keys in the entity's persistent data: the height seen on the previous tick and the game time
	 * of the last wrap. Both are removed when a player enters or leaves the dimension.
	 */
	private static final String LAST_Y_KEY = "InfinityCastleLastY";
	private static final String LAST_WRAP_TICK_KEY = "InfinityCastleLastWrapTick";
	/**
	 * WRAP_OFFSET equals UPPER_THRESHOLD minus LOWER_THRESHOLD (456 - 24 = 432), so an entity
	 * crossing one threshold lands just inside the other and does not cross back. WRAP_HEIGHT
	 * limits mirrored blocks to y 0..479.
	 */
	private static final int WRAP_HEIGHT = 480;
	private static final int WRAP_OFFSET = 432;
	private static final double LOWER_THRESHOLD = 24.0D;
	private static final double UPPER_THRESHOLD = 456.0D;
	// Prevents re-entrant mirroring from block events fired by the mirroring itself.
	private static final ThreadLocal<Boolean> MIRRORING = ThreadLocal.withInitial(() -> false);

	private InfinityCastleWorldEvents() {
	}

	@SubscribeEvent
	public static void onLevelLoad(LevelEvent.Load event) {
		if (!(event.getLevel() instanceof ServerLevel level) || !level.m_46472_().m_135782_().equals(DIMENSION_ID)) {
			return;
		}

		// Shares the loaded level with InfinityCastleGenerationContext until onLevelUnload clears
		// it.
		InfinityCastleGenerationContext.set(level);
		level.m_8615_(FIXED_DAY_TIME);
		// Turns game rule f_46140_ off in this level's rules.
		level.m_46469_().m_46170_(GameRules.f_46140_).m_46246_(false, level.m_7654_());
	}

	@SubscribeEvent
	public static void onLevelUnload(LevelEvent.Unload event) {
		if (!(event.getLevel() instanceof ServerLevel level) || !level.m_46472_().m_135782_().equals(DIMENSION_ID)) {
			return;
		}

		// Drops the shared level and any queued bridge work, so neither outlives the level.
		InfinityCastleGenerationContext.clear();
		InfinityCastleChunkGenerator.clearPendingBridgeWork();
	}

	@SubscribeEvent
	public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
		// Handles moves into or out of the castle; a move between two other dimensions returns
		// here.
		if (!event.getFrom().m_135782_().equals(DIMENSION_ID) && !event.getTo().m_135782_().equals(DIMENSION_ID)) {
			return;
		}

		if (event.getEntity() instanceof ServerPlayer player) {
			if (player.m_242612_()) {
				player.m_6915_();
			}

			// A height kept from an earlier visit would be compared with the arrival height and
			// could look like a threshold crossing on the first tick, so both keys are cleared.
			CompoundTag data = player.getPersistentData();
			data.m_128473_(LAST_Y_KEY);
			data.m_128473_(LAST_WRAP_TICK_KEY);
		}
	}

	@SubscribeEvent
	public static void onLevelTick(TickEvent.LevelTickEvent event) {
		// Only the END phase of the castle's server level is processed.
		if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)
				|| !level.m_46472_().m_135782_().equals(DIMENSION_ID)) {
			return;
		}

		level.m_8615_(FIXED_DAY_TIME);
		long gameTime = level.m_46467_();

		// Entities for which m_213877_ or m_20159_ is true are skipped and keep their stored
		// height unchanged.
		for (Entity entity : level.m_142646_().m_142273_()) {
			if (entity.m_213877_() || entity.m_20159_()) {
				continue;
			}

			CompoundTag data = entity.getPersistentData();
			double currentY = entity.m_20186_();
			// An entity seen for the first time only records its height. A wrap needs a previous
			// height on the inner side of a threshold, so an entity that first appears below 24 is
			// not moved.
			if (!data.m_128441_(LAST_Y_KEY)) {
				data.m_128347_(LAST_Y_KEY, currentY);
				continue;
			}

			double lastY = data.m_128459_(LAST_Y_KEY);
			long lastWrapTick = data.m_128441_(LAST_WRAP_TICK_KEY) ? data.m_128454_(LAST_WRAP_TICK_KEY) : Long.MIN_VALUE;
			// If the entity was already wrapped at this game time, only its height is refreshed,
			// so the jump is not read as a new crossing.
			if (lastWrapTick == gameTime) {
				data.m_128347_(LAST_Y_KEY, currentY);
				continue;
			}

			// Entities crossing a threshold are moved to the matching height on the other side, keeping their motion.
			double targetY = Double.NaN;
			// Example: lastY 24.3 and currentY 23.8 give targetY 455.8, just under
			// UPPER_THRESHOLD. Rising from 455.9 to 456.3 gives 24.3, just above LOWER_THRESHOLD.
			// Both checks need the previous height on the inner side, so an entity resting past a
			// threshold is moved once, not on every tick.
			if (currentY < LOWER_THRESHOLD && lastY >= LOWER_THRESHOLD) {
				targetY = currentY + WRAP_OFFSET;
			} else if (currentY > UPPER_THRESHOLD && lastY <= UPPER_THRESHOLD) {
				targetY = currentY - WRAP_OFFSET;
			}

			if (!Double.isNaN(targetY)) {
				Vec3 velocity = entity.m_20184_();
				float yRot = entity.m_146908_();
				float xRot = entity.m_146909_();
				entity.m_264318_(level, entity.m_20185_(), targetY, entity.m_20189_(), Set.of(), yRot, xRot);
				entity.m_20256_(velocity);
				// Recording the wrap tick lets the check above skip any further wrap at this same
				// game time.
				data.m_128356_(LAST_WRAP_TICK_KEY, gameTime);
			}

			// The height is read again after any move, so the next tick compares against the
			// post-wrap position.
			data.m_128347_(LAST_Y_KEY, entity.m_20186_());
		}
	}

	@SubscribeEvent
	public static void onNeighborNotify(BlockEvent.NeighborNotifyEvent event) {
		// Neighbour updates, placements, breaks and fluid placements all pass their position to
		// mirrorBandBlock, and the band check there decides whether anything is copied.
		if (!(event.getLevel() instanceof ServerLevel level) || !isInfinityCastle(level) || MIRRORING.get()) {
			return;
		}

		mirrorBandBlock(level, event.getPos());
	}

	@SubscribeEvent
	public static void onBlockPlaced(BlockEvent.EntityPlaceEvent event) {
		if (!(event.getLevel() instanceof ServerLevel level) || !isInfinityCastle(level) || MIRRORING.get()) {
			return;
		}

		mirrorBandBlock(level, event.getPos());
	}

	@SubscribeEvent
	public static void onBlockBroken(BlockEvent.BreakEvent event) {
		if (!(event.getLevel() instanceof ServerLevel level) || !isInfinityCastle(level) || MIRRORING.get()) {
			return;
		}

		mirrorBandBlock(level, event.getPos());
	}

	@SubscribeEvent
	public static void onFluidPlaced(BlockEvent.FluidPlaceBlockEvent event) {
		if (!(event.getLevel() instanceof ServerLevel level) || !isInfinityCastle(level) || MIRRORING.get()) {
			return;
		}

		mirrorBandBlock(level, event.getPos());
	}

	private static boolean isInfinityCastle(ServerLevel level) {
		return level.m_46472_().m_135782_().equals(DIMENSION_ID);
	}

	// Blocks in the bottom and top bands are copied to their counterpart WRAP_OFFSET blocks away.
	private static void mirrorBandBlock(ServerLevel level, BlockPos sourcePos) {
		int y = sourcePos.m_123342_();
		// Bands: y 0..47 maps up to 432..479 and y 432..479 maps down to 0..47. Rows 48..431 and
		// anything outside 0..479 are left alone. Example: y 10 becomes 442, and y 440 becomes 8.
		if (y < 0 || y >= WRAP_HEIGHT) {
			return;
		}

		int targetY;
		if (y < 48) {
			targetY = y + WRAP_OFFSET;
		} else if (y < WRAP_OFFSET) {
			return;
		} else {
			targetY = y - WRAP_OFFSET;
		}

		BlockPos targetPos = new BlockPos(sourcePos.m_123341_(), targetY, sourcePos.m_123343_());
		if (targetPos.equals(sourcePos)) {
			return;
		}

		// The flag is cleared in finally, so an exception while copying cannot leave mirroring
		// switched off on this thread.
		MIRRORING.set(true);
		try {
			mirrorStateAndBlockEntity(level, sourcePos, targetPos);
		} finally {
			MIRRORING.set(false);
		}
	}

	private static void mirrorStateAndBlockEntity(ServerLevel level, BlockPos sourcePos, BlockPos targetPos) {
		BlockState sourceState = level.m_8055_(sourcePos);
		BlockState targetState = level.m_8055_(targetPos);
		// The target is rewritten only when its state differs, so a matching block causes no
		// update.
		if (sourceState != targetState) {
			level.m_7731_(targetPos, sourceState, 3);
		}

		BlockEntity sourceEntity = level.m_7702_(sourcePos);
		// Block-entity data is copied only when both positions already hold a block entity.
		if (sourceEntity == null) {
			return;
		}

		BlockEntity targetEntity = level.m_7702_(targetPos);
		if (targetEntity == null) {
			return;
		}

		// The saved tag's x, y and z are overwritten with the target's coordinates, so loading it
		// does not carry the source position.
		CompoundTag data = sourceEntity.m_187480_();
		data.m_128405_("x", targetPos.m_123341_());
		data.m_128405_("y", targetPos.m_123342_());
		data.m_128405_("z", targetPos.m_123343_());
		// Items stay with the block that holds them: the target keeps its own, so none are duplicated.
		data.m_128365_("Items", targetEntity.m_187480_().m_128437_("Items", 10));
		targetEntity.m_142466_(data);
		targetEntity.m_6596_();
	}
}
