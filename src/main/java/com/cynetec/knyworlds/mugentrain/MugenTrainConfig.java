/*
 * Declares the mod's common and client Forge config specs, copies their loaded values into static
 * fields, and turns disabled-dimension switches into a generated data pack. Forge loads the specs
 * that register() hands over and then fires the Loading and Reloading events. Both events go
 * through apply(), which picks a branch by comparing the event's spec with COMMON_SPEC or
 * CLIENT_SPEC, so each event updates only its own group. Common values go into
 * MugenTrainSceneryConfig's static fields and end with its recalculate(), while client values land
 * in this class's public fields. Separately, when server data packs are gathered,
 * addDimensionFilterPack reads the four dimension switches, writes a pack.mcmeta whose filter
 * blocks each disabled dimension file, and registers that directory as a pack.
 */
package com.cynetec.knyworlds.mugentrain;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.repository.RepositorySource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Listens on the mod event bus, where the config loading, reloading and pack-finder events handled
 * below are posted.
 */
@Mod.EventBusSubscriber(modid = "kny_worlds", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class MugenTrainConfig {
    /**
     * Built once in the static block; register() hands them to Forge, and apply() compares against
     * them by identity to tell which config an event carries.
     */
    public static final ForgeConfigSpec COMMON_SPEC;
    public static final ForgeConfigSpec CLIENT_SPEC;

    /**
     * Handles into COMMON_SPEC. apply() copies each one into the matching MugenTrainSceneryConfig
     * field; addDimensionFilterPack also reads the four dimension switches directly.
     */
    private static final ForgeConfigSpec.DoubleValue TRAIN_SPEED_VALUE;
    private static final ForgeConfigSpec.IntValue TREADMILL_LENGTH_VALUE;
    private static final ForgeConfigSpec.IntValue SCENERY_MIN_X_VALUE;
    private static final ForgeConfigSpec.IntValue SCENERY_MAX_X_VALUE;
    private static final ForgeConfigSpec.IntValue SCENERY_MIN_Y_VALUE;
    private static final ForgeConfigSpec.IntValue SCENERY_MAX_Y_VALUE;
    private static final ForgeConfigSpec.IntValue SCENERY_MIN_Z_VALUE;
    private static final ForgeConfigSpec.IntValue SCENERY_MAX_Z_VALUE;
    private static final ForgeConfigSpec.IntValue TRAIN_FRONT_X_VALUE;
    private static final ForgeConfigSpec.IntValue STRUCTURE_PIECE_COUNT_VALUE;
    private static final ForgeConfigSpec.IntValue STRUCTURE_PIECE_WIDTH_VALUE;
    private static final ForgeConfigSpec.IntValue STRUCTURE_ORIGIN_Y_VALUE;
    private static final ForgeConfigSpec.IntValue STRUCTURE_ORIGIN_Z_VALUE;
    private static final ForgeConfigSpec.DoubleValue SPAWN_X_VALUE;
    private static final ForgeConfigSpec.DoubleValue SPAWN_Y_VALUE;
    private static final ForgeConfigSpec.DoubleValue SPAWN_Z_VALUE;
    private static final ForgeConfigSpec.LongValue FIXED_TIME_VALUE;
    private static final ForgeConfigSpec.DoubleValue KILL_MIN_X_VALUE;
    private static final ForgeConfigSpec.DoubleValue KILL_MAX_X_VALUE;
    private static final ForgeConfigSpec.DoubleValue BOUNCE_UP_VELOCITY_VALUE;
    private static final ForgeConfigSpec.DoubleValue BOUNCE_BACK_VELOCITY_VALUE;
    private static final ForgeConfigSpec.BooleanValue INFINITY_CASTLE_ENABLED_VALUE;
    private static final ForgeConfigSpec.BooleanValue MUGEN_TRAIN_ENABLED_VALUE;
    private static final ForgeConfigSpec.BooleanValue MT_FUJIKASANE_ENABLED_VALUE;
    private static final ForgeConfigSpec.BooleanValue SWORDSMITH_VILLAGE_ENABLED_VALUE;

    /**
     * Handles into CLIENT_SPEC, copied into the public fields below when the client config loads
     * or reloads.
     */
    private static final ForgeConfigSpec.IntValue MAX_CACHED_SECTIONS_VALUE;
    private static final ForgeConfigSpec.IntValue SECTION_BUILDS_PER_FRAME_VALUE;
    private static final ForgeConfigSpec.IntValue GPU_UPLOADS_PER_FRAME_VALUE;
    private static final ForgeConfigSpec.IntValue VIEW_RADIUS_CAP_VALUE;
    private static final ForgeConfigSpec.BooleanValue CHIMNEY_SMOKE_ENABLED_VALUE;
    private static final ForgeConfigSpec.DoubleValue CHIMNEY_SMOKE_RATE_VALUE;
    /**
     * Has no initializer, so it reads 0 until the client config loads, which is the same as the
     * spec default.
     */
    public static int maxCachedSections;
    /**
     * Starts at the spec default, so code that reads it before the client config loads sees the
     * same value the file would give.
     */
    public static int sectionBuildsPerFrame = 4;
    public static int gpuUploadsPerFrame = 8;
    public static int viewRadiusCap = 320;
    public static boolean chimneySmokeEnabled = true;
    public static double chimneySmokeRate = 0.35D;
    /**
     * Mirrors of the dimension switches, set only in the common branch of apply(); they start
     * true, matching the spec defaults.
     */
    public static boolean infinityCastleEnabled = true;
    public static boolean mugenTrainEnabled = true;
    public static boolean mtFujikasaneEnabled = true;
    public static boolean swordsmithVillageEnabled = true;

    static {
        // Common builder: scenery settings go under the "world" section and the switches under
        // "dimensions"; each push is balanced by a pop before build().
        ForgeConfigSpec.Builder common = new ForgeConfigSpec.Builder();
        common.comment("Mugen Train world settings. Structure placement and region bounds apply when the dimension is re-entered.").push("world");
        // Forge keeps the value within the range; it is a per-tick distance, so 1.5 means 30
        // blocks per second at 20 ticks per second.
        TRAIN_SPEED_VALUE = common.comment("Blocks the world slides per tick toward -X.")
                .defineInRange("trainSpeedBlocksPerTick", 1.5D, 0.0D, 16.0D);
        TREADMILL_LENGTH_VALUE = common.comment("X length of the looping treadmill in blocks. It starts at sceneryMinX; shorter values need the loop ends to visually match.")
                .defineInRange("treadmillLengthBlocks", 1947, 16, 30_000_000);
        // A comment set without its own define attaches to the next entry, so this text appears on
        // sceneryMinX only.
        common.comment("Source region of the bundled scenery (inclusive).");
        SCENERY_MIN_X_VALUE = common.defineInRange("sceneryMinX", -668, -30_000_000, 30_000_000);
        SCENERY_MAX_X_VALUE = common.defineInRange("sceneryMaxX", 1278, -30_000_000, 30_000_000);
        SCENERY_MIN_Y_VALUE = common.defineInRange("sceneryMinY", 72, -64, 1024);
        SCENERY_MAX_Y_VALUE = common.defineInRange("sceneryMaxY", 256, -64, 1024);
        SCENERY_MIN_Z_VALUE = common.defineInRange("sceneryMinZ", -504, -30_000_000, 30_000_000);
        SCENERY_MAX_Z_VALUE = common.defineInRange("sceneryMaxZ", 902, -30_000_000, 30_000_000);
        // Attaches to trainFrontX, the next defined entry, in the same way.
        common.comment("Train placement: piece 0 is the front, later pieces step toward -X.");
        TRAIN_FRONT_X_VALUE = common.defineInRange("trainFrontX", 478, -30_000_000, 30_000_000);
        STRUCTURE_PIECE_COUNT_VALUE = common.defineInRange("structurePieceCount", 6, 1, 64);
        STRUCTURE_PIECE_WIDTH_VALUE = common.defineInRange("structurePieceWidth", 48, 1, 512);
        STRUCTURE_ORIGIN_Y_VALUE = common.defineInRange("structureOriginY", 78, -64, 1024);
        STRUCTURE_ORIGIN_Z_VALUE = common.defineInRange("structureOriginZ", 167, -30_000_000, 30_000_000);
        // Spawn coordinates are doubles so the default .5 values put the player in the middle of a
        // block; apply() floors them to get the block position.
        common.comment("Where players are placed when entering the dimension (spawn block is one below the feet).");
        SPAWN_X_VALUE = common.defineInRange("spawnX", 347.5D, -30_000_000.0D, 30_000_000.0D);
        SPAWN_Y_VALUE = common.defineInRange("spawnY", 80.0D, -64.0D, 1024.0D);
        SPAWN_Z_VALUE = common.defineInRange("spawnZ", 172.5D, -30_000_000.0D, 30_000_000.0D);
        // Capped at 24000, one full day in ticks.
        FIXED_TIME_VALUE = common.comment("Fixed daytime tick for the dimension (18000 = midnight).")
                .defineInRange("fixedTimeTicks", 18_000L, 0L, 24_000L);
        // Documents entityKillMinX only, the entry that follows it.
        common.comment("Entities outside this X window are removed.");
        KILL_MIN_X_VALUE = common.defineInRange("entityKillMinX", 150.0D, -30_000_000.0D, 30_000_000.0D);
        KILL_MAX_X_VALUE = common.defineInRange("entityKillMaxX", 500.0D, -30_000_000.0D, 30_000_000.0D);
        common.comment("Entities dragged below the scenery floor bounce up and are flung toward -X.");
        BOUNCE_UP_VELOCITY_VALUE = common.defineInRange("bounceUpVelocity", 0.9D, 0.0D, 16.0D);
        BOUNCE_BACK_VELOCITY_VALUE = common.defineInRange("bounceBackVelocity", 1.2D, 0.0D, 16.0D);
        common.pop();
        // A comment given before push() documents the section itself rather than an entry.
        common.comment("Enable or disable the custom dimensions. Disabled dimensions are excluded before "
                + "the dimension registry loads; restart the game/server after changing these settings.")
                .push("dimensions");
        INFINITY_CASTLE_ENABLED_VALUE = common.define("infinityCastleEnabled", true);
        MUGEN_TRAIN_ENABLED_VALUE = common.define("mugenTrainEnabled", true);
        MT_FUJIKASANE_ENABLED_VALUE = common.define("mtFujikasaneEnabled", true);
        SWORDSMITH_VILLAGE_ENABLED_VALUE = common.define("swordsmithVillageEnabled", true);
        common.pop();
        COMMON_SPEC = common.build();
        // Separate builder, so these values live in the client config file and reach this class
        // only through the client branch of apply().
        ForgeConfigSpec.Builder client = new ForgeConfigSpec.Builder();
        client.comment("Mugen Train client rendering settings.").push("rendering");
        MAX_CACHED_SECTIONS_VALUE = client.comment("Source sections retained in merged scenery meshes. 0 retains the entire "
                        + "usable loop; positive limits evict only outside the visible/prefetch window. Empty "
                        + "sections and fallback ground do not count.")
                .defineInRange("maxCachedSections", 0, 0, 65_536);
        SECTION_BUILDS_PER_FRAME_VALUE = client.comment("Source sections processed per frame, also limited to roughly 2ms "
                        + "of model work. Sections are merged into 32x16x32 render cells.")
                .defineInRange("sectionBuildsPerFrame", 4, 1, 64);
        GPU_UPLOADS_PER_FRAME_VALUE = client.comment("GPU buffer uploads per frame while the cache fills. Raise for faster "
                        + "loading, lower for smoother frames.")
                .defineInRange("gpuUploadsPerFrame", 8, 1, 128);
        VIEW_RADIUS_CAP_VALUE = client.comment("Upper cap, in blocks, for the sliding scenery view radius.")
                .defineInRange("viewRadiusCap", 320, 48, 1024);
        client.pop();
        // Smoke settings sit in their own section, pushed without a comment after "rendering" is
        // popped.
        client.push("smoke");
        CHIMNEY_SMOKE_ENABLED_VALUE = client.comment("Chimney smoke particles on the locomotive.")
                .define("chimneySmokeEnabled", true);
        CHIMNEY_SMOKE_RATE_VALUE = client.comment("Average smoke puffs per tick (1.0 = one per tick).")
                .defineInRange("chimneySmokeRate", 0.35D, 0.0D, 10.0D);
        client.pop();
        CLIENT_SPEC = client.build();
    }

    /**
     * Registers both specs with Forge under the common and client types; the Loading and Reloading
     * events handled below are what deliver their values to apply().
     */
    public static void register() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, COMMON_SPEC);
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, CLIENT_SPEC);
    }

    /**
     * The initial load and every reload copy the whole group again, so a reload replaces every
     * mirrored value, not only the changed ones.
     */
    @SubscribeEvent
    public static void onConfigLoading(ModConfigEvent.Loading event) {
        apply(event.getConfig());
    }

    @SubscribeEvent
    public static void onConfigReloading(ModConfigEvent.Reloading event) {
        apply(event.getConfig());
    }

    /**
     * Only the server data pass matters, because dimension definitions are server data; the client
     * resource pass returns at once.
     */
    @SubscribeEvent
    public static void addDimensionFilterPack(AddPackFindersEvent event) {
        if (event.getPackType() != PackType.SERVER_DATA) return;
        List<String> disabledDimensionFilters = new ArrayList<>();
        // Each disabled switch adds one filter entry with a namespace and a path pattern. The
        // doubled backslash in the Java literal reaches the JSON as a backslash before the dot, so
        // the pattern matches a literal dot.
        if (!INFINITY_CASTLE_ENABLED_VALUE.get()) {
            disabledDimensionFilters.add(
                    "{\"namespace\":\"kny_worlds\",\"path\":\"dimension/infinity_castle\\\\.json\"}");
        }
        if (!MUGEN_TRAIN_ENABLED_VALUE.get()) {
            disabledDimensionFilters.add(
                    "{\"namespace\":\"kny_worlds\",\"path\":\"dimension/mugen_train\\\\.json\"}");
        }
        // These two switches block files in a namespace other than kny_worlds.
        if (!MT_FUJIKASANE_ENABLED_VALUE.get()) {
            disabledDimensionFilters.add(
                    "{\"namespace\":\"kimetsunoyaibamultiplayer\",\"path\":\"dimension/mt_fujikasane\\\\.json\"}");
        }
        if (!SWORDSMITH_VILLAGE_ENABLED_VALUE.get()) {
            disabledDimensionFilters.add(
                    "{\"namespace\":\"kimetsunoyaibamultiplayer\",\"path\":\"dimension/swordsmith_village\\\\.json\"}");
        }
        // With every dimension enabled, nothing is written and no pack is added.
        if (disabledDimensionFilters.isEmpty()) return;
        // The pack is a plain directory in the config folder, rewritten each time there is
        // something to block, so its list follows the current switches.
        Path filterPackPath = FMLPaths.CONFIGDIR.get().resolve("kny_worlds_dimension_filter");
        try {
            Files.createDirectories(filterPackPath);
            // With only mugenTrainEnabled false, the block array holds the single mugen_train
            // object; with two switches off, their objects are comma-joined inside the same array.
            String packMetadata = "{\"pack\":{\"pack_format\":15,\"description\":"
                    + "\"KnY Worlds disabled dimension filters\"},\"filter\":{\"block\":["
                    + String.join(",", disabledDimensionFilters) + "]}}";
            Files.writeString(filterPackPath.resolve("pack.mcmeta"), packMetadata);
        } catch (IOException exception) {
            // The event handler cannot declare IOException, so the failure is rethrown unchecked
            // and the handler ends without registering the pack.
            throw new IllegalStateException("Unable to write disabled dimension filters", exception);
        }
        // The source builds the pack over the directory just written and places it at the top, so
        // its filter applies to the packs beneath it.
        RepositorySource filterPackSource = packConsumer -> {
            Pack pack = Pack.m_245429_("kny_worlds_disabled_dimensions",
                    Component.m_237113_("KnY Worlds disabled dimensions"),
                    true,
                    packId -> new PathPackResources(packId, filterPackPath, true),
                    PackType.SERVER_DATA,
                    Pack.Position.TOP,
                    PackSource.f_10528_);
            // A null pack is skipped rather than passed to the consumer, so a pack that cannot be
            // built leaves the list unchanged.
            if (pack != null) packConsumer.accept(pack);
        };
        event.addRepositorySource(filterPackSource);
    }

    /**
     * Picks the branch by the identity of the spec object, so an event for any other config leaves
     * every field untouched.
     */
    private static void apply(ModConfig config) {
        if (config.getSpec() == COMMON_SPEC) {
            infinityCastleEnabled = INFINITY_CASTLE_ENABLED_VALUE.get();
            mugenTrainEnabled = MUGEN_TRAIN_ENABLED_VALUE.get();
            mtFujikasaneEnabled = MT_FUJIKASANE_ENABLED_VALUE.get();
            swordsmithVillageEnabled = SWORDSMITH_VILLAGE_ENABLED_VALUE.get();
            // Writes straight into MugenTrainSceneryConfig's public statics; the regions derived
            // there stay stale until recalculate() runs at the end.
            MugenTrainSceneryConfig.TRAIN_SPEED_BLOCKS_PER_TICK = TRAIN_SPEED_VALUE.get();
            MugenTrainSceneryConfig.TREADMILL_LENGTH = TREADMILL_LENGTH_VALUE.get();
            MugenTrainSceneryConfig.MIN_X = SCENERY_MIN_X_VALUE.get();
            MugenTrainSceneryConfig.MAX_X = SCENERY_MAX_X_VALUE.get();
            MugenTrainSceneryConfig.MIN_Y = SCENERY_MIN_Y_VALUE.get();
            MugenTrainSceneryConfig.MAX_Y = SCENERY_MAX_Y_VALUE.get();
            MugenTrainSceneryConfig.MIN_Z = SCENERY_MIN_Z_VALUE.get();
            MugenTrainSceneryConfig.MAX_Z = SCENERY_MAX_Z_VALUE.get();
            MugenTrainSceneryConfig.TRAIN_FRONT_X = TRAIN_FRONT_X_VALUE.get();
            MugenTrainSceneryConfig.STRUCTURE_PIECE_COUNT = STRUCTURE_PIECE_COUNT_VALUE.get();
            MugenTrainSceneryConfig.STRUCTURE_PIECE_WIDTH = STRUCTURE_PIECE_WIDTH_VALUE.get();
            MugenTrainSceneryConfig.STRUCTURE_ORIGIN_Y = STRUCTURE_ORIGIN_Y_VALUE.get();
            MugenTrainSceneryConfig.STRUCTURE_ORIGIN_Z = STRUCTURE_ORIGIN_Z_VALUE.get();
            // Keeps the exact coordinates for placing players.
            MugenTrainSceneryConfig.SPAWN_POSITION = new Vec3(
                    SPAWN_X_VALUE.get(), SPAWN_Y_VALUE.get(), SPAWN_Z_VALUE.get());
            // Each axis is floored before the int cast so negatives round down: x -0.5 gives -1,
            // where a bare cast would give 0. Y is then lowered by one, so 347.5, 80.0, 172.5
            // gives (347, 79, 172), the block under the feet.
            MugenTrainSceneryConfig.SPAWN_BLOCK = new BlockPos(
                    (int) Math.floor(SPAWN_X_VALUE.get()),
                    (int) Math.floor(SPAWN_Y_VALUE.get()) - 1,
                    (int) Math.floor(SPAWN_Z_VALUE.get()));
            MugenTrainSceneryConfig.FIXED_TIME = FIXED_TIME_VALUE.get();
            MugenTrainSceneryConfig.KILL_MIN_X = KILL_MIN_X_VALUE.get();
            MugenTrainSceneryConfig.KILL_MAX_X = KILL_MAX_X_VALUE.get();
            MugenTrainSceneryConfig.BOUNCE_UP_VELOCITY = BOUNCE_UP_VELOCITY_VALUE.get();
            MugenTrainSceneryConfig.BOUNCE_BACK_VELOCITY = BOUNCE_BACK_VELOCITY_VALUE.get();
            // Must come after every assignment above, since LOOP_LENGTH, SCENERY_REGION and
            // TRAIN_REGION are derived from them.
            MugenTrainSceneryConfig.recalculate();
        } else if (config.getSpec() == CLIENT_SPEC) {
            maxCachedSections = MAX_CACHED_SECTIONS_VALUE.get();
            sectionBuildsPerFrame = SECTION_BUILDS_PER_FRAME_VALUE.get();
            gpuUploadsPerFrame = GPU_UPLOADS_PER_FRAME_VALUE.get();
            viewRadiusCap = VIEW_RADIUS_CAP_VALUE.get();
            chimneySmokeEnabled = CHIMNEY_SMOKE_ENABLED_VALUE.get();
            chimneySmokeRate = CHIMNEY_SMOKE_RATE_VALUE.get();
        }
    }

    private MugenTrainConfig() {
    }
}
