package com.cynetec.knyworlds.infinitycastle;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.LongAdder;
import java.util.function.UnaryOperator;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.phys.Vec3;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * All caches and bridge plans are instance fields, so they live as long as the generator object
 * and are shared by every chunk it generates.
 */
public class InfinityCastleChunkGenerator extends ChunkGenerator {
    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * Serializes the generator as a single "biome_source" field. The getter casts m_62218_()'s
     * result back to InfinityCastleBiomeSource, which holds because that method returns the
     * constructor's field of exactly that type.
     */
    public static final Codec<InfinityCastleChunkGenerator> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                    InfinityCastleBiomeSource.CODEC.fieldOf("biome_source").forGetter(generator -> (InfinityCastleBiomeSource) generator.m_62218_()))
            .apply(instance, InfinityCastleChunkGenerator::new));
    /**
     * Boolean.getBoolean reads the system property knyworlds.infinityCastleDebug once, when the
     * class loads, and is true only if the property equals "true" ignoring case. When set, logSlow
     * logs every timing at debug level instead of only warning, bakeTemplate logs every template,
     * and seedBridgePlansForChunk logs its scan counts.
     */
    private static final boolean DEBUG_GENERATION = Boolean.getBoolean("knyworlds.infinityCastleDebug");

    /**
     * Edge of a cubic cell in blocks. Because 48 is a multiple of 16, cell boundaries fall on
     * chunk boundaries, so a chunk always lies inside a single cell column; block x = 100 is in
     * cell 2 (100 / 48), which spans x 96 to 143.
     */
    private static final int CELL_SIZE = 48;
    private static final int MIN_Y = 0;
    /**
     * Column height, equal to VERTICAL_CELLS times CELL_SIZE (10 × 48 = 480), so a column with no
     * vertical offset is filled exactly. In a shifted column the top cell reaches past this
     * height, and the chunk box in populateRooms cuts those blocks off.
     */
    private static final int HEIGHT = 480;
    private static final int VERTICAL_CELLS = 10;
    /**
     * Index of the top cell. resolveCell gives it the same room, rotation and half as cell 0, and
     * mayStartDoubleHeight keeps double-height rooms out of it.
     */
    private static final int DUPLICATE_TOP_CELL = 9;
    /**
     * MaxLength used by readConnector when a connector's tag has none.
     */
    private static final int MAX_BRIDGE_LENGTH = 128;
    /**
     * Extra cell columns scanned on each side of a chunk's column when looking for bridge origins:
     * 9 × 9 columns of 10 cells, 810 cells per chunk. Four cells span 192 blocks, more than the
     * default 128-block reach plus the 48-block margin of bridgeCouldIntersectChunk (176). Origins
     * outside this ring are not considered for the chunk, whatever their length.
     */
    private static final int BRIDGE_SEARCH_RADIUS_CELLS = 4;

    private static final ResourceLocation BRIDGER_BLOCK_ID = ResourceLocation.fromNamespaceAndPath("kimetsunoyaibamultiplayer", "bridger_block");
    private static final ResourceLocation DEFAULT_BRIDGE_TYPE = ResourceLocation.fromNamespaceAndPath("kimetsunoyaibamultiplayer", "bridge1");
    /**
     * Bridge work for one chunk that takes at least this many milliseconds is logged as a warning
     * by recordBridgePerformance.
     */
    private static final long BRIDGE_SLOW_WARN_MS = 250L;
    /**
     * Fraction by which effectiveMaxLength raises or lowers the max length of a downward pillar1
     * or pillar2 connector in the sepulchral void biome. It is ±30%, so a max of 100 becomes a
     * value from 70 to 130.
     */
    private static final double SEPULCHRAL_PILLAR_MAX_LENGTH_VARIATION = 0.30D;
    /**
     * Chance of an extra mid-height endcap on such pillar1 bridges.
     * shouldPlaceMiddleSepulchralPillar1Endcap compares a draw in 0..99 with round(0.10 × 100) =
     * 10.
     */
    private static final double SEPULCHRAL_PILLAR_1_MIDDLE_ENDCAP_CHANCE = 0.10D;
    /**
     * The mid-height endcap moves this many blocks above or below half the pillar length. The
     * shift is drawn from -10 to 10, which is 21 values.
     */
    private static final int SEPULCHRAL_PILLAR_1_MIDDLE_ENDCAP_Y_JITTER = 10;

    /**
     * Static, so these counters pool timings from every generator instance. LongAdder and the
     * atomic maximum accept concurrent updates from worker threads without a lock.
     */
    private static final LongAdder BRIDGE_TOTAL_NS = new LongAdder();
    private static final LongAdder BRIDGE_CALLS = new LongAdder();
    private static final AtomicLong BRIDGE_MAX_NS = new AtomicLong();

    private final InfinityCastleBiomeSource biomeSource;
    /**
     * Baked rooms keyed by definition id. computeIfAbsent on the concurrent map bakes each room
     * once per generator.
     */
    private final Map<ResourceLocation, BakedCastleRoom> roomCache = new ConcurrentHashMap<>();
    /**
     * Baked bridge templates keyed by template id. Missing templates get empty entries too, so
     * their warning is logged once per id.
     */
    private final Map<ResourceLocation, BakedTemplateData> templateCache = new ConcurrentHashMap<>();
    /**
     * World-space connectors of each cell. The key includes the seed, so cells computed for
     * different seeds stay apart.
     */
    private final Map<CellKey, List<ResolvedConnector>> connectorCache = new ConcurrentHashMap<>();
    /**
     * Placements built with no reserved blocks, keyed by every connector field that building
     * reads. An empty Optional records that no placement fit even without reservations.
     */
    private final Map<BridgePlacementKey, Optional<BridgePlacement>> bridgePlacementCache = new ConcurrentHashMap<>();
    /**
     * Planned bridge blocks grouped by the chunk that contains them. Each group is an immutable
     * list that is replaced as a whole on every addition.
     */
    private final Map<Long, List<PlannedBridgeBlock>> bridgeBlocksByChunk = new ConcurrentHashMap<>();
    private final Map<Long, List<PlannedBridgeEntity>> bridgeEntitiesByChunk = new ConcurrentHashMap<>();
    /**
     * Chunks that have already been scanned for bridge origins, so planning runs once per chunk.
     */
    private final Set<Long> bridgeSeededChunks = ConcurrentHashMap.newKeySet();
    /**
     * Connectors that already start or end a committed bridge. planBridgeFromOrigin rejects them
     * both as origins and as targets.
     */
    private final Set<BridgeEndpointKey> plannedBridgeEndpoints = ConcurrentHashMap.newKeySet();
    /**
     * Origins for which no placement fit. They are not retried, and planBridgeFromOrigin also
     * refuses them as targets.
     */
    private final Set<BridgeEndpointKey> failedBridgeEndpoints = ConcurrentHashMap.newKeySet();
    /**
     * Long keys (BlockPos.m_121878_) of every block of every committed bridge. New placements must
     * avoid all of them.
     */
    private final Set<Long> globalReservedBridgeBlocks = ConcurrentHashMap.newKeySet();
    /**
     * Makes the check-and-commit in planBridgeFromOrigin one step: reading the endpoint sets,
     * resolving against globalReservedBridgeBlocks and adding to the shared sets.
     */
    private final Object bridgePlanningLock = new Object();

    public InfinityCastleChunkGenerator(InfinityCastleBiomeSource biomeSource) {
        super(biomeSource);
        this.biomeSource = biomeSource;
    }

    @Override
    protected Codec<? extends ChunkGenerator> m_6909_() {
        return CODEC;
    }

    /**
     * Runs asynchronously on the given executor. Rooms go in first. Bridge planning, which can add
     * blocks for this chunk and its neighbours, runs before this chunk's planned blocks are
     * written, so bridges planned by this chunk itself land in it. Bridge blocks are written after
     * room blocks and replace them at any shared position.
     */
    @Override
    public CompletableFuture<ChunkAccess> m_213974_(Executor executor, Blender blender, RandomState randomState, StructureManager structureManager, ChunkAccess chunk) {
        return CompletableFuture.supplyAsync(() -> {
            long startNanos = System.nanoTime();
            populateRooms(chunk);
            logSlow("populateRooms " + chunk.m_7697_(), startNanos, 50L);
            long bridgeStartNanos = System.nanoTime();
            seedBridgePlansForChunk(chunk.m_7697_());
            placePlannedBridgeBlocks(chunk);
            recordBridgePerformance(chunk.m_7697_(), bridgeStartNanos);
            return chunk;
        }, executor);
    }

    /**
     * This step does nothing; all content comes from m_213974_.
     */
    @Override
    public void m_213679_(WorldGenRegion region, long seed, RandomState randomState, BiomeManager biomeManager, StructureManager structureManager, ChunkAccess chunk, GenerationStep.Carving carvingStep) {
    }

    @Override
    public void m_214194_(WorldGenRegion region, StructureManager structureManager, RandomState randomState, ChunkAccess chunk) {
    }

    @Override
    public void m_6929_(WorldGenRegion region) {
    }

    @Override
    public int m_6331_() {
        return HEIGHT;
    }

    @Override
    public int m_6337_() {
        return 24;
    }

    @Override
    public int m_142062_() {
        return MIN_Y;
    }

    /**
     * The same 24 is returned for every column and heightmap type. It is not derived from the
     * rooms actually placed.
     */
    @Override
    public int m_214096_(int x, int z, Heightmap.Types heightmapType, LevelHeightAccessor level, RandomState randomState) {
        return 24;
    }

    /**
     * Each column is reported as HEIGHT copies of the default state of Blocks.f_50016_, starting
     * at MIN_Y. The rooms placed later are not reflected in it.
     */
    @Override
    public NoiseColumn m_214184_(int x, int z, LevelHeightAccessor level, RandomState randomState) {
        BlockState[] states = new BlockState[HEIGHT];
        Arrays.fill(states, Blocks.f_50016_.m_49966_());
        return new NoiseColumn(MIN_Y, states);
    }

    /**
     * Debug lines that name the cell under pos. The Y index here is y / 48 without the column's
     * vertical offset, so in a shifted column it can differ from the cell used for placement. With
     * an offset of 10, y = 50 shows cell 1, while connectorCell computes (50 - 10) / 48 = 0.
     */
    @Override
    public void m_213600_(List<String> info, RandomState randomState, BlockPos pos) {
        int cellX = Mth.m_14042_(pos.m_123341_(), CELL_SIZE);
        int cellY = Mth.m_14042_(pos.m_123342_() - MIN_Y, CELL_SIZE);
        int cellZ = Mth.m_14042_(pos.m_123343_(), CELL_SIZE);
        info.add("Infinity Castle cell: " + cellX + "," + cellY + "," + cellZ);
        info.add("Infinity Castle world seed: " + InfinityCastleGenerationContext.worldSeed());
    }

    public BiomeSource m_62218_() {
        return biomeSource;
    }

    private InfinityCastleBiomeSettings settingsAtCell(int cellX, int cellZ) {
        return biomeSource.settingsAtCell(cellX, cellZ);
    }

    public static void clearPendingBridgeWork() {
    }

    public static void processPendingBridgeWork(ServerLevel level, int maxJobs) {
    }

    /**
     * Returns without touching the chunk until InfinityCastleGenerationContext provides both a
     * template manager and a block lookup, so chunks generated before then stay empty.
     */
    private void populateRooms(ChunkAccess chunk) {
        StructureTemplateManager templateManager = InfinityCastleGenerationContext.templateManager();
        if (templateManager == null || InfinityCastleGenerationContext.blockLookup() == null) {
            return;
        }

        long worldSeed = InfinityCastleGenerationContext.worldSeed();
        ChunkPos chunkPos = chunk.m_7697_();
        int minChunkX = chunkPos.m_45604_();
        int minChunkZ = chunkPos.m_45605_();
        int maxChunkX = minChunkX + 15;
        int maxChunkZ = minChunkZ + 15;
        // Chunk bounds over the whole column height. placeBlocks drops every block outside them,
        // so a room spanning several chunks is written one 16 × 16 slice at a time as each of its
        // chunks generates.
        BoundingBox chunkBox = new BoundingBox(minChunkX, MIN_Y, minChunkZ, maxChunkX, MIN_Y + HEIGHT - 1, maxChunkZ);
        // A chunk never crosses a cell boundary, so the min and max cells are equal and both outer
        // loops run once. Only the ten cells of this column contribute room blocks.
        int minCellX = Mth.m_14042_(minChunkX, CELL_SIZE);
        int maxCellX = Mth.m_14042_(maxChunkX, CELL_SIZE);
        int minCellZ = Mth.m_14042_(minChunkZ, CELL_SIZE);
        int maxCellZ = Mth.m_14042_(maxChunkZ, CELL_SIZE);

        for (int cellX = minCellX; cellX <= maxCellX; cellX++) {
            for (int cellZ = minCellZ; cellZ <= maxCellZ; cellZ++) {
                for (int cellY = 0; cellY < VERTICAL_CELLS; cellY++) {
                    ResolvedCell cell = resolveCell(worldSeed, cellX, cellY, cellZ);
                    if (cell.definition() == null) {
                        continue;
                    }

                    // A cell holding the upper half of a double-height room uses the top
                    // template's blocks, entities and size; every other cell uses the bottom ones.
                    // The rotation comes from the cell that drew the room.
                    BakedCastleRoom room = bakedRoomFor(cell.definition(), templateManager);
                    List<BakedRoomBlock> blocks = cell.topHalf() ? room.topBlocks() : room.bottomBlocks();
                    List<BakedRoomEntity> entities = cell.topHalf() ? room.topEntities() : room.bottomEntities();
                    Vec3i templateSize = cell.topHalf() ? room.topSize() : room.bottomSize();
                    // The origin includes the column's vertical offset, the same offset that
                    // connectorCell and isRoomGeometryOccupied subtract.
                    BlockPos cellOrigin = cellOrigin(worldSeed, cellX, cellY, cellZ);
                    placeBlocks(chunk, blocks, templateSize, cell.rotation(), cellOrigin, chunkBox);
                    placeEntities(chunk, entities, templateSize, cell.rotation(), cellOrigin);
                }
            }
        }
    }

    /**
     * Same readiness check as populateRooms. It returns before the chunk is marked as seeded.
     */
    private void seedBridgePlansForChunk(ChunkPos chunkPos) {
        StructureTemplateManager templateManager = InfinityCastleGenerationContext.templateManager();
        if (templateManager == null || InfinityCastleGenerationContext.blockLookup() == null) {
            return;
        }

        // Set.add returns false when an earlier call already seeded this chunk, which limits
        // planning to once per chunk for this generator.
        if (!bridgeSeededChunks.add(chunkPos.m_45588_())) {
            return;
        }

        long worldSeed = InfinityCastleGenerationContext.worldSeed();
        int minChunkX = chunkPos.m_45604_();
        int minChunkZ = chunkPos.m_45605_();
        int maxChunkX = minChunkX + 15;
        int maxChunkZ = minChunkZ + 15;
        BoundingBox chunkBox = new BoundingBox(minChunkX, MIN_Y, minChunkZ, maxChunkX, MIN_Y + HEIGHT - 1, maxChunkZ);
        int minCellX = Mth.m_14042_(minChunkX, CELL_SIZE);
        int maxCellX = Mth.m_14042_(maxChunkX, CELL_SIZE);
        int minCellZ = Mth.m_14042_(minChunkZ, CELL_SIZE);
        int maxCellZ = Mth.m_14042_(maxChunkZ, CELL_SIZE);
        List<ResolvedConnector> candidateOrigins = new ArrayList<>();
        int scannedConnectors = 0;

        // Scans the chunk's column plus four columns in each direction, at all ten heights.
        // connectorsForCell caches each cell, so the overlapping scans of neighbouring chunks
        // reuse the results.
        for (int cellX = minCellX - BRIDGE_SEARCH_RADIUS_CELLS; cellX <= maxCellX + BRIDGE_SEARCH_RADIUS_CELLS; cellX++) {
            for (int cellZ = minCellZ - BRIDGE_SEARCH_RADIUS_CELLS; cellZ <= maxCellZ + BRIDGE_SEARCH_RADIUS_CELLS; cellZ++) {
                for (int cellY = 0; cellY < VERTICAL_CELLS; cellY++) {
                    for (ResolvedConnector connector : connectorsForCell(worldSeed, cellX, cellY, cellZ, templateManager)) {
                        scannedConnectors++;
                        // Cheap box test that drops origins whose longest possible bridge, padded
                        // by one cell, cannot reach this chunk.
                        if (!bridgeCouldIntersectChunk(connector, chunkBox)) {
                            continue;
                        }
                        candidateOrigins.add(connector);
                    }
                }
            }
        }

        // reversed() applies only to the priority comparator, so higher priority comes first and
        // ties go to the lower position key. The order depends on the candidates, not on scan
        // order, and earlier origins reserve blocks and endpoints ahead of later ones.
        candidateOrigins.sort(Comparator
                .comparingInt((ResolvedConnector candidate) -> candidate.connector().priority()).reversed()
                .thenComparingLong(candidate -> candidate.worldPos().m_121878_()));
        for (ResolvedConnector origin : candidateOrigins) {
            planBridgeFromOrigin(worldSeed, templateManager, origin);
        }

        if (DEBUG_GENERATION && scannedConnectors > 0) {
            LOGGER.debug("[KnY Worlds] Infinity Castle bridge plan {} scanned {} cached connectors, {} candidate origins", chunkPos, scannedConnectors, candidateOrigins.size());
        }
    }

    /**
     * The first check is a lock-free shortcut. findMatch runs outside the lock because it does not
     * touch the planning sets. The check is repeated under the lock because another thread may
     * have committed this origin in the meantime.
     */
    private void planBridgeFromOrigin(long worldSeed, StructureTemplateManager templateManager, ResolvedConnector origin) {
        BridgeEndpointKey originKey = BridgeEndpointKey.from(origin);
        if (plannedBridgeEndpoints.contains(originKey) || failedBridgeEndpoints.contains(originKey)) {
            return;
        }

        BridgeMatch match = findMatch(worldSeed, origin, templateManager);
        synchronized (bridgePlanningLock) {
            if (plannedBridgeEndpoints.contains(originKey) || failedBridgeEndpoints.contains(originKey)) {
                return;
            }

            BridgePlacement placement = null;
            // A match is used only while its target is still free. If that placement fails, the
            // origin falls back to a free-standing bridge, with no target and distance -1.
            if (match != null) {
                BridgeEndpointKey targetKey = BridgeEndpointKey.from(match.target());
                if (!plannedBridgeEndpoints.contains(targetKey) && !failedBridgeEndpoints.contains(targetKey)) {
                    placement = resolveBridgePlacement(templateManager, origin, match.target(), match.distance(), globalReservedBridgeBlocks);
                }
            }
            if (placement == null) {
                placement = resolveBridgePlacement(templateManager, origin, null, -1, globalReservedBridgeBlocks);
            }

            // Nothing fits, not even free-standing, so the origin is marked failed and is not
            // tried again.
            if (placement == null) {
                failedBridgeEndpoints.add(originKey);
                return;
            }

            // Commit, still under the lock: reserve the blocks, mark both ends used, then group
            // the blocks by chunk. The next origin planned therefore sees this bridge.
            globalReservedBridgeBlocks.addAll(placement.occupiedBlocks());
            plannedBridgeEndpoints.add(originKey);
            if (placement.target() != null) {
                plannedBridgeEndpoints.add(BridgeEndpointKey.from(placement.target()));
            }
            indexBridgeBlocksByChunk(placement);
        }
    }

    /**
     * Writes whatever has been planned for this chunk so far, including blocks planned while other
     * chunks were scanning. Block entity tags already carry world coordinates, set in
     * collectPlannedTemplateBlocks.
     */
    private void placePlannedBridgeBlocks(ChunkAccess chunk) {
        for (PlannedBridgeBlock block : bridgeBlocksByChunk.getOrDefault(chunk.m_7697_().m_45588_(), List.of())) {
            chunk.m_6978_(block.pos(), block.state(), false);
            markSidewaysFenceForPostprocessing(chunk, block.pos(), block.state());
            if (block.blockEntityTag() != null) {
                chunk.m_5604_(block.blockEntityTag().m_6426_());
            }
        }
        for (PlannedBridgeEntity entity : bridgeEntitiesByChunk.getOrDefault(chunk.m_7697_().m_45588_(), List.of())) {
            enqueueEntity(chunk, entity.entityTag());
        }
    }

    /**
     * Groups blocks by chunk using x >> 4 and z >> 4, which round toward negative infinity: x = -1
     * lands in chunk -1 and x = 15 in chunk 0. compute swaps in a fresh immutable list instead of
     * changing the old one, so a thread iterating an earlier list in placePlannedBridgeBlocks is
     * not affected.
     */
    private void indexBridgeBlocksByChunk(BridgePlacement placement) {
        for (PlannedBridgeBlock block : plannedBlocksForPlacement(placement)) {
            long chunkKey = ChunkPos.m_45589_(block.pos().m_123341_() >> 4, block.pos().m_123343_() >> 4);
            bridgeBlocksByChunk.compute(chunkKey, (ignored, existing) -> {
                List<PlannedBridgeBlock> blocks = new ArrayList<>(existing == null ? List.of() : existing);
                blocks.add(block);
                return List.copyOf(blocks);
            });
        }
        for (PlannedBridgeEntity entity : plannedEntitiesForPlacement(placement)) {
            // Entities go to the chunk of their floored exact position, the same rule that
            // placeEntities applies through entityChunkPos.
            long chunkKey = ChunkPos.m_45589_(Mth.m_14107_(entity.pos().f_82479_) >> 4, Mth.m_14107_(entity.pos().f_82481_) >> 4);
            bridgeEntitiesByChunk.compute(chunkKey, (ignored, existing) -> {
                List<PlannedBridgeEntity> entities = new ArrayList<>(existing == null ? List.of() : existing);
                entities.add(entity);
                return List.copyOf(entities);
            });
        }
    }

    /**
     * Rebuilds the blocks with the same offsets and repeat indices that buildBridgePlacement used
     * when it reserved them. Segments take repeats 0 to repeats - 1, the main endcap takes index
     * repeats (just past the last segment), and extra endcaps take their own index. A placement
     * with 0 repeats places only its endcap.
     */
    private List<PlannedBridgeBlock> plannedBlocksForPlacement(BridgePlacement placement) {
        List<PlannedBridgeBlock> blocks = new ArrayList<>();
        for (int repeat = 0; repeat < placement.repeats(); repeat++) {
            blocks.addAll(collectPlannedTemplateBlocks(placement.segment(), placement.origin(), placement.origin().connector().movement(), placement.origin().bridgeFacing(),
                    placement.descriptor(), placement.originOffset(), placement.segmentLength(), repeat, placement.rotation(), false));
        }
        // Matched bridges carry no endcap, so this runs only for placements without a target.
        if (placement.endcap() != null && placement.endcapOffset() != null) {
            blocks.addAll(collectPlannedTemplateBlocks(placement.endcap(), placement.origin(), placement.origin().connector().movement(), placement.origin().bridgeFacing(),
                    placement.descriptor(), placement.originOffset().m_121955_(placement.endcapOffset()), placement.segmentLength(), placement.repeats(), placement.rotation(), true));
        }
        for (BridgeExtraEndcap extraEndcap : placement.extraEndcaps()) {
            blocks.addAll(collectPlannedTemplateBlocks(extraEndcap.endcap(), placement.origin(), placement.origin().connector().movement(), placement.origin().bridgeFacing(),
                    placement.descriptor(), placement.originOffset().m_121955_(extraEndcap.endcapOffset()), placement.segmentLength(), extraEndcap.repeat(), placement.rotation(), true));
        }
        return blocks;
    }

    /**
     * Counterpart of plannedBlocksForPlacement for template entities, with the same offsets and
     * repeat indices.
     */
    private List<PlannedBridgeEntity> plannedEntitiesForPlacement(BridgePlacement placement) {
        List<PlannedBridgeEntity> entities = new ArrayList<>();
        for (int repeat = 0; repeat < placement.repeats(); repeat++) {
            entities.addAll(collectPlannedTemplateEntities(placement.segment(), placement.origin(), placement.origin().connector().movement(), placement.origin().bridgeFacing(),
                    placement.descriptor(), placement.originOffset(), placement.segmentLength(), repeat, placement.rotation(), false));
        }
        if (placement.endcap() != null && placement.endcapOffset() != null) {
            entities.addAll(collectPlannedTemplateEntities(placement.endcap(), placement.origin(), placement.origin().connector().movement(), placement.origin().bridgeFacing(),
                    placement.descriptor(), placement.originOffset().m_121955_(placement.endcapOffset()), placement.segmentLength(), placement.repeats(), placement.rotation(), true));
        }
        for (BridgeExtraEndcap extraEndcap : placement.extraEndcaps()) {
            entities.addAll(collectPlannedTemplateEntities(extraEndcap.endcap(), placement.origin(), placement.origin().connector().movement(), placement.origin().bridgeFacing(),
                    placement.descriptor(), placement.originOffset().m_121955_(extraEndcap.endcapOffset()), placement.segmentLength(), extraEndcap.repeat(), placement.rotation(), true));
        }
        return entities;
    }

    /**
     * World position = connector position + originOffset + the upright endcap shift + the template
     * position turned toward the bridge facing + the repeat's advance. Positions turn about the
     * connector through transformLocal or transformEndcapLocal, while block states turn by the
     * placement's Rotation. For bridge1 facing NORTH, local (3, 0, 1) goes to (1, 0, -3) and the
     * state turns COUNTERCLOCKWISE_90.
     */
    private List<PlannedBridgeBlock> collectPlannedTemplateBlocks(BakedTemplateData template, ResolvedConnector origin, CastleBridgeMovement movement, Direction facing,
                                                                 BridgeDescriptor descriptor, BlockPos originOffset, int segmentLength, int repeat, Rotation rotation,
                                                                 boolean isEndcap) {
        List<PlannedBridgeBlock> plannedBlocks = new ArrayList<>();
        BlockPos repeatOffset = repeatOffset(facing, movement, segmentLength, repeat);
        BlockPos localEndcapOriginOffset = isEndcap ? localEndcapOriginOffset(descriptor, movement, template.size()) : BlockPos.f_121853_;
        UnaryOperator<BlockPos> localTransform = isEndcap
                ? local -> transformEndcapLocal(descriptor, movement, local, facing)
                : local -> transformLocal(descriptor.authoringAxis(), local, facing);

        for (BakedRoomBlock block : template.blocks()) {
            BlockPos transformed = localTransform.apply(block.localPos());
            BlockPos worldPos = origin.worldPos().m_121955_(originOffset).m_121955_(localEndcapOriginOffset).m_121955_(transformed).m_121955_(repeatOffset);
            BlockState rotatedState = rotateBlockState(block.state(), rotation);
            CompoundTag tag = null;
            // Each block entity tag gets the final world coordinates in x, y and z, as placeBlocks
            // does for room blocks.
            if (block.blockEntityTag() != null) {
                tag = block.blockEntityTag().m_6426_();
                tag.m_128405_("x", worldPos.m_123341_());
                tag.m_128405_("y", worldPos.m_123342_());
                tag.m_128405_("z", worldPos.m_123343_());
            }
            plannedBlocks.add(new PlannedBridgeBlock(worldPos, rotatedState, tag));
        }
        return plannedBlocks;
    }

    /**
     * The exact position and the block position of each entity are transformed separately.
     * entityTagFor takes Pos from the first and the Tile coordinates from the second.
     */
    private List<PlannedBridgeEntity> collectPlannedTemplateEntities(BakedTemplateData template, ResolvedConnector origin, CastleBridgeMovement movement, Direction facing,
                                                                    BridgeDescriptor descriptor, BlockPos originOffset, int segmentLength, int repeat, Rotation rotation,
                                                                    boolean isEndcap) {
        List<PlannedBridgeEntity> plannedEntities = new ArrayList<>();
        BlockPos repeatOffset = repeatOffset(facing, movement, segmentLength, repeat);
        BlockPos localEndcapOriginOffset = isEndcap ? localEndcapOriginOffset(descriptor, movement, template.size()) : BlockPos.f_121853_;
        Vec3 worldOrigin = Vec3.m_82528_(origin.worldPos().m_121955_(originOffset).m_121955_(localEndcapOriginOffset).m_121955_(repeatOffset));

        for (BakedRoomEntity entity : template.entities()) {
            Vec3 transformed = isEndcap
                    ? transformEndcapLocal(descriptor, movement, entity.localPos(), facing)
                    : transformLocal(descriptor.authoringAxis(), entity.localPos(), facing);
            BlockPos transformedBlockPos = isEndcap
                    ? transformEndcapLocal(descriptor, movement, entity.localBlockPos(), facing)
                    : transformLocal(descriptor.authoringAxis(), entity.localBlockPos(), facing);
            Vec3 worldPos = worldOrigin.m_82549_(transformed);
            BlockPos worldBlockPos = origin.worldPos().m_121955_(originOffset).m_121955_(localEndcapOriginOffset).m_121955_(transformedBlockPos).m_121955_(repeatOffset);
            plannedEntities.add(new PlannedBridgeEntity(worldPos, entityTagFor(entity, worldPos, worldBlockPos, rotation)));
        }
        return plannedEntities;
    }

    /**
     * Turns each block within the template's own footprint (0..maxX by 0..maxZ) and skips blocks
     * outside the chunk. For a 48 × 48 footprint, maxX = maxZ = 47, and CLOCKWISE_90 maps local
     * (0, 5, 10) to (37, 5, 0).
     */
    private void placeBlocks(ChunkAccess chunk, List<BakedRoomBlock> blocks, Vec3i templateSize, Rotation rotation, BlockPos origin, BoundingBox chunkBox) {
        int maxX = templateSize.m_123341_() - 1;
        int maxZ = templateSize.m_123343_() - 1;
        UnaryOperator<BlockPos> localTransform = original -> rotateLocal(original, rotation, maxX, maxZ);

        for (BakedRoomBlock block : blocks) {
            BlockPos local = localTransform.apply(block.localPos());
            BlockPos worldPos = origin.m_121955_(local);
            if (!chunkBox.m_71051_(worldPos)) {
                continue;
            }

            BlockState rotatedState = rotateBlockState(block.state(), rotation);
            chunk.m_6978_(worldPos, rotatedState, false);
            // Sideways fence blocks are marked for post-processing as they are written, for rooms
            // as for bridges.
            markSidewaysFenceForPostprocessing(chunk, worldPos, rotatedState);
            if (block.blockEntityTag() != null) {
                CompoundTag tag = block.blockEntityTag().m_6426_();
                tag.m_128405_("x", worldPos.m_123341_());
                tag.m_128405_("y", worldPos.m_123342_());
                tag.m_128405_("z", worldPos.m_123343_());
                chunk.m_5604_(tag);
            }
        }
    }

    /**
     * Exact positions rotate against the full template size rather than size - 1, which keeps them
     * in line with block rotation. An entity at x = 0.5 in a 48-wide template goes to 47.5 under
     * CLOCKWISE_180, the centre of block 47, which is where block 0 lands.
     */
    private void placeEntities(ChunkAccess chunk, List<BakedRoomEntity> entities, Vec3i templateSize, Rotation rotation, BlockPos origin) {
        for (BakedRoomEntity entity : entities) {
            Vec3 worldPos = Vec3.m_82528_(origin).m_82549_(rotateLocal(entity.localPos(), rotation, templateSize));
            BlockPos worldBlockPos = origin.m_121955_(rotateLocal(entity.localBlockPos(), rotation, templateSize.m_123341_() - 1, templateSize.m_123343_() - 1));
            // An entity is added only by the chunk that contains its floored position, not by
            // every chunk the room covers.
            if (!entityChunkPos(worldPos).equals(chunk.m_7697_())) {
                continue;
            }
            enqueueEntity(chunk, entityTagFor(entity, worldPos, worldBlockPos, rotation));
        }
    }

    private ChunkPos entityChunkPos(Vec3 pos) {
        return new ChunkPos(Mth.m_14107_(pos.f_82479_) >> 4, Mth.m_14107_(pos.f_82481_) >> 4);
    }

    /**
     * Only ProtoChunk instances receive entities; for any other chunk type the tag is dropped
     * without notice.
     */
    private void enqueueEntity(ChunkAccess chunk, CompoundTag entityTag) {
        if (chunk instanceof ProtoChunk protoChunk) {
            protoChunk.m_63242_(entityTag);
        }
    }

    /**
     * Overwrites Pos, Rotation and TileX/Y/Z with placed values and strips UUID, including from
     * passengers, so repeated placements of one template do not carry the same stored UUID.
     */
    private CompoundTag entityTagFor(BakedRoomEntity entity, Vec3 worldPos, BlockPos worldBlockPos, Rotation rotation) {
        CompoundTag tag = entity.entityTag().m_6426_();
        tag.m_128365_("Pos", doubleList(worldPos.f_82479_, worldPos.f_82480_, worldPos.f_82481_));
        tag.m_128365_("Rotation", rotatedEntityRotation(tag, rotation));
        tag.m_128405_("TileX", worldBlockPos.m_123341_());
        tag.m_128405_("TileY", worldBlockPos.m_123342_());
        tag.m_128405_("TileZ", worldBlockPos.m_123343_());
        removeUuidRecursively(tag);
        return tag;
    }

    /**
     * Reads up to two floats from the template's Rotation list (tag type 5); missing ones default
     * to 0. Yaw is shifted by the placement rotation and passed through Mth.m_14177_, and pitch is
     * kept. Yaw 300 under CLOCKWISE_90 is 390 before that call.
     */
    private ListTag rotatedEntityRotation(CompoundTag tag, Rotation rotation) {
        ListTag source = tag.m_128437_("Rotation", 5);
        float yaw = source.size() > 0 ? source.m_128775_(0) : 0.0f;
        float pitch = source.size() > 1 ? source.m_128775_(1) : 0.0f;
        ListTag rotated = new ListTag();
        rotated.add(FloatTag.m_128566_(Mth.m_14177_(yaw + rotationYawOffset(rotation))));
        rotated.add(FloatTag.m_128566_(pitch));
        return rotated;
    }

    /**
     * Clockwise turns add positive yaw. COUNTERCLOCKWISE_90 adds 270, three quarter turns in the
     * same sense.
     */
    private float rotationYawOffset(Rotation rotation) {
        return switch (rotation) {
            case CLOCKWISE_90 -> 90.0f;
            case CLOCKWISE_180 -> 180.0f;
            case COUNTERCLOCKWISE_90 -> 270.0f;
            case NONE -> 0.0f;
        };
    }

    /**
     * Only the Passengers list, of compound entries, is walked. UUIDs nested anywhere else are
     * kept.
     */
    private void removeUuidRecursively(CompoundTag tag) {
        tag.m_128473_("UUID");
        if (tag.m_128425_("Passengers", 9)) {
            ListTag passengers = tag.m_128437_("Passengers", 10);
            for (int i = 0; i < passengers.size(); i++) {
                removeUuidRecursively(passengers.m_128728_(i));
            }
        }
    }

    private ListTag doubleList(double x, double y, double z) {
        ListTag list = new ListTag();
        list.add(DoubleTag.m_128500_(x));
        list.add(DoubleTag.m_128500_(y));
        list.add(DoubleTag.m_128500_(z));
        return list;
    }

    /**
     * Connectors turn with the cell using the same maxX/maxZ footprint as the room's blocks. Those
     * inside a void band that bridges may not cross are dropped here, so they neither start
     * bridges nor serve as targets. bridgeFacing, the direction segments advance, is turned
     * separately from worldFacing, which findMatch uses for its opposite-facing test.
     */
    private void collectConnectors(List<ResolvedConnector> connectors, BakedCastleRoom room, ResolvedCell cell, Vec3i templateSize, BlockPos origin) {
        List<CastleConnector> localConnectors = cell.topHalf() ? room.topConnectors() : room.bottomConnectors();
        if (localConnectors.isEmpty()) {
            return;
        }

        int maxX = templateSize.m_123341_() - 1;
        int maxZ = templateSize.m_123343_() - 1;
        for (CastleConnector connector : localConnectors) {
            BlockPos local = rotateLocal(connector.localPos(), cell.rotation(), maxX, maxZ);
            BlockPos worldPos = origin.m_121955_(local);
            if (isBridgeBlockedByMiddleVoid(worldPos)) {
                continue;
            }
            Direction worldFacing = rotateDirection(connector.localFacing(), cell.rotation());
            Direction bridgeFacing = rotateDirection(bridgeForwardFacing(connector), cell.rotation());
            connectors.add(new ResolvedConnector(worldPos, connector, worldFacing, bridgeFacing, bridgeDescriptor(connector.bridgeType())));
        }
    }

    /**
     * Cached per seed and cell, including an empty list for empty cells. The lists are immutable
     * copies, so callers on any thread can iterate them.
     */
    private List<ResolvedConnector> connectorsForCell(long seed, int cellX, int cellY, int cellZ, StructureTemplateManager templateManager) {
        return connectorCache.computeIfAbsent(new CellKey(seed, cellX, cellY, cellZ), ignored -> {
            ResolvedCell cell = resolveCell(seed, cellX, cellY, cellZ);
            if (cell.definition() == null) {
                return List.of();
            }
            BakedCastleRoom room = bakedRoomFor(cell.definition(), templateManager);
            Vec3i templateSize = cell.topHalf() ? room.topSize() : room.bottomSize();
            BlockPos cellOrigin = cellOrigin(seed, cellX, cellY, cellZ);
            List<ResolvedConnector> connectors = new ArrayList<>();
            collectConnectors(connectors, room, cell, templateSize, cellOrigin);
            return List.copyOf(connectors);
        });
    }

    /**
     * Builds a box from the connector to the farthest point its bridge could reach, pads it by one
     * cell on every axis, and tests it for overlap with the chunk box. Connector (100, 60, 200)
     * stepping +X with max 128 reaches (228, 60, 200), which gives x 52..276, y 12..108 and z
     * 152..248.
     */
    private boolean bridgeCouldIntersectChunk(ResolvedConnector origin, BoundingBox chunkBox) {
        BlockPos step = origin.connector().movement().step(origin.bridgeFacing());
        BlockPos start = origin.worldPos();
        BlockPos end = start.m_7918_(
                step.m_123341_() * effectiveMaxLength(origin),
                step.m_123342_() * effectiveMaxLength(origin),
                step.m_123343_() * effectiveMaxLength(origin));
        int margin = CELL_SIZE;
        int minX = Math.min(start.m_123341_(), end.m_123341_()) - margin;
        int maxX = Math.max(start.m_123341_(), end.m_123341_()) + margin;
        int minY = Math.min(start.m_123342_(), end.m_123342_()) - margin;
        int maxY = Math.max(start.m_123342_(), end.m_123342_()) + margin;
        int minZ = Math.min(start.m_123343_(), end.m_123343_()) - margin;
        int maxZ = Math.max(start.m_123343_(), end.m_123343_()) + margin;
        return maxX >= chunkBox.m_162395_()
                && minX <= chunkBox.m_162399_()
                && maxY >= chunkBox.m_162396_()
                && minY <= chunkBox.m_162400_()
                && maxZ >= chunkBox.m_162398_()
                && minZ <= chunkBox.m_162401_();
    }

    /**
     * A connector that does not allow linking to an opposite never gets a target;
     * planBridgeFromOrigin then builds it free-standing.
     */
    private BridgeMatch findMatch(long seed, ResolvedConnector origin, StructureTemplateManager templateManager) {
        if (!origin.connector().allowConnectToOpposite()) {
            return null;
        }

        BlockPos step = origin.connector().movement().step(origin.bridgeFacing());
        BlockPos originAnchor = origin.worldPos();
        CellKey sourceCell = connectorCell(seed, originAnchor);
        int originMaxLength = effectiveMaxLength(origin);
        // Number of cells to walk along the bridge direction: ceil(max / 48) + 1. A max of 128
        // gives ceil(2.67) + 1 = 4 steps beyond the source cell.
        int maxCellDistance = Mth.m_14165_(originMaxLength / (double) CELL_SIZE) + 1;
        Set<CellKey> visitedCells = new HashSet<>();

        // Walks outward cell by cell and also checks the cells one above and one below each step.
        // This covers targets in columns whose vertical offset moves them to a neighbouring cell
        // index. The first target that passes every test is returned, so cells earlier in the walk
        // win.
        for (int cellDistance = 0; cellDistance <= maxCellDistance; cellDistance++) {
            CellKey center = bridgeSearchCell(sourceCell, step, cellDistance);
            for (int yOffset = -1; yOffset <= 1; yOffset++) {
                CellKey searchCell = new CellKey(seed, center.x(), center.y() + yOffset, center.z());
                // A cell reached twice, as happens when the step is purely vertical, is scanned
                // only once.
                if (!visitedCells.add(searchCell)) {
                    continue;
                }

                List<ResolvedConnector> cellConnectors = connectorsForCell(seed, searchCell.x(), searchCell.y(), searchCell.z(), templateManager);
                for (ResolvedConnector target : cellConnectors) {
                    if (BridgeEndpointKey.from(target).equals(BridgeEndpointKey.from(origin))) {
                        continue;
                    }
                    // -1 (not on the ray) fails the next test, since the lower bound is at least
                    // 1.
                    int distance = distanceAlongStep(originAnchor, target.worldPos(), step);
                    if (distance < Math.max(1, origin.connector().minLength()) || distance > originMaxLength) {
                        continue;
                    }
                    // Both ends must allow linking, share the bridge type, face opposite ways and
                    // belong to the same movement family. The distance must also fit the target's
                    // own length limits.
                    if (!target.connector().allowConnectToOpposite()
                            || !target.connector().bridgeType().equals(origin.connector().bridgeType())
                            || !target.worldFacing().equals(origin.worldFacing().m_122424_())
                            || !movementsCompatible(origin.connector().movement(), target.connector().movement())) {
                        continue;
                    }
                    if (distance < target.connector().minLength() || distance > effectiveMaxLength(target)) {
                        continue;
                    }
                    return new BridgeMatch(target, distance);
                }
            }
        }
        return null;
    }

    private CellKey connectorCell(long seed, BlockPos worldPos) {
        int cellX = Mth.m_14042_(worldPos.m_123341_(), CELL_SIZE);
        int cellZ = Mth.m_14042_(worldPos.m_123343_(), CELL_SIZE);
        int shiftedY = worldPos.m_123342_() - MIN_Y - columnVerticalOffset(seed, cellX, cellZ);
        return new CellKey(seed, cellX, Mth.m_14042_(shiftedY, CELL_SIZE), cellZ);
    }

    private CellKey bridgeSearchCell(CellKey sourceCell, BlockPos step, int cellDistance) {
        return new CellKey(
                sourceCell.seed(),
                sourceCell.x() + Integer.signum(step.m_123341_()) * cellDistance,
                sourceCell.y() + Integer.signum(step.m_123342_()) * cellDistance,
                sourceCell.z() + Integer.signum(step.m_123343_()) * cellDistance);
    }

    /**
     * Returns the one step count that takes origin to target, or -1. Every axis with a nonzero
     * step must give the same whole, non-negative count, and every axis with a zero step must have
     * zero difference. Step (1, 1, 0) with difference (5, 5, 0) gives 5, and with (5, 4, 0) gives
     * -1. An all-zero step yields -1, because no axis sets a count.
     */
    private int distanceAlongStep(BlockPos origin, BlockPos target, BlockPos step) {
        int distance = Integer.MIN_VALUE;
        int xDistance = axisDistance(target.m_123341_() - origin.m_123341_(), step.m_123341_());
        int yDistance = axisDistance(target.m_123342_() - origin.m_123342_(), step.m_123342_());
        int zDistance = axisDistance(target.m_123343_() - origin.m_123343_(), step.m_123343_());
        for (int axisDistance : List.of(xDistance, yDistance, zDistance)) {
            if (axisDistance == Integer.MIN_VALUE) {
                return -1;
            }
            if (axisDistance < 0) {
                continue;
            }
            if (distance != Integer.MIN_VALUE && distance != axisDistance) {
                return -1;
            }
            distance = axisDistance;
        }
        return distance == Integer.MIN_VALUE ? -1 : distance;
    }

    /**
     * Integer.MIN_VALUE means "cannot lie on the ray", which rejects the target. -1 means "this
     * axis sets no constraint", which the caller skips. A delta of 7 with step 2 is not a whole
     * multiple, and a delta of -5 with step 1 lies behind the origin; both are rejected.
     */
    private int axisDistance(int delta, int step) {
        if (step == 0) {
            return delta == 0 ? -1 : Integer.MIN_VALUE;
        }
        if (delta % step != 0 || delta / step < 0) {
            return Integer.MIN_VALUE;
        }
        return delta / step;
    }

    /**
     * Only sepulchral void pillars vary. The draw depends only on the world seed and the connector
     * position, so the many calls for one connector agree. random spans 0 to 1, variation spans
     * -0.3 to 0.3, and the result is clamped to minLength..512. Max 128 with random 0.75 gives
     * variation 0.15 and round(128 + 19.2) = 147.
     */
    private int effectiveMaxLength(ResolvedConnector origin) {
        int maxLength = origin.connector().maxLength();
        if (!isSepulchralVoidPillar(origin)) {
            return maxLength;
        }
        double random = deterministicRange(origin, 131, 1000000) / 999999.0D;
        double variation = ((random * 2.0D) - 1.0D) * SEPULCHRAL_PILLAR_MAX_LENGTH_VARIATION;
        int adjusted = (int) Math.round(maxLength + (variation * maxLength));
        return Mth.m_14045_(adjusted, origin.connector().minLength(), 512);
    }

    /**
     * Compares the path only, so pillar1 or pillar2 counts in any namespace. It applies only to
     * VERTICAL_DOWN connectors in a column whose biome is the sepulchral void.
     */
    private boolean isSepulchralVoidPillar(ResolvedConnector origin) {
        if (origin.connector().movement() != CastleBridgeMovement.VERTICAL_DOWN) {
            return false;
        }
        String bridgePath = origin.connector().bridgeType().m_135815_();
        if (!"pillar1".equals(bridgePath) && !"pillar2".equals(bridgePath)) {
            return false;
        }
        return isSepulchralVoidConnector(origin);
    }

    private boolean isSepulchralVoidConnector(ResolvedConnector origin) {
        int cellX = Mth.m_14042_(origin.worldPos().m_123341_(), CELL_SIZE);
        int cellZ = Mth.m_14042_(origin.worldPos().m_123343_(), CELL_SIZE);
        return InfinityCastleBiomeSettings.SEPULCHRAL_VOID_ID.equals(settingsAtCell(cellX, cellZ).biomeId());
    }

    /**
     * Math.floorMod keeps the result in 0..bound-1 even for negative hashes. The salt gives
     * independent draws for one connector: 131 for length, 137 for the mid endcap chance and 139
     * for its jitter.
     */
    private int deterministicRange(ResolvedConnector origin, int salt, int bound) {
        return Math.floorMod(mix(InfinityCastleGenerationContext.worldSeed(), origin.worldPos().m_123341_(), origin.worldPos().m_123342_(), origin.worldPos().m_123343_(), salt), bound);
    }

    /**
     * True for a downward pillar connector in the sepulchral void whose cell is the biome's
     * ceiling band, when its salt-97 hash mod 100 is below 30. The cell Y here is computed without
     * the column offset.
     */
    private boolean shouldPlaceImmediateSepulchralPillarShortEndcap(ResolvedConnector origin) {
        if (origin.connector().movement() != CastleBridgeMovement.VERTICAL_DOWN) {
            return false;
        }
        String bridgePath = origin.connector().bridgeType().m_135815_();
        if (!"pillar1".equals(bridgePath) && !"pillar2".equals(bridgePath)) {
            return false;
        }

        int cellX = Mth.m_14042_(origin.worldPos().m_123341_(), CELL_SIZE);
        int cellY = Mth.m_14042_(origin.worldPos().m_123342_() - MIN_Y, CELL_SIZE);
        int cellZ = Mth.m_14042_(origin.worldPos().m_123343_(), CELL_SIZE);
        InfinityCastleBiomeSettings settings = settingsAtCell(cellX, cellZ);
        if (!InfinityCastleBiomeSettings.SEPULCHRAL_VOID_ID.equals(settings.biomeId()) || cellY != settings.ceilingBandCell()) {
            return false;
        }

        return Math.floorMod(mix(InfinityCastleGenerationContext.worldSeed(), origin.worldPos().m_123341_(), origin.worldPos().m_123342_(), origin.worldPos().m_123343_(), 97), 100) < 30;
    }

    /**
     * Fetches the placement built without reservations and returns it if it clashes with none of
     * the current ones. Otherwise it rebuilds against the reservations and does not cache the
     * result, since that result depends on them. An empty cached entry returns null at once:
     * reservations only add collisions, so they cannot make a placement fit.
     */
    @Nullable
    private BridgePlacement resolveBridgePlacement(StructureTemplateManager templateManager, ResolvedConnector origin, @Nullable ResolvedConnector target, int targetDistance, Set<Long> reservedBridgeBlocks) {
        BridgePlacementKey key = BridgePlacementKey.from(InfinityCastleGenerationContext.worldSeed(), origin, target, targetDistance);
        Optional<BridgePlacement> cached = bridgePlacementCache.computeIfAbsent(key, ignored -> Optional.ofNullable(
                buildBridgePlacement(templateManager, origin, target, targetDistance, Set.of())));
        if (cached.isEmpty()) {
            return null;
        }
        BridgePlacement placement = cached.get();
        if (!intersects(placement.occupiedBlocks(), reservedBridgeBlocks)) {
            return placement;
        }
        return buildBridgePlacement(templateManager, origin, target, targetDistance, reservedBridgeBlocks);
    }

    @Nullable
    private BridgePlacement buildBridgePlacement(StructureTemplateManager templateManager, ResolvedConnector origin, @Nullable ResolvedConnector target, int targetDistance, Set<Long> reservedBridgeBlocks) {
        BridgeDescriptor descriptor = bridgeDescriptor(origin.connector().bridgeType());
        BakedTemplateData segment = templateFor(bridgeSegmentId(origin.connector().bridgeType(), origin.connector().movement()), templateManager);
        // A missing template bakes to an empty block list, so this also catches segment ids that
        // do not resolve.
        if (segment.blocks().isEmpty()) {
            LOGGER.warn("[KnY Worlds] Infinity Castle bridge segment template produced no blocks: type={}, movement={}, connector={}",
                    origin.connector().bridgeType(),
                    origin.connector().movement(),
                    origin.worldPos());
            return null;
        }
        BakedTemplateData fullEndcap = templateFor(bridgeEndId(origin.connector().bridgeType(), origin.connector().movement()), templateManager);
        BakedTemplateData shortEndcap = templateFor(bridgeShortEndId(origin.connector().bridgeType(), origin.connector().movement()), templateManager);
        int segmentLength = segmentLength(descriptor.authoringAxis(), segment.size());
        if (segmentLength <= 0) {
            return null;
        }

        // This Rotation applies to block states; positions are turned separately by
        // transformLocal. originOffset is the shift from localOriginOffset for downward movements,
        // turned toward the bridge facing.
        Rotation rotation = rotationForFacing(descriptor.authoringAxis(), origin.bridgeFacing());
        BlockPos originOffset = transformLocal(
                descriptor.authoringAxis(),
                localOriginOffset(origin.connector().movement(), segment.size()),
                origin.bridgeFacing());
        // Once entered, this branch always returns: if the short endcap collides, the origin gets
        // no bridge from this call, even where segments would fit.
        if (shouldPlaceImmediateSepulchralPillarShortEndcap(origin) && origin.connector().allowShortEndcap() && !shortEndcap.blocks().isEmpty()) {
            BlockPos endcapOffset = endcapOffset(origin.connector().movement(), true, descriptor, origin.bridgeFacing(), shortEndcap);
            Set<Long> shortEndcapBlocks = collectTemplateBlocks(shortEndcap, origin, descriptor, originOffset.m_121955_(endcapOffset), segmentLength, 0, true);
            if (!hasBridgeCollision(shortEndcapBlocks, templateManager, reservedBridgeBlocks)) {
                return new BridgePlacement(origin, null, segment, shortEndcap, 0, segmentLength, descriptor, originOffset, endcapOffset, List.of(), rotation, shortEndcapBlocks);
            }
            return null;
        }

        if (target != null) {
            // Uses enough whole segments to cover the distance, rounding up. Distance 20 with
            // segments of 6 gives ceil(3.33) = 4 repeats, 24 blocks, ending 4 blocks past the
            // target's distance.
            int repeats = Math.max(1, Mth.m_14165_((double) targetDistance / segmentLength));
            if (repeats * segmentLength < origin.connector().minLength()) {
                return null;
            }
            Set<Long> occupiedBlocks = collectBridgeBlocks(segment, origin, repeats, segmentLength, descriptor, originOffset);
            if (hasBridgeCollision(occupiedBlocks, templateManager, reservedBridgeBlocks)) {
                return null;
            }
            List<BridgeExtraEndcap> extraEndcaps = extraEndcapsForPlacement(origin, descriptor, fullEndcap, segmentLength, repeats);
            Set<Long> allBlocks = new HashSet<>(occupiedBlocks);
            addExtraEndcapBlocks(allBlocks, extraEndcaps, origin, descriptor, originOffset, segmentLength);
            return new BridgePlacement(origin, target, segment, null, repeats, segmentLength, descriptor, originOffset, null, extraEndcaps, rotation, allBlocks);
        }

        // maxRepeats rounds down, so the run stays within the effective max length: max 128 with
        // segments of 10 gives 12 repeats, 120 blocks.
        int maxRepeats = effectiveMaxLength(origin) / segmentLength;
        List<Set<Long>> cumulativeSegmentBlocks = new ArrayList<>();
        Set<Long> occupiedBlocks = new HashSet<>();
        cumulativeSegmentBlocks.add(Set.of());
        // Grows the run one segment at a time and stops at the first segment that hits a blocked
        // or reserved position or overlaps earlier segments. Afterwards,
        // cumulativeSegmentBlocks[r] holds the blocks of the first r segments, and index 0 is
        // empty.
        for (int repeat = 0; repeat < maxRepeats; repeat++) {
            Set<Long> repeatBlocks = collectTemplateBlocks(segment, origin, descriptor, originOffset, segmentLength, repeat, false);
            if (hasBridgeCollision(repeatBlocks, templateManager, reservedBridgeBlocks) || intersects(occupiedBlocks, repeatBlocks)) {
                break;
            }
            occupiedBlocks.addAll(repeatBlocks);
            cumulativeSegmentBlocks.add(new HashSet<>(occupiedBlocks));
        }

        // Tries the longest run first and shortens it until an endcap fits, skipping runs shorter
        // than minLength. With segments of 8, minLength 20 and a stop at repeat 5, runs of 5, 4
        // and 3 segments (40, 32 and 24 blocks) are tried, and 2 (16) is skipped. A run of 0
        // segments is tried only when minLength is 0 or less.
        for (int repeats = cumulativeSegmentBlocks.size() - 1; repeats >= 0; repeats--) {
            if (repeats * segmentLength < origin.connector().minLength()) {
                continue;
            }
            Set<Long> segmentBlocks = cumulativeSegmentBlocks.get(repeats);
            // The full endcap comes first. The short one is tried at the same length only if the
            // full one is not allowed, has no blocks, collides, or overlaps the run.
            if (origin.connector().allowEndcap() && !fullEndcap.blocks().isEmpty()) {
                BlockPos endcapOffset = endcapOffset(origin.connector().movement(), false, descriptor, origin.bridgeFacing(), fullEndcap);
                Set<Long> fullEndcapBlocks = collectTemplateBlocks(fullEndcap, origin, descriptor, originOffset.m_121955_(endcapOffset), segmentLength, repeats, true);
                if (!hasBridgeCollision(fullEndcapBlocks, templateManager, reservedBridgeBlocks) && !intersects(segmentBlocks, fullEndcapBlocks)) {
                    Set<Long> allBlocks = new HashSet<>(segmentBlocks);
                    allBlocks.addAll(fullEndcapBlocks);
                    List<BridgeExtraEndcap> extraEndcaps = extraEndcapsForPlacement(origin, descriptor, fullEndcap, segmentLength, repeats);
                    addExtraEndcapBlocks(allBlocks, extraEndcaps, origin, descriptor, originOffset, segmentLength);
                    return new BridgePlacement(origin, null, segment, fullEndcap, repeats, segmentLength, descriptor, originOffset, endcapOffset, extraEndcaps, rotation, allBlocks);
                }
            }
            if (origin.connector().allowShortEndcap() && !shortEndcap.blocks().isEmpty()) {
                BlockPos endcapOffset = endcapOffset(origin.connector().movement(), true, descriptor, origin.bridgeFacing(), shortEndcap);
                Set<Long> shortEndcapBlocks = collectTemplateBlocks(shortEndcap, origin, descriptor, originOffset.m_121955_(endcapOffset), segmentLength, repeats, true);
                if (!hasBridgeCollision(shortEndcapBlocks, templateManager, reservedBridgeBlocks) && !intersects(segmentBlocks, shortEndcapBlocks)) {
                    Set<Long> allBlocks = new HashSet<>(segmentBlocks);
                    allBlocks.addAll(shortEndcapBlocks);
                    // Extra mid-height endcaps use the full endcap template even when the bridge
                    // ends in a short one.
                    List<BridgeExtraEndcap> extraEndcaps = extraEndcapsForPlacement(origin, descriptor, fullEndcap, segmentLength, repeats);
                    addExtraEndcapBlocks(allBlocks, extraEndcaps, origin, descriptor, originOffset, segmentLength);
                    return new BridgePlacement(origin, null, segment, shortEndcap, repeats, segmentLength, descriptor, originOffset, endcapOffset, extraEndcaps, rotation, allBlocks);
                }
            }
        }
        return null;
    }

    /**
     * Blocks of repeats consecutive segments, so that a matched bridge is checked as one piece.
     */
    private Set<Long> collectBridgeBlocks(BakedTemplateData segment, ResolvedConnector origin, int repeats, int segmentLength, BridgeDescriptor descriptor, BlockPos originOffset) {
        Set<Long> blocks = new HashSet<>();
        for (int repeat = 0; repeat < repeats; repeat++) {
            blocks.addAll(collectTemplateBlocks(segment, origin, descriptor, originOffset, segmentLength, repeat, false));
        }
        return blocks;
    }

    /**
     * Only for pillar1 bridges accepted by shouldPlaceMiddleSepulchralPillar1Endcap. The middle
     * length is half the run plus the jitter, clamped to 1..total. Segments of 10 with 6 repeats
     * give 60, and a jitter of 3 makes 33. The endcap then sits 33 blocks lower than the main
     * endcap offset puts it, at repeat 0, so no repeat advance is added.
     */
    private List<BridgeExtraEndcap> extraEndcapsForPlacement(ResolvedConnector origin, BridgeDescriptor descriptor, BakedTemplateData fullEndcap, int segmentLength, int repeats) {
        if (!shouldPlaceMiddleSepulchralPillar1Endcap(origin) || fullEndcap.blocks().isEmpty() || repeats <= 0) {
            return List.of();
        }
        int totalLength = segmentLength * repeats;
        int jitter = deterministicRange(origin, 139, (SEPULCHRAL_PILLAR_1_MIDDLE_ENDCAP_Y_JITTER * 2) + 1) - SEPULCHRAL_PILLAR_1_MIDDLE_ENDCAP_Y_JITTER;
        int middleLength = Mth.m_14045_((totalLength / 2) + jitter, 1, Math.max(1, totalLength));
        BlockPos endcapOffset = endcapOffset(origin.connector().movement(), false, descriptor, origin.bridgeFacing(), fullEndcap)
                .m_7918_(0, -middleLength, 0);
        return List.of(new BridgeExtraEndcap(fullEndcap, endcapOffset, 0));
    }

    /**
     * Adds each extra endcap's blocks, computed exactly as plannedBlocksForPlacement will place
     * them.
     */
    private void addExtraEndcapBlocks(Set<Long> blocks, List<BridgeExtraEndcap> extraEndcaps, ResolvedConnector origin, BridgeDescriptor descriptor, BlockPos originOffset, int segmentLength) {
        for (BridgeExtraEndcap extraEndcap : extraEndcaps) {
            blocks.addAll(collectTemplateBlocks(extraEndcap.endcap(), origin, descriptor,
                    originOffset.m_121955_(extraEndcap.endcapOffset()), segmentLength, extraEndcap.repeat(), true));
        }
    }

    /**
     * All four conditions must hold; the last one compares a 0..99 draw with 10.
     */
    private boolean shouldPlaceMiddleSepulchralPillar1Endcap(ResolvedConnector origin) {
        return origin.connector().movement() == CastleBridgeMovement.VERTICAL_DOWN
                && "pillar1".equals(origin.connector().bridgeType().m_135815_())
                && isSepulchralVoidConnector(origin)
                && deterministicRange(origin, 137, 100) < Math.round(SEPULCHRAL_PILLAR_1_MIDDLE_ENDCAP_CHANCE * 100.0D);
    }

    /**
     * Long keys of one repeat of a template, with positions computed exactly as in
     * collectPlannedTemplateBlocks, so what is reserved matches what is placed. States for which
     * m_60795_ is true are skipped; bakeTemplate has already dropped those.
     */
    private Set<Long> collectTemplateBlocks(BakedTemplateData template, ResolvedConnector origin, BridgeDescriptor descriptor, BlockPos originOffset, int segmentLength, int repeat, boolean isEndcap) {
        Set<Long> blocks = new HashSet<>();
        BlockPos repeatOffset = repeatOffset(origin.bridgeFacing(), origin.connector().movement(), segmentLength, repeat);
        BlockPos localEndcapOriginOffset = isEndcap ? localEndcapOriginOffset(descriptor, origin.connector().movement(), template.size()) : BlockPos.f_121853_;
        for (BakedRoomBlock block : template.blocks()) {
            if (block.state().m_60795_()) {
                continue;
            }
            BlockPos transformed = isEndcap
                    ? transformEndcapLocal(descriptor, origin.connector().movement(), block.localPos(), origin.bridgeFacing())
                    : transformLocal(descriptor.authoringAxis(), block.localPos(), origin.bridgeFacing());
            BlockPos worldPos = origin.worldPos().m_121955_(originOffset).m_121955_(localEndcapOriginOffset).m_121955_(transformed).m_121955_(repeatOffset);
            blocks.add(worldPos.m_121878_());
        }
        return blocks;
    }

    /**
     * True as soon as one block is reserved by a committed bridge, lies in a void band that
     * forbids bridges, lies outside the world height, or lies in the room geometry of its cell.
     */
    private boolean hasBridgeCollision(Set<Long> blocks, StructureTemplateManager templateManager, Set<Long> reservedBridgeBlocks) {
        for (long block : blocks) {
            if (reservedBridgeBlocks.contains(block) || isBridgeBlockedPosition(BlockPos.m_122022_(block), templateManager)) {
                return true;
            }
        }
        return false;
    }

    private boolean intersects(Set<Long> first, Set<Long> second) {
        for (long block : first) {
            if (second.contains(block)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stair-down movements (STAIR_DOWN, VERTICAL_STAIR_DOWN, SIDE_STAIR_DOWN) read the
     * descriptor's down offsets; all others read the normal ones. The offset is turned the same
     * way as the endcap's blocks. Descriptors built with the four-argument constructor have zero
     * down offsets.
     */
    private BlockPos endcapOffset(CastleBridgeMovement movement, boolean shortEndcap, BridgeDescriptor descriptor, Direction facing, BakedTemplateData endcap) {
        BlockPos localOffset = switch (movement) {
            case STAIR_DOWN, VERTICAL_STAIR_DOWN, SIDE_STAIR_DOWN -> shortEndcap ? descriptor.downShortEndOffset() : descriptor.downEndOffset();
            default -> shortEndcap ? descriptor.shortEndOffset() : descriptor.endOffset();
        };
        return transformEndcapLocal(descriptor, movement, localOffset, facing);
    }

    private boolean isBridgeBlockedPosition(BlockPos worldPos, StructureTemplateManager templateManager) {
        return isBridgeBlockedByMiddleVoid(worldPos) || isRoomGeometryOccupied(worldPos, templateManager);
    }

    /**
     * Blocks only positions whose cell lies in the biome's void band, and only when
     * bridgesCrossVoidBand is false. The cell Y is y / 48 without the column offset.
     */
    private boolean isBridgeBlockedByMiddleVoid(BlockPos pos) {
        int cellX = Mth.m_14042_(pos.m_123341_(), CELL_SIZE);
        int cellY = Mth.m_14042_(pos.m_123342_() - MIN_Y, CELL_SIZE);
        int cellZ = Mth.m_14042_(pos.m_123343_(), CELL_SIZE);
        InfinityCastleBiomeSettings settings = settingsAtCell(cellX, cellZ);
        return cellY >= settings.voidBandMinCell()
                && cellY <= settings.voidBandMaxCell()
                && !settings.bridgesCrossVoidBand();
    }

    /**
     * Anything outside 0..479 counts as occupied, which keeps bridges inside the world height.
     * Inside that range, the position is assigned to a cell using the column offset, moved back
     * into the unrotated template frame with inverseRotateLocal, and looked up in that cell's
     * baked occupied set. Only that one cell's room is consulted. With offset 12, y = 30 falls in
     * cell 0 (18 / 48); a cell index outside 0..9 counts as free.
     */
    private boolean isRoomGeometryOccupied(BlockPos worldPos, StructureTemplateManager templateManager) {
        if (worldPos.m_123342_() < MIN_Y || worldPos.m_123342_() >= MIN_Y + HEIGHT) {
            return true;
        }

        int cellX = Mth.m_14042_(worldPos.m_123341_(), CELL_SIZE);
        int cellZ = Mth.m_14042_(worldPos.m_123343_(), CELL_SIZE);
        long seed = InfinityCastleGenerationContext.worldSeed();
        int columnOffset = columnVerticalOffset(seed, cellX, cellZ);
        int shiftedY = worldPos.m_123342_() - MIN_Y - columnOffset;
        int cellY = Mth.m_14042_(shiftedY, CELL_SIZE);
        if (cellY < 0 || cellY >= VERTICAL_CELLS) {
            return false;
        }

        ResolvedCell cell = resolveCell(seed, cellX, cellY, cellZ);
        if (cell.definition() == null) {
            return false;
        }

        BakedCastleRoom room = bakedRoomFor(cell.definition(), templateManager);
        Vec3i templateSize = cell.topHalf() ? room.topSize() : room.bottomSize();
        int maxX = templateSize.m_123341_() - 1;
        int maxZ = templateSize.m_123343_() - 1;
        BlockPos cellOrigin = cellOrigin(seed, cellX, cellY, cellZ);
        BlockPos rotatedLocal = worldPos.m_121996_(cellOrigin);
        BlockPos local = inverseRotateLocal(rotatedLocal, cell.rotation(), maxX, maxZ);
        Set<Long> occupiedBlocks = cell.topHalf() ? room.topOccupiedBlocks() : room.bottomOccupiedBlocks();
        return occupiedBlocks.contains(local.m_121878_());
    }

    /**
     * Stair-down movements use the "_down" variant, while VERTICAL_DOWN uses the plain name. The
     * namespace is the bridge type's own, which normalizeBridgeType sets to kny_worlds for
     * pillars.
     */
    private ResourceLocation bridgeSegmentId(ResourceLocation bridgeType, CastleBridgeMovement movement) {
        BridgeDescriptor descriptor = bridgeDescriptor(bridgeType);
        String path = descriptor.templateName();
        if (isDownMovement(movement)) {
            path += "_down";
        }
        return ResourceLocation.fromNamespaceAndPath(bridgeType.m_135827_(), path);
    }

    /**
     * Endcaps follow the same naming rule, with "_end" and "_endshort" suffixes after the optional
     * "_down".
     */
    private ResourceLocation bridgeEndId(ResourceLocation bridgeType, CastleBridgeMovement movement) {
        BridgeDescriptor descriptor = bridgeDescriptor(bridgeType);
        String path = descriptor.templateName() + (isDownMovement(movement) ? "_down_end" : "_end");
        return ResourceLocation.fromNamespaceAndPath(bridgeType.m_135827_(), path);
    }

    private ResourceLocation bridgeShortEndId(ResourceLocation bridgeType, CastleBridgeMovement movement) {
        BridgeDescriptor descriptor = bridgeDescriptor(bridgeType);
        String path = descriptor.templateName() + (isDownMovement(movement) ? "_down_endshort" : "_endshort");
        return ResourceLocation.fromNamespaceAndPath(bridgeType.m_135827_(), path);
    }

    /**
     * All three axes beginning with POSITIVE_X turn within the horizontal plane; POSITIVE_Y
     * mirrors for DOWN only; POSITIVE_Y_POSITIVE_Z turns relative to SOUTH.
     */
    private BlockPos transformLocal(BridgeAuthoringAxis authoringAxis, BlockPos local, Direction facing) {
        return switch (authoringAxis) {
            case POSITIVE_X, POSITIVE_X_POSITIVE_Y, POSITIVE_X_POSITIVE_Z -> transformHorizontalLocal(local, facing);
            case POSITIVE_Y -> transformVerticalLocal(local, facing);
            case POSITIVE_Y_POSITIVE_Z -> transformVerticalStairLocal(local, facing);
        };
    }

    private Vec3 transformLocal(BridgeAuthoringAxis authoringAxis, Vec3 local, Direction facing) {
        return switch (authoringAxis) {
            case POSITIVE_X, POSITIVE_X_POSITIVE_Y, POSITIVE_X_POSITIVE_Z -> transformHorizontalLocal(local, facing);
            case POSITIVE_Y -> transformVerticalLocal(local, facing);
            case POSITIVE_Y_POSITIVE_Z -> transformVerticalStairLocal(local, facing);
        };
    }

    /**
     * Only the pillar descriptors set mirrorVerticalDown to false. Their downward endcaps are
     * therefore neither mirrored nor turned and keep the template's up direction. Every other
     * descriptor comes from a constructor that sets the flag to true.
     */
    private boolean keepsVerticalDownEndcapUpright(BridgeDescriptor descriptor, CastleBridgeMovement movement) {
        return movement == CastleBridgeMovement.VERTICAL_DOWN
                && descriptor.authoringAxis() == BridgeAuthoringAxis.POSITIVE_Y
                && !descriptor.mirrorVerticalDown();
    }

    private BlockPos transformEndcapLocal(BridgeDescriptor descriptor, CastleBridgeMovement movement, BlockPos local, Direction facing) {
        if (keepsVerticalDownEndcapUpright(descriptor, movement)) {
            return local;
        }
        return transformLocal(descriptor.authoringAxis(), local, facing);
    }

    private Vec3 transformEndcapLocal(BridgeDescriptor descriptor, CastleBridgeMovement movement, Vec3 local, Direction facing) {
        if (keepsVerticalDownEndcapUpright(descriptor, movement)) {
            return local;
        }
        return transformLocal(descriptor.authoringAxis(), local, facing);
    }

    /**
     * For an upright endcap under a downward pillar, shifts it down by its height minus one, so
     * its top row sits level with the endcap anchor. A 5-high endcap spans offsets -4 to 0.
     */
    private BlockPos localEndcapOriginOffset(BridgeDescriptor descriptor, CastleBridgeMovement movement, Vec3i endcapSize) {
        if (keepsVerticalDownEndcapUpright(descriptor, movement)) {
            return new BlockPos(0, 1 - endcapSize.m_123342_(), 0);
        }
        return BlockPos.f_121853_;
    }

    /**
     * First applies the state's own rotation. Then, for a DirectionProperty named "facing" that
     * this left unchanged, it sets the value rotateDirection gives if that value differs and the
     * property allows it. A block still facing NORTH after CLOCKWISE_90 becomes EAST if EAST is
     * allowed.
     */
    private BlockState rotateBlockState(BlockState state, Rotation rotation) {
        BlockState rotated = state.m_60717_(rotation);
        if (rotation == Rotation.NONE) {
            return rotated;
        }

        for (Property<?> property : rotated.m_61147_()) {
            if (property instanceof DirectionProperty directionProperty && "facing".equals(property.m_61708_())) {
                Direction originalFacing = state.m_61138_(directionProperty)
                        ? state.m_61143_(directionProperty)
                        : rotated.m_61143_(directionProperty);
                Direction currentFacing = rotated.m_61143_(directionProperty);
                Direction rotatedFacing = rotateDirection(originalFacing, rotation);
                if (currentFacing == originalFacing && rotatedFacing != currentFacing && directionProperty.m_6908_().contains(rotatedFacing)) {
                    rotated = rotated.m_61124_(directionProperty, rotatedFacing);
                }
            }
        }
        return rotated;
    }

    /**
     * Quarter turns move the four horizontal directions and leave UP and DOWN unchanged.
     * CLOCKWISE_180 reverses a direction whose axis passes m_122479_ and leaves any other
     * unchanged.
     */
    private Direction rotateDirection(Direction direction, Rotation rotation) {
        return switch (rotation) {
            case NONE -> direction;
            case CLOCKWISE_90 -> switch (direction) {
                case NORTH -> Direction.EAST;
                case EAST -> Direction.SOUTH;
                case SOUTH -> Direction.WEST;
                case WEST -> Direction.NORTH;
                default -> direction;
            };
            case CLOCKWISE_180 -> direction.m_122434_().m_122479_() ? direction.m_122424_() : direction;
            case COUNTERCLOCKWISE_90 -> switch (direction) {
                case NORTH -> Direction.WEST;
                case EAST -> Direction.NORTH;
                case SOUTH -> Direction.EAST;
                case WEST -> Direction.SOUTH;
                default -> direction;
            };
        };
    }

    /**
     * Vertical stairs advance SOUTH before the cell rotation, whatever the connector block faces.
     * Every other movement advances along the connector's own facing.
     */
    private Direction bridgeForwardFacing(CastleConnector connector) {
        return switch (connector.movement()) {
            case VERTICAL_STAIR_DOWN, VERTICAL_STAIR_UP -> Direction.SOUTH;
            default -> connector.localFacing();
        };
    }

    /**
     * Turns a position authored along +X about the connector so that +X points along facing,
     * without any footprint shift. NORTH maps (4, 0, 1) to (1, 0, -4), four blocks north.
     * Non-horizontal facings leave the position unchanged.
     */
    private BlockPos transformHorizontalLocal(BlockPos local, Direction facing) {
        int x = local.m_123341_();
        int y = local.m_123342_();
        int z = local.m_123343_();
        return switch (facing) {
            case NORTH -> new BlockPos(z, y, -x);
            case EAST -> new BlockPos(x, y, z);
            case SOUTH -> new BlockPos(-z, y, x);
            case WEST -> new BlockPos(-x, y, -z);
            default -> new BlockPos(x, y, z);
        };
    }

    /**
     * Same mapping, applied to exact entity positions.
     */
    private Vec3 transformHorizontalLocal(Vec3 local, Direction facing) {
        double x = local.f_82479_;
        double y = local.f_82480_;
        double z = local.f_82481_;
        return switch (facing) {
            case NORTH -> new Vec3(z, y, -x);
            case EAST -> new Vec3(x, y, z);
            case SOUTH -> new Vec3(-z, y, x);
            case WEST -> new Vec3(-x, y, -z);
            default -> new Vec3(x, y, z);
        };
    }

    /**
     * Mirrors Y only for DOWN, so (1, 3, 0) becomes (1, -3, 0); every other facing keeps the
     * template as authored.
     */
    private BlockPos transformVerticalLocal(BlockPos local, Direction facing) {
        if (facing == Direction.DOWN) {
            return new BlockPos(local.m_123341_(), -local.m_123342_(), local.m_123343_());
        }
        return local;
    }

    private Vec3 transformVerticalLocal(Vec3 local, Direction facing) {
        if (facing == Direction.DOWN) {
            return new Vec3(local.f_82479_, -local.f_82480_, local.f_82481_);
        }
        return local;
    }

    /**
     * Turns a position authored along +Z (SOUTH) and treats a vertical facing as SOUTH. EAST maps
     * (0, 0, 1) to (1, 0, 0).
     */
    private BlockPos transformVerticalStairLocal(BlockPos local, Direction facing) {
        int x = local.m_123341_();
        int y = local.m_123342_();
        int z = local.m_123343_();
        Direction horizontalFacing = facing.m_122434_().m_122479_() ? facing : Direction.SOUTH;
        return switch (horizontalFacing) {
            case NORTH -> new BlockPos(-x, y, -z);
            case EAST -> new BlockPos(z, y, -x);
            case SOUTH -> new BlockPos(x, y, z);
            case WEST -> new BlockPos(-z, y, x);
            default -> new BlockPos(x, y, z);
        };
    }

    private Vec3 transformVerticalStairLocal(Vec3 local, Direction facing) {
        double x = local.f_82479_;
        double y = local.f_82480_;
        double z = local.f_82481_;
        Direction horizontalFacing = facing.m_122434_().m_122479_() ? facing : Direction.SOUTH;
        return switch (horizontalFacing) {
            case NORTH -> new Vec3(-x, y, -z);
            case EAST -> new Vec3(z, y, -x);
            case SOUTH -> new Vec3(x, y, z);
            case WEST -> new Vec3(-z, y, x);
            default -> new Vec3(x, y, z);
        };
    }

    /**
     * Block-state rotation that matches the position transforms: measured from SOUTH for
     * POSITIVE_Y_POSITIVE_Z, none for POSITIVE_Y, and measured from EAST for the rest.
     */
    private Rotation rotationForFacing(BridgeAuthoringAxis authoringAxis, Direction facing) {
        if (authoringAxis == BridgeAuthoringAxis.POSITIVE_Y_POSITIVE_Z) {
            return rotationForFacingFromSouth(facing);
        }
        if (authoringAxis == BridgeAuthoringAxis.POSITIVE_Y) {
            return Rotation.NONE;
        }
        return rotationForFacingFromEast(facing);
    }

    /**
     * NORTH is a quarter turn counterclockwise from EAST, matching transformHorizontalLocal, which
     * sends +X to -Z.
     */
    private Rotation rotationForFacingFromEast(Direction facing) {
        return switch (facing) {
            case NORTH -> Rotation.COUNTERCLOCKWISE_90;
            case EAST -> Rotation.NONE;
            case SOUTH -> Rotation.CLOCKWISE_90;
            case WEST -> Rotation.CLOCKWISE_180;
            default -> Rotation.NONE;
        };
    }

    private Rotation rotationForFacingFromSouth(Direction facing) {
        return switch (facing) {
            case NORTH -> Rotation.CLOCKWISE_180;
            case EAST -> Rotation.COUNTERCLOCKWISE_90;
            case SOUTH -> Rotation.NONE;
            case WEST -> Rotation.CLOCKWISE_90;
            default -> Rotation.NONE;
        };
    }

    /**
     * Offset of segment number repeat from the first segment, with amount = segmentLength ×
     * repeat. Facing SOUTH with amount 10: STAIR_UP gives (0, 10, 10), STAIR_DOWN (0, -10, 10),
     * VERTICAL_STAIR_UP (0, 10, 10), VERTICAL_STAIR_DOWN (0, 10, -10), SIDE_STAIR_UP (-10, 0, 10),
     * SIDE_STAIR_DOWN (10, 0, 10) and VERTICAL_DOWN (0, -10, 0).
     */
    private BlockPos repeatOffset(Direction facing, CastleBridgeMovement movement, int segmentLength, int repeat) {
        int amount = segmentLength * repeat;
        return switch (movement) {
            case HORIZONTAL -> new BlockPos(facing.m_122429_() * amount, 0, facing.m_122431_() * amount);
            case STAIR_UP -> new BlockPos(facing.m_122429_() * amount, amount, facing.m_122431_() * amount);
            case STAIR_DOWN -> new BlockPos(facing.m_122429_() * amount, -amount, facing.m_122431_() * amount);
            case VERTICAL_STAIR_UP -> verticalStairOffset(facing, amount, amount);
            case VERTICAL_STAIR_DOWN -> verticalStairOffset(facing, amount, -amount);
            case SIDE_STAIR_UP -> sideStairOffset(facing, amount, amount);
            case SIDE_STAIR_DOWN -> sideStairOffset(facing, amount, -amount);
            case VERTICAL_UP -> new BlockPos(0, amount, 0);
            case VERTICAL_DOWN -> new BlockPos(0, -amount, 0);
        };
    }

    /**
     * A vertical facing falls back to SOUTH, matching transformVerticalStairLocal.
     */
    private BlockPos verticalStairOffset(Direction facing, int vertical, int forward) {
        Direction horizontalFacing = facing.m_122434_().m_122479_() ? facing : Direction.SOUTH;
        return new BlockPos(horizontalFacing.m_122429_() * forward, vertical, horizontalFacing.m_122431_() * forward);
    }

    /**
     * A positive sideways value points a quarter turn clockwise from facing: east of NORTH, south
     * of EAST.
     */
    private BlockPos sideStairOffset(Direction facing, int forward, int sideways) {
        return switch (facing) {
            case NORTH -> new BlockPos(sideways, 0, -forward);
            case EAST -> new BlockPos(forward, 0, sideways);
            case SOUTH -> new BlockPos(-sideways, 0, forward);
            case WEST -> new BlockPos(-forward, 0, -sideways);
            default -> new BlockPos(forward, 0, sideways);
        };
    }

    /**
     * Chosen by path alone, so the namespace does not matter; an unknown path gets a descriptor
     * named bridge1 with zero end offsets. The first two offsets shift the full and the short
     * endcap from the point just past the last segment. Stair and side-stair types also set their
     * down variants, and the pillars switch vertical mirroring off.
     */
    private BridgeDescriptor bridgeDescriptor(ResourceLocation bridgeType) {
        return switch (bridgeType.m_135815_()) {
            case "bridge1" -> new BridgeDescriptor(BridgeAuthoringAxis.POSITIVE_X, new BlockPos(0, 0, -2), BlockPos.f_121853_, "bridge1");
            case "bridge2" -> new BridgeDescriptor(BridgeAuthoringAxis.POSITIVE_X, new BlockPos(0, 0, -1), BlockPos.f_121853_, "bridge2");
            case "bridge3" -> new BridgeDescriptor(BridgeAuthoringAxis.POSITIVE_X, new BlockPos(0, 0, -2), BlockPos.f_121853_, "bridge3");
            case "stair1" -> new BridgeDescriptor(BridgeAuthoringAxis.POSITIVE_X_POSITIVE_Y, new BlockPos(0, 0, -2), new BlockPos(0, 0, 0), new BlockPos(0, -2, 0), new BlockPos(0, -1, 0), "stair1");
            case "stair2" -> new BridgeDescriptor(BridgeAuthoringAxis.POSITIVE_X_POSITIVE_Y, new BlockPos(0, 0, -1), BlockPos.f_121853_, new BlockPos(0, 2, -1), new BlockPos(0, 3, 0), "stair2");
            case "vert_bridge1" -> new BridgeDescriptor(BridgeAuthoringAxis.POSITIVE_Y, new BlockPos(-2, 0, 0), BlockPos.f_121853_, "vert_bridge1");
            case "pillar1" -> new BridgeDescriptor(BridgeAuthoringAxis.POSITIVE_Y, new BlockPos(0, 0, 0), BlockPos.f_121853_, BlockPos.f_121853_, BlockPos.f_121853_, false, "pillar1");
            case "pillar2" -> new BridgeDescriptor(BridgeAuthoringAxis.POSITIVE_Y, new BlockPos(-1, 0, -1), BlockPos.f_121853_, BlockPos.f_121853_, BlockPos.f_121853_, false, "pillar2");
            case "vert_stair2" -> new BridgeDescriptor(BridgeAuthoringAxis.POSITIVE_Y_POSITIVE_Z, new BlockPos(-1, 0, 0), BlockPos.f_121853_, new BlockPos(-1, 0, 2), new BlockPos(0, 0, 3), "vert_stair2");
            case "flipped_bridge1" -> new BridgeDescriptor(BridgeAuthoringAxis.POSITIVE_X, new BlockPos(0, -2, -2), new BlockPos(0, 1, 0), new BlockPos(0, 1, 0), new BlockPos(0, 1, 0), "flipped_bridge1");
            case "side_bridge1" -> new BridgeDescriptor(BridgeAuthoringAxis.POSITIVE_X, new BlockPos(0, -2, 0), BlockPos.f_121853_, "side_bridge1");
            case "side_bridge2" -> new BridgeDescriptor(BridgeAuthoringAxis.POSITIVE_X, new BlockPos(0, -1, 0), BlockPos.f_121853_, "side_bridge2");
            case "side_bridge3" -> new BridgeDescriptor(BridgeAuthoringAxis.POSITIVE_X, new BlockPos(0, -2, 0), BlockPos.f_121853_, "side_bridge3");
            case "side_stair1" -> new BridgeDescriptor(BridgeAuthoringAxis.POSITIVE_X_POSITIVE_Z, new BlockPos(0, -2, 0), new BlockPos(0, 0, 0), new BlockPos(0, -2, 0), new BlockPos(0, 0, -1), "side_stair1");
            case "side_stair2" -> new BridgeDescriptor(BridgeAuthoringAxis.POSITIVE_X_POSITIVE_Z, new BlockPos(0, -1, 0), BlockPos.f_121853_, new BlockPos(0, -1, 2), new BlockPos(0, 0, 3), "side_stair2");
            default -> new BridgeDescriptor(BridgeAuthoringAxis.POSITIVE_X, BlockPos.f_121853_, BlockPos.f_121853_, "bridge1");
        };
    }

    /**
     * Each family accepts both its up and its down form, so STAIR_UP pairs with STAIR_DOWN;
     * different families never pair.
     */
    private boolean movementsCompatible(CastleBridgeMovement a, CastleBridgeMovement b) {
        return switch (a) {
            case HORIZONTAL -> b == CastleBridgeMovement.HORIZONTAL;
            case STAIR_UP, STAIR_DOWN -> b == CastleBridgeMovement.STAIR_UP || b == CastleBridgeMovement.STAIR_DOWN;
            case VERTICAL_UP, VERTICAL_DOWN -> b == CastleBridgeMovement.VERTICAL_UP || b == CastleBridgeMovement.VERTICAL_DOWN;
            case VERTICAL_STAIR_UP, VERTICAL_STAIR_DOWN -> b == CastleBridgeMovement.VERTICAL_STAIR_UP || b == CastleBridgeMovement.VERTICAL_STAIR_DOWN;
            case SIDE_STAIR_UP, SIDE_STAIR_DOWN -> b == CastleBridgeMovement.SIDE_STAIR_UP || b == CastleBridgeMovement.SIDE_STAIR_DOWN;
        };
    }

    /**
     * VERTICAL_DOWN is not counted here, so it uses the plain template names and the normal end
     * offsets.
     */
    private boolean isDownMovement(CastleBridgeMovement movement) {
        return movement == CastleBridgeMovement.STAIR_DOWN
                || movement == CastleBridgeMovement.VERTICAL_STAIR_DOWN
                || movement == CastleBridgeMovement.SIDE_STAIR_DOWN;
    }

    /**
     * Length along the authoring axis, Y for the vertical axes and X otherwise, and never below 1.
     */
    private int segmentLength(BridgeAuthoringAxis axis, Vec3i size) {
        return switch (axis) {
            case POSITIVE_Y, POSITIVE_Y_POSITIVE_Z -> Math.max(1, size.m_123342_());
            default -> Math.max(1, size.m_123341_());
        };
    }

    /**
     * Shift applied before turning: STAIR_DOWN starts one template height lower, and
     * VERTICAL_STAIR_DOWN and SIDE_STAIR_DOWN start one template depth back along local Z.
     */
    private BlockPos localOriginOffset(CastleBridgeMovement movement, Vec3i size) {
        return switch (movement) {
            case STAIR_DOWN -> new BlockPos(0, -size.m_123342_(), 0);
            case VERTICAL_STAIR_DOWN, SIDE_STAIR_DOWN -> new BlockPos(0, 0, -size.m_123343_());
            default -> BlockPos.f_121853_;
        };
    }

    /**
     * Keyed by template id, so a template used by several bridge types is baked once.
     */
    private BakedTemplateData templateFor(ResourceLocation templateId, StructureTemplateManager templateManager) {
        return templateCache.computeIfAbsent(templateId, id -> bakeTemplate(id, templateManager));
    }

    private BakedCastleRoom bakedRoomFor(CastleRoomDefinition definition, StructureTemplateManager templateManager) {
        return roomCache.computeIfAbsent(definition.id(), ignored -> bakeRoom(definition, templateManager));
    }

    /**
     * A room without a top template uses the bottom template for both halves. Halves are baked
     * directly, without going through templateCache.
     */
    private BakedCastleRoom bakeRoom(CastleRoomDefinition definition, StructureTemplateManager templateManager) {
        BakedTemplateData bottom = bakeTemplate(definition.bottomTemplate(), templateManager);
        BakedTemplateData top = definition.topTemplate() == null
                ? bottom
                : bakeTemplate(definition.topTemplate(), templateManager);
        return new BakedCastleRoom(definition, bottom.size(), top.size(), bottom.template(), top.template(), bottom.blocks(), top.blocks(), bottom.entities(), top.entities(), bottom.connectors(), top.connectors(), bottom.occupiedBlocks(), top.occupiedBlocks());
    }

    /**
     * A missing template bakes to a 48-block cube size and empty lists, so rooms and bridges that
     * use it place nothing.
     */
    private BakedTemplateData bakeTemplate(ResourceLocation templateId, StructureTemplateManager templateManager) {
        Optional<StructureTemplate> templateOptional = templateManager.m_230407_(templateId);
        if (templateOptional.isEmpty()) {
            LOGGER.warn("[KnY Worlds] Infinity Castle missing structure template: {}", templateId);
            return new BakedTemplateData(new Vec3i(CELL_SIZE, CELL_SIZE, CELL_SIZE), new StructureTemplate(), List.of(), List.of(), List.of(), Set.of());
        }

        StructureTemplate template = templateOptional.get();
        CompoundTag saved = template.m_74618_(new CompoundTag());
        Vec3i size = readSize(saved);
        List<BlockState> palette = readPalette(saved);
        List<BakedRoomBlock> blocks = new ArrayList<>();
        List<BakedRoomEntity> entities = readEntities(saved);
        List<CastleConnector> connectors = new ArrayList<>();
        Set<Long> occupiedBlocks = new HashSet<>();

        ListTag blockTags = saved.m_128437_("blocks", 10);
        for (int i = 0; i < blockTags.size(); i++) {
            CompoundTag blockTag = blockTags.m_128728_(i);
            ListTag posTag = blockTag.m_128437_("pos", 3);
            BlockPos localPos = new BlockPos(posTag.m_128763_(0), posTag.m_128763_(1), posTag.m_128763_(2));
            // Out-of-range palette indices are clamped: index 12 with a 10-entry palette reads
            // entry 9, and a negative index reads entry 0. readPalette never returns an empty
            // list, so the clamp always finds an entry.
            BlockState state = palette.get(Math.max(0, Math.min(blockTag.m_128451_("state"), palette.size() - 1)));
            CompoundTag blockEntityTag = blockTag.m_128425_("nbt", 10) ? blockTag.m_128469_("nbt").m_6426_() : null;

            // Connector blocks become CastleConnector entries and are neither placed nor counted
            // as occupied, so bridge checks do not treat their positions as room geometry.
            if (isBridgerBlock(state)) {
                connectors.add(readConnector(localPos, state, blockEntityTag));
                continue;
            }

            // occupiedBlocks uses template-local coordinates; isRoomGeometryOccupied maps world
            // positions back into this frame before looking them up.
            if (shouldBake(state)) {
                blocks.add(new BakedRoomBlock(localPos, state, blockEntityTag));
                occupiedBlocks.add(localPos.m_121878_());
            }
        }

        if (!connectors.isEmpty() || DEBUG_GENERATION) {
            LOGGER.debug("[KnY Worlds] Infinity Castle baked template {}: blocks={}, connectors={}", templateId, blocks.size(), connectors.size());
        }

        return new BakedTemplateData(size, template, blocks, entities, connectors, occupiedBlocks);
    }

    /**
     * An entry needs a three-double pos (tag type 6), a three-int blockPos and an nbt compound;
     * any other entry is skipped.
     */
    private List<BakedRoomEntity> readEntities(CompoundTag saved) {
        List<BakedRoomEntity> entities = new ArrayList<>();
        ListTag entityTags = saved.m_128437_("entities", 10);
        for (int i = 0; i < entityTags.size(); i++) {
            CompoundTag entityEntry = entityTags.m_128728_(i);
            ListTag posTag = entityEntry.m_128437_("pos", 6);
            ListTag blockPosTag = entityEntry.m_128437_("blockPos", 3);
            if (posTag.size() != 3 || blockPosTag.size() != 3 || !entityEntry.m_128425_("nbt", 10)) {
                continue;
            }
            entities.add(new BakedRoomEntity(
                    new Vec3(posTag.m_128772_(0), posTag.m_128772_(1), posTag.m_128772_(2)),
                    new BlockPos(blockPosTag.m_128763_(0), blockPosTag.m_128763_(1), blockPosTag.m_128763_(2)),
                    entityEntry.m_128469_("nbt").m_6426_()));
        }
        return List.copyOf(entities);
    }

    private static boolean shouldBake(BlockState state) {
        return !state.m_60795_();
    }

    /**
     * Without a block lookup the palette is a single default state, so every block index clamps to
     * it. Templates with several palettes use only the first one, and an empty result also falls
     * back to the single default state.
     */
    private List<BlockState> readPalette(CompoundTag saved) {
        HolderGetter<Block> blockLookup = InfinityCastleGenerationContext.blockLookup();
        if (blockLookup == null) {
            return List.of(Blocks.f_50016_.m_49966_());
        }

        List<BlockState> palette = new ArrayList<>();
        if (saved.m_128425_("palettes", 9)) {
            ListTag palettes = saved.m_128437_("palettes", 9);
            if (!palettes.isEmpty()) {
                ListTag firstPalette = palettes.m_128744_(0);
                for (int i = 0; i < firstPalette.size(); i++) {
                    palette.add(NbtUtils.m_247651_(blockLookup, firstPalette.m_128728_(i)));
                }
            }
        } else {
            ListTag paletteTag = saved.m_128437_("palette", 10);
            for (int i = 0; i < paletteTag.size(); i++) {
                palette.add(NbtUtils.m_247651_(blockLookup, paletteTag.m_128728_(i)));
            }
        }

        if (palette.isEmpty()) {
            palette.add(Blocks.f_50016_.m_49966_());
        }
        return palette;
    }

    /**
     * A size list with any count other than three falls back to a 48-block cube.
     */
    private Vec3i readSize(CompoundTag saved) {
        ListTag sizeTag = saved.m_128437_("size", 3);
        if (sizeTag.size() == 3) {
            return new Vec3i(sizeTag.m_128763_(0), sizeTag.m_128763_(1), sizeTag.m_128763_(2));
        }
        return new Vec3i(CELL_SIZE, CELL_SIZE, CELL_SIZE);
    }

    /**
     * Missing fields fall back to defaults: bridge1 when BridgeType is absent or unparsable,
     * HORIZONTAL as the fallback passed to CastleBridgeMovement.fromName, EAST when the state
     * lacks the facing property, max 128, min 1, priority 0, and every Allow flag true unless a
     * byte tag says otherwise.
     */
    private CastleConnector readConnector(BlockPos localPos, BlockState state, @Nullable CompoundTag blockEntityTag) {
        CompoundTag tag = blockEntityTag == null ? new CompoundTag() : blockEntityTag;
        ResourceLocation bridgeType = tag.m_128425_("BridgeType", 8)
                ? Optional.ofNullable(ResourceLocation.m_135820_(tag.m_128461_("BridgeType"))).orElse(defaultBridgeType())
                : defaultBridgeType();
        bridgeType = normalizeBridgeType(bridgeType);
        CastleBridgeMovement movement = CastleBridgeMovement.fromName(
                tag.m_128425_("Movement", 8) ? tag.m_128461_("Movement") : CastleBridgeMovement.HORIZONTAL.name(),
                CastleBridgeMovement.HORIZONTAL);
        return new CastleConnector(
                localPos,
                bridgeType,
                movement,
                state.m_61138_(BlockStateProperties.f_61372_) ? state.m_61143_(BlockStateProperties.f_61372_) : Direction.EAST,
                tag.m_128425_("MaxLength", 3) ? tag.m_128451_("MaxLength") : MAX_BRIDGE_LENGTH,
                tag.m_128425_("MinLength", 3) ? tag.m_128451_("MinLength") : 1,
                tag.m_128425_("Priority", 3) ? tag.m_128451_("Priority") : 0,
                !tag.m_128425_("AllowEndcap", 1) || tag.m_128471_("AllowEndcap"),
                !tag.m_128425_("AllowShortEndcap", 1) || tag.m_128471_("AllowShortEndcap"),
                !tag.m_128425_("AllowConnectToOpposite", 1) || tag.m_128471_("AllowConnectToOpposite"),
                !tag.m_128425_("AllowMerge", 1) || tag.m_128471_("AllowMerge"));
    }

    /**
     * Looks the block up by id on every call; if the registry has no such block, no state counts
     * as a connector.
     */
    private boolean isBridgerBlock(BlockState state) {
        return BuiltInRegistries.f_256975_.m_6612_(BRIDGER_BLOCK_ID).map(state::m_60713_).orElse(false);
    }

    private void markSidewaysFenceForPostprocessing(ChunkAccess chunk, BlockPos pos, BlockState state) {
        if (isSidewaysFenceBlock(state) && chunk instanceof ProtoChunk protoChunk) {
            protoChunk.m_8113_(pos);
        }
    }

    /**
     * Matches any block in that namespace whose path ends in "sideways_fence".
     */
    private boolean isSidewaysFenceBlock(BlockState state) {
        ResourceLocation blockId = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_());
        return "kimetsunoyaibamultiplayer".equals(blockId.m_135827_()) && blockId.m_135815_().endsWith("sideways_fence");
    }

    private ResourceLocation defaultBridgeType() {
        return DEFAULT_BRIDGE_TYPE;
    }

    /**
     * Moves pillar1 and pillar2 into the kny_worlds namespace whatever namespace the tag gave, so
     * their templates are looked up there. Other types keep their namespace.
     */
    private ResourceLocation normalizeBridgeType(ResourceLocation bridgeType) {
        if (!"pillar1".equals(bridgeType.m_135815_()) && !"pillar2".equals(bridgeType.m_135815_())) {
            return bridgeType;
        }
        return ResourceLocation.fromNamespaceAndPath("kny_worlds", bridgeType.m_135815_());
    }

    /**
     * Precedence, first hit wins: out of range, the copied top cell, the void band, fixed floor or
     * ceiling rooms, a room claimed by the -X neighbour, one claimed by the -Z neighbour, the top
     * half of a double-height room below, and finally the cell's own draw. Every step is computed
     * from the seed, the coordinates and the biome settings, so any cell can be resolved from
     * anywhere without stored state.
     */
    private ResolvedCell resolveCell(long seed, int cellX, int cellY, int cellZ) {
        if (cellY < 0 || cellY >= VERTICAL_CELLS) {
            return new ResolvedCell(null, Rotation.NONE, false);
        }

        // The top cell reuses the layout of the bottom cell.
        if (cellY == DUPLICATE_TOP_CELL) {
            return resolveCell(seed, cellX, 0, cellZ);
        }

        if (isMiddleVoidBand(cellX, cellY, cellZ)) {
            return new ResolvedCell(null, Rotation.NONE, false);
        }

        // Fixed bands draw from their own room list and are kept out of pairing, because
        // isNormalRoomBand excludes them.
        if (isFixedRoomBand(cellX, cellY, cellZ)) {
            BaseChoice fixed = chooseBaseChoice(seed, cellX, cellY, cellZ, false);
            return new ResolvedCell(fixed.definition(), fixed.rotation(), false);
        }

        ResolvedCell positiveXNeighbor = resolvePositiveXNeighbor(seed, cellX, cellY, cellZ);
        if (positiveXNeighbor.definition() != null) {
            return positiveXNeighbor;
        }

        ResolvedCell positiveZNeighbor = resolvePositiveZNeighbor(seed, cellX, cellY, cellZ);
        if (positiveZNeighbor.definition() != null) {
            return positiveZNeighbor;
        }

        BaseChoice below = doubleHeightBelow(seed, cellX, cellY, cellZ);
        if (below != null) {
            return new ResolvedCell(below.definition(), below.rotation(), true);
        }

        // A drawn room that wants a partner, but whose cell is not an active base for it, is
        // swapped for the fallback draw, which has no partner rooms.
        BaseChoice current = chooseBaseChoice(seed, cellX, cellY, cellZ, mayStartDoubleHeight(cellX, cellY, cellZ));
        if (current.definition() != null && current.definition().hasPositiveXNeighbor() && !isActivePositiveXBase(seed, cellX, cellY, cellZ)) {
            current = chooseFallbackBaseChoice(seed, cellX, cellY, cellZ, mayStartDoubleHeight(cellX, cellY, cellZ));
        } else if (current.definition() != null && current.definition().hasPositiveZNeighbor() && !isActivePositiveZBase(seed, cellX, cellY, cellZ)) {
            current = chooseFallbackBaseChoice(seed, cellX, cellY, cellZ, mayStartDoubleHeight(cellX, cellY, cellZ));
        }
        return new ResolvedCell(current.definition(), current.rotation(), false);
    }

    /**
     * This cell becomes the west cell's partner room, with the west cell's rotation, when both
     * columns share a biome and the west cell is an active +X base.
     */
    private ResolvedCell resolvePositiveXNeighbor(long seed, int cellX, int cellY, int cellZ) {
        if (!isReplaceableByHorizontalNeighbor(cellX, cellY, cellZ) || !sameBiomeCell(cellX - 1, cellZ, cellX, cellZ)) {
            return new ResolvedCell(null, Rotation.NONE, false);
        }

        BaseChoice west = chooseBaseChoice(seed, cellX - 1, cellY, cellZ, mayStartDoubleHeight(cellX - 1, cellY, cellZ));
        if (west.definition() != null && isActivePositiveXBase(seed, cellX - 1, cellY, cellZ)) {
            return new ResolvedCell(west.definition().positiveXNeighbor(), west.rotation(), false);
        }
        return new ResolvedCell(null, Rotation.NONE, false);
    }

    private ResolvedCell resolvePositiveZNeighbor(long seed, int cellX, int cellY, int cellZ) {
        if (!isReplaceableByHorizontalNeighbor(cellX, cellY, cellZ) || !sameBiomeCell(cellX, cellZ - 1, cellX, cellZ)) {
            return new ResolvedCell(null, Rotation.NONE, false);
        }

        BaseChoice north = chooseBaseChoice(seed, cellX, cellY, cellZ - 1, mayStartDoubleHeight(cellX, cellY, cellZ - 1));
        if (north.definition() != null && isActivePositiveZBase(seed, cellX, cellY, cellZ - 1)) {
            return new ResolvedCell(north.definition().positiveZNeighbor(), north.rotation(), false);
        }
        return new ResolvedCell(null, Rotation.NONE, false);
    }

    /**
     * Salt 0 picks the room and salt 1 the rotation, and rooms that disallow rotation get NONE.
     * This raw draw does not look at neighbour claims; the callers apply those.
     */
    private BaseChoice chooseBaseChoice(long seed, int cellX, int cellY, int cellZ, boolean allowDoubleHeight) {
        InfinityCastleBiomeSettings settings = settingsAtCell(cellX, cellZ);
        List<CastleRoomDefinition> candidates = candidatesForCell(settings, cellY, allowDoubleHeight);
        CastleRoomDefinition definition = weightedPickWithEmpty(settings, seed, cellX, cellY, cellZ, candidates, 0);
        if (definition == null) {
            return new BaseChoice(null, Rotation.NONE);
        }
        long rotationHash = mix(seed, cellX, cellY, cellZ, 1);
        Rotation rotation = definition.allowRotation() ? rotationForHash(rotationHash) : Rotation.NONE;
        return new BaseChoice(definition, rotation);
    }

    /**
     * Salts 31 and 32 make this draw independent of the raw draw, which uses salts 0 and 1.
     */
    private BaseChoice chooseFallbackBaseChoice(long seed, int cellX, int cellY, int cellZ, boolean allowDoubleHeight) {
        InfinityCastleBiomeSettings settings = settingsAtCell(cellX, cellZ);
        List<CastleRoomDefinition> source = candidatesForCell(settings, cellY, allowDoubleHeight);
        List<CastleRoomDefinition> candidates = new ArrayList<>();
        // Only single rooms without a horizontal neighbour are eligible, so the fallback never needs a
        // partner, nor a top half that the cell above (which reads the first draw) would not place.
        for (CastleRoomDefinition definition : source) {
            if (!definition.hasHorizontalNeighbor() && !definition.isDoubleHeight()) {
                candidates.add(definition);
            }
        }
        CastleRoomDefinition definition = weightedPickWithEmpty(settings, seed, cellX, cellY, cellZ, candidates, 31);
        if (definition == null) {
            return new BaseChoice(null, Rotation.NONE);
        }
        long rotationHash = mix(seed, cellX, cellY, cellZ, 32);
        Rotation rotation = definition.allowRotation() ? rotationForHash(rotationHash) : Rotation.NONE;
        return new BaseChoice(definition, rotation);
    }

    @Nullable
    private CastleRoomDefinition weightedPickWithEmpty(InfinityCastleBiomeSettings settings, long seed, int cellX, int cellY, int cellZ, List<CastleRoomDefinition> candidates, int salt) {
        int emptyCellWeight = emptyCellWeightForCell(settings, cellY);
        int totalWeight = emptyCellWeight + candidates.stream().mapToInt(CastleRoomDefinition::weight).sum();
        if (totalWeight <= 0) {
            return null;
        }

        int pick = Math.floorMod(mix(seed, cellX, cellY, cellZ, salt), totalWeight);
        if (pick < emptyCellWeight) {
            return null;
        }
        pick -= emptyCellWeight;

        int cursor = 0;
        for (CastleRoomDefinition definition : candidates) {
            cursor += definition.weight();
            if (pick < cursor) {
                return definition;
            }
        }
        return candidates.isEmpty() ? null : candidates.get(0);
    }

    /**
     * If the floor and ceiling bands are the same cell, the floor list wins. Outside them,
     * double-height rooms are offered only where one may start.
     */
    private List<CastleRoomDefinition> candidatesForCell(InfinityCastleBiomeSettings settings, int cellY, boolean allowDoubleHeight) {
        if (cellY == settings.floorBandCell() && !settings.floorRooms().isEmpty()) {
            return settings.floorRooms();
        }
        if (cellY == settings.ceilingBandCell() && !settings.ceilingRooms().isEmpty()) {
            return settings.ceilingRooms();
        }
        return allowDoubleHeight ? settings.rooms() : settings.singleHeightRooms();
    }

    /**
     * Fixed bands that have rooms get no empty share, so the draw fills them whenever their
     * weights sum above zero.
     */
    private int emptyCellWeightForCell(InfinityCastleBiomeSettings settings, int cellY) {
        if ((cellY == settings.floorBandCell() && !settings.floorRooms().isEmpty())
                || (cellY == settings.ceilingBandCell() && !settings.ceilingRooms().isEmpty())) {
            return 0;
        }
        return settings.emptyCellWeight();
    }

    /**
     * Double-height rooms start only on cells 0, 2, 4 and 6 (even and below 8), with both that
     * cell and the one above in the normal band. Their top halves fall on cells 1, 3, 5 or 7.
     */
    private boolean mayStartDoubleHeight(int cellX, int cellY, int cellZ) {
        return cellY >= 0
                && cellY < VERTICAL_CELLS - 2
                && cellY % 2 == 0
                && isNormalRoomBand(cellX, cellY, cellZ)
                && isNormalRoomBand(cellX, cellY + 1, cellZ);
    }

    private boolean isMiddleVoidBand(int cellX, int cellY, int cellZ) {
        InfinityCastleBiomeSettings settings = settingsAtCell(cellX, cellZ);
        return cellY >= settings.voidBandMinCell() && cellY <= settings.voidBandMaxCell();
    }

    private boolean isFixedRoomBand(int cellX, int cellY, int cellZ) {
        InfinityCastleBiomeSettings settings = settingsAtCell(cellX, cellZ);
        return (cellY == settings.floorBandCell() && !settings.floorRooms().isEmpty())
                || (cellY == settings.ceilingBandCell() && !settings.ceilingRooms().isEmpty());
    }

    private boolean isNormalRoomBand(int cellX, int cellY, int cellZ) {
        return !isMiddleVoidBand(cellX, cellY, cellZ) && !isFixedRoomBand(cellX, cellY, cellZ);
    }

    private boolean isReplaceableByHorizontalNeighbor(int cellX, int cellY, int cellZ) {
        return isNormalRoomBand(cellX, cellY, cellZ);
    }

    /**
     * Block origin of a cell: cell (2, 3, 1) in a column offset by 10 starts at (96, 3 × 48 + 10 =
     * 154, 48).
     */
    private BlockPos cellOrigin(long seed, int cellX, int cellY, int cellZ) {
        return new BlockPos(cellX * CELL_SIZE, MIN_Y + cellY * CELL_SIZE + columnVerticalOffset(seed, cellX, cellZ), cellZ * CELL_SIZE);
    }

    /**
     * Columns that hold or receive a +X or +Z pair get offset 0, so both rooms of a pair sit at
     * the same height. The test covers this column as a base and the -X and -Z columns as bases
     * that point into it. All other columns use rawColumnVerticalOffset.
     */
    private int columnVerticalOffset(long seed, int cellX, int cellZ) {
        if (columnHasPositiveXNeighbor(seed, cellX, cellZ)
                || columnHasPositiveXNeighbor(seed, cellX - 1, cellZ)
                || columnHasPositiveZNeighbor(seed, cellX, cellZ)
                || columnHasPositiveZNeighbor(seed, cellX, cellZ - 1)) {
            return 0;
        }
        return rawColumnVerticalOffset(seed, cellX, cellZ);
    }

    /**
     * Scans cells 0..8; cell 9 copies cell 0 and never acts as a base of its own.
     */
    private boolean columnHasPositiveXNeighbor(long seed, int cellX, int cellZ) {
        for (int cellY = 0; cellY < DUPLICATE_TOP_CELL; cellY++) {
            if (!isNormalRoomBand(cellX, cellY, cellZ)) {
                continue;
            }
            if (isActivePositiveXBase(seed, cellX, cellY, cellZ)) {
                return true;
            }
        }
        return false;
    }

    private boolean columnHasPositiveZNeighbor(long seed, int cellX, int cellZ) {
        for (int cellY = 0; cellY < DUPLICATE_TOP_CELL; cellY++) {
            if (!isNormalRoomBand(cellX, cellY, cellZ)) {
                continue;
            }
            if (isActivePositiveZBase(seed, cellX, cellY, cellZ)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A base is active only if all of these hold. Both cells are normal and share a biome. Its raw
     * draw wants a +X partner, and no double-height room from below covers it. Neither cell could
     * be claimed along Z. The east cell can be replaced. Excluding Z claims on both cells, with
     * the matching rule in isActivePositiveZBase, keeps an active X pair and an active Z pair from
     * ever sharing a cell.
     */
    private boolean isActivePositiveXBase(long seed, int cellX, int cellY, int cellZ) {
        if (!isNormalRoomBand(cellX, cellY, cellZ) || !isReplaceableByHorizontalNeighbor(cellX + 1, cellY, cellZ)) {
            return false;
        }
        if (!sameBiomeCell(cellX, cellZ, cellX + 1, cellZ)) {
            return false;
        }
        if (!hasRawPositiveXNeighbor(seed, cellX, cellY, cellZ) || doubleHeightBelow(seed, cellX, cellY, cellZ) != null) {
            return false;
        }
        if (rawPositiveZClaimsCell(seed, cellX, cellY, cellZ) || rawPositiveZClaimsCell(seed, cellX + 1, cellY, cellZ)) {
            return false;
        }

        if (!canReplaceEastCellWithPositiveXNeighbor(seed, cellX, cellY, cellZ)) {
            return false;
        }

        // In a run of consecutive bases only every other one claims its neighbour.
        int consecutiveWestBases = 0;
        // With raw +X bases at x = 0, 1 and 2 and none at x = -1, the counts are 0, 1 and 2. Cells
        // 0 and 2 may therefore claim their east neighbours and cell 1 may not. The count uses raw
        // draws only, not band or biome.
        for (int scanX = cellX - 1; hasRawPositiveXNeighbor(seed, scanX, cellY, cellZ); scanX--) {
            consecutiveWestBases++;
        }
        return consecutiveWestBases % 2 == 0;
    }

    /**
     * Same rules as isActivePositiveXBase, with X and Z swapped.
     */
    private boolean isActivePositiveZBase(long seed, int cellX, int cellY, int cellZ) {
        if (!isNormalRoomBand(cellX, cellY, cellZ) || !isReplaceableByHorizontalNeighbor(cellX, cellY, cellZ + 1)) {
            return false;
        }
        if (!sameBiomeCell(cellX, cellZ, cellX, cellZ + 1)) {
            return false;
        }
        if (!hasRawPositiveZNeighbor(seed, cellX, cellY, cellZ) || doubleHeightBelow(seed, cellX, cellY, cellZ) != null) {
            return false;
        }
        if (rawPositiveXClaimsCell(seed, cellX, cellY, cellZ) || rawPositiveXClaimsCell(seed, cellX, cellY, cellZ + 1)) {
            return false;
        }

        if (!canReplaceSouthCellWithPositiveZNeighbor(seed, cellX, cellY, cellZ)) {
            return false;
        }

        int consecutiveNorthBases = 0;
        for (int scanZ = cellZ - 1; hasRawPositiveZNeighbor(seed, cellX, cellY, scanZ); scanZ--) {
            consecutiveNorthBases++;
        }
        return consecutiveNorthBases % 2 == 0;
    }

    /**
     * The east cell can be replaced only if nothing else claims it. Unless this is cell 8, the
     * cell above must not draw a room with a horizontal partner. The cell below must not draw a
     * double-height room whose top half would fill it. Its own draw must be empty or a single room
     * without a partner.
     */
    private boolean canReplaceEastCellWithPositiveXNeighbor(long seed, int cellX, int cellY, int cellZ) {
        int eastX = cellX + 1;
        if (!isReplaceableByHorizontalNeighbor(eastX, cellY, cellZ)) {
            return false;
        }

        if (cellY < VERTICAL_CELLS - 2) {
            BaseChoice eastAbove = chooseBaseChoice(seed, eastX, cellY + 1, cellZ, mayStartDoubleHeight(eastX, cellY + 1, cellZ));
            if (eastAbove.definition() != null && eastAbove.definition().hasHorizontalNeighbor()) {
                return false;
            }
        }
        if (cellY > 0) {
            BaseChoice eastBelow = chooseBaseChoice(seed, eastX, cellY - 1, cellZ, mayStartDoubleHeight(eastX, cellY - 1, cellZ));
            if (eastBelow.definition() != null && eastBelow.definition().isDoubleHeight()) {
                return false;
            }
        }

        BaseChoice east = chooseBaseChoice(seed, eastX, cellY, cellZ, mayStartDoubleHeight(eastX, cellY, cellZ));
        return east.definition() == null || (!east.definition().isDoubleHeight() && !east.definition().hasHorizontalNeighbor());
    }

    private boolean canReplaceSouthCellWithPositiveZNeighbor(long seed, int cellX, int cellY, int cellZ) {
        int southZ = cellZ + 1;
        if (!isReplaceableByHorizontalNeighbor(cellX, cellY, southZ)) {
            return false;
        }

        if (cellY < VERTICAL_CELLS - 2) {
            BaseChoice southAbove = chooseBaseChoice(seed, cellX, cellY + 1, southZ, mayStartDoubleHeight(cellX, cellY + 1, southZ));
            if (southAbove.definition() != null && southAbove.definition().hasHorizontalNeighbor()) {
                return false;
            }
        }
        if (cellY > 0) {
            BaseChoice southBelow = chooseBaseChoice(seed, cellX, cellY - 1, southZ, mayStartDoubleHeight(cellX, cellY - 1, southZ));
            if (southBelow.definition() != null && southBelow.definition().isDoubleHeight()) {
                return false;
            }
        }

        BaseChoice south = chooseBaseChoice(seed, cellX, cellY, southZ, mayStartDoubleHeight(cellX, cellY, southZ));
        return south.definition() == null || (!south.definition().isDoubleHeight() && !south.definition().hasHorizontalNeighbor());
    }

    /**
     * The double-height room drawn for the cell below, whose top half fills this cell, or null.
     * resolveCell places that half before the cell's own draw, so a base drawn here is never placed.
     */
    @Nullable
    private BaseChoice doubleHeightBelow(long seed, int cellX, int cellY, int cellZ) {
        if (cellY <= 0) {
            return null;
        }
        BaseChoice below = chooseBaseChoice(seed, cellX, cellY - 1, cellZ, mayStartDoubleHeight(cellX, cellY - 1, cellZ));
        return below.definition() != null && below.definition().isDoubleHeight() ? below : null;
    }

    /**
     * Raw means the cell's first draw, before claims or fallback.
     */
    private boolean hasRawPositiveXNeighbor(long seed, int cellX, int cellY, int cellZ) {
        BaseChoice choice = chooseBaseChoice(seed, cellX, cellY, cellZ, mayStartDoubleHeight(cellX, cellY, cellZ));
        return choice.definition() != null && choice.definition().hasPositiveXNeighbor();
    }

    private boolean hasRawPositiveZNeighbor(long seed, int cellX, int cellY, int cellZ) {
        BaseChoice choice = chooseBaseChoice(seed, cellX, cellY, cellZ, mayStartDoubleHeight(cellX, cellY, cellZ));
        return choice.definition() != null && choice.definition().hasPositiveZNeighbor();
    }

    /**
     * Looser than the active test. It is true when this cell or its west neighbour would be a +X
     * base in the normal band and a shared biome, whatever the parity count or the east cell's own
     * draw.
     */
    private boolean rawPositiveXClaimsCell(long seed, int cellX, int cellY, int cellZ) {
        return rawPositiveXBaseCanClaim(seed, cellX, cellY, cellZ) || rawPositiveXBaseCanClaim(seed, cellX - 1, cellY, cellZ);
    }

    private boolean rawPositiveZClaimsCell(long seed, int cellX, int cellY, int cellZ) {
        return rawPositiveZBaseCanClaim(seed, cellX, cellY, cellZ) || rawPositiveZBaseCanClaim(seed, cellX, cellY, cellZ - 1);
    }

    private boolean rawPositiveXBaseCanClaim(long seed, int cellX, int cellY, int cellZ) {
        return isNormalRoomBand(cellX, cellY, cellZ)
                && isReplaceableByHorizontalNeighbor(cellX + 1, cellY, cellZ)
                && sameBiomeCell(cellX, cellZ, cellX + 1, cellZ)
                && hasRawPositiveXNeighbor(seed, cellX, cellY, cellZ);
    }

    private boolean rawPositiveZBaseCanClaim(long seed, int cellX, int cellY, int cellZ) {
        return isNormalRoomBand(cellX, cellY, cellZ)
                && isReplaceableByHorizontalNeighbor(cellX, cellY, cellZ + 1)
                && sameBiomeCell(cellX, cellZ, cellX, cellZ + 1)
                && hasRawPositiveZNeighbor(seed, cellX, cellY, cellZ);
    }

    /**
     * Uses cell Y 0 and salt 7, so every cell in the column shares one offset in
     * 0..maxColumnVerticalOffset; a maximum of 12 allows 13 values.
     */
    private int rawColumnVerticalOffset(long seed, int cellX, int cellZ) {
        return Math.floorMod(mix(seed, cellX, 0, cellZ, 7), settingsAtCell(cellX, cellZ).maxColumnVerticalOffset() + 1);
    }

    private boolean sameBiomeCell(int firstCellX, int firstCellZ, int secondCellX, int secondCellZ) {
        return biomeSource.biomeIdAtCell(firstCellX, firstCellZ).equals(biomeSource.biomeIdAtCell(secondCellX, secondCellZ));
    }

    /**
     * floorMod keeps the index in 0..3 even for negative hashes.
     */
    private Rotation rotationForHash(long hash) {
        return switch (Math.floorMod(hash, 4)) {
            case 0 -> Rotation.NONE;
            case 1 -> Rotation.CLOCKWISE_90;
            case 2 -> Rotation.CLOCKWISE_180;
            default -> Rotation.COUNTERCLOCKWISE_90;
        };
    }

    /**
     * Turns a position inside the footprint 0..maxX by 0..maxZ so it stays inside the rotated
     * footprint; inverseRotateLocal undoes it. With maxX = maxZ = 47, CLOCKWISE_90 sends (5, 0,
     * 10) to (37, 0, 5), and the inverse returns (5, 0, 10).
     */
    private BlockPos rotateLocal(BlockPos localPos, Rotation rotation, int maxX, int maxZ) {
        return switch (rotation) {
            case NONE -> localPos;
            case CLOCKWISE_90 -> new BlockPos(maxZ - localPos.m_123343_(), localPos.m_123342_(), localPos.m_123341_());
            case CLOCKWISE_180 -> new BlockPos(maxX - localPos.m_123341_(), localPos.m_123342_(), maxZ - localPos.m_123343_());
            case COUNTERCLOCKWISE_90 -> new BlockPos(localPos.m_123343_(), localPos.m_123342_(), maxX - localPos.m_123341_());
        };
    }

    /**
     * Version for exact positions, measured against the full size instead of size - 1, as
     * placeEntities requires.
     */
    private Vec3 rotateLocal(Vec3 localPos, Rotation rotation, Vec3i templateSize) {
        return switch (rotation) {
            case NONE -> localPos;
            case CLOCKWISE_90 -> new Vec3(templateSize.m_123343_() - localPos.f_82481_, localPos.f_82480_, localPos.f_82479_);
            case CLOCKWISE_180 -> new Vec3(templateSize.m_123341_() - localPos.f_82479_, localPos.f_82480_, templateSize.m_123343_() - localPos.f_82481_);
            case COUNTERCLOCKWISE_90 -> new Vec3(localPos.f_82481_, localPos.f_82480_, templateSize.m_123341_() - localPos.f_82479_);
        };
    }

    private BlockPos inverseRotateLocal(BlockPos rotatedLocalPos, Rotation rotation, int maxX, int maxZ) {
        return switch (rotation) {
            case NONE -> rotatedLocalPos;
            case CLOCKWISE_90 -> new BlockPos(rotatedLocalPos.m_123343_(), rotatedLocalPos.m_123342_(), maxZ - rotatedLocalPos.m_123341_());
            case CLOCKWISE_180 -> new BlockPos(maxX - rotatedLocalPos.m_123341_(), rotatedLocalPos.m_123342_(), maxZ - rotatedLocalPos.m_123343_());
            case COUNTERCLOCKWISE_90 -> new BlockPos(maxX - rotatedLocalPos.m_123343_(), rotatedLocalPos.m_123342_(), rotatedLocalPos.m_123341_());
        };
    }

    /**
     * Deterministic hash of seed, cell and salt. Every random choice in this class comes from it
     * through Math.floorMod, so equal inputs give equal results on any thread and in any call
     * order. Each int is widened to long before the multiply.
     */
    private long mix(long seed, int cellX, int cellY, int cellZ, int salt) {
        long value = seed;
        value ^= cellX * 341873128712L;
        value ^= cellY * 132897987541L;
        value ^= cellZ * 42317861L;
        value ^= salt * 73428767L;
        return mix64(value);
    }

    /**
     * Three xor-shift steps with two multiplies in between; the same input always gives the same
     * output.
     */
    private long mix64(long input) {
        input = (input ^ (input >>> 33)) * -49064778989728563L;
        input = (input ^ (input >>> 33)) * -4265267296055464877L;
        return input ^ (input >>> 33);
    }

    /**
     * Elapsed time is truncated to whole milliseconds before it is compared or logged.
     */
    private static void logSlow(String stage, long startNanos, long thresholdMillis) {
        long elapsedMillis = (System.nanoTime() - startNanos) / 1_000_000L;
        if (DEBUG_GENERATION) {
            LOGGER.debug("[KnY Worlds] Infinity Castle {} took {} ms", stage, elapsedMillis);
        } else if (elapsedMillis >= thresholdMillis) {
            LOGGER.warn("[KnY Worlds] Infinity Castle slow generation: {} took {} ms", stage, elapsedMillis);
        }
    }

    /**
     * Records every call and warns when one chunk takes 250 ms or more. Every 500th call logs the
     * running average and maximum. The private static counters are never reset in this class, so
     * the figures cover every call since the class loaded.
     */
    private static void recordBridgePerformance(ChunkPos chunkPos, long startNanos) {
        long elapsedNanos = System.nanoTime() - startNanos;
        BRIDGE_TOTAL_NS.add(elapsedNanos);
        BRIDGE_CALLS.increment();
        BRIDGE_MAX_NS.accumulateAndGet(elapsedNanos, Math::max);

        long elapsedMillis = elapsedNanos / 1_000_000L;
        if (elapsedMillis >= BRIDGE_SLOW_WARN_MS) {
            LOGGER.warn("[KnY Worlds] Infinity Castle slow bridge generation: {} took {} ms", chunkPos, elapsedMillis);
        }

        long calls = BRIDGE_CALLS.longValue();
        if (calls > 0 && calls % 500L == 0L) {
            double averageMs = BRIDGE_TOTAL_NS.doubleValue() / calls / 1_000_000D;
            double maxMs = BRIDGE_MAX_NS.get() / 1_000_000D;
            LOGGER.info("[KnY Worlds] Infinity Castle bridge performance: calls={}, avg={}ms, max={}ms",
                    calls,
                    String.format(Locale.ROOT, "%.2f", averageMs),
                    String.format(Locale.ROOT, "%.2f", maxMs));
        }
    }

    /**
     * Raw draw for a cell; a null definition means the cell is empty.
     */
    private record BaseChoice(@Nullable CastleRoomDefinition definition, Rotation rotation) {
    }

    /**
     * topHalf is true when the cell holds the upper half of a double-height room from the cell
     * below; it selects the top template's lists.
     */
    private record ResolvedCell(@Nullable CastleRoomDefinition definition, Rotation rotation, boolean topHalf) {
    }

    /**
     * A connector in world space. worldFacing is the turned connector facing, used for the
     * opposite-facing test; bridgeFacing is the turned direction in which segments advance.
     */
    private record ResolvedConnector(BlockPos worldPos, CastleConnector connector, Direction worldFacing, Direction bridgeFacing, BridgeDescriptor descriptor) {
    }

    /**
     * distance counts steps along the origin's step vector.
     */
    private record BridgeMatch(ResolvedConnector target, int distance) {
    }

    private record CellKey(long seed, int x, int y, int z) {
    }

    /**
     * Holds the connector fields that buildBridgePlacement reads, plus the seed. targetPos is
     * Long.MIN_VALUE when there is no target, so free-standing and matched builds of one origin
     * are cached apart.
     */
    private record BridgePlacementKey(long seed, long originPos, Direction worldFacing, Direction bridgeFacing,
                                      ResourceLocation bridgeType, CastleBridgeMovement movement, int minLength,
                                      int maxLength, boolean allowEndcap, boolean allowShortEndcap,
                                      boolean allowConnectToOpposite, long targetPos, int targetDistance) {
        private static BridgePlacementKey from(long seed, ResolvedConnector origin, @Nullable ResolvedConnector target, int targetDistance) {
            CastleConnector connector = origin.connector();
            return new BridgePlacementKey(
                    seed,
                    origin.worldPos().m_121878_(),
                    origin.worldFacing(),
                    origin.bridgeFacing(),
                    connector.bridgeType(),
                    connector.movement(),
                    connector.minLength(),
                    connector.maxLength(),
                    connector.allowEndcap(),
                    connector.allowShortEndcap(),
                    connector.allowConnectToOpposite(),
                    target == null ? Long.MIN_VALUE : target.worldPos().m_121878_(),
                    targetDistance);
        }
    }

    /**
     * Identifies one connector end by position, facings, type and movement; length limits and
     * flags are left out.
     */
    private record BridgeEndpointKey(long pos, Direction worldFacing, Direction bridgeFacing, ResourceLocation bridgeType, CastleBridgeMovement movement) {
        private static BridgeEndpointKey from(ResolvedConnector connector) {
            return new BridgeEndpointKey(
                    connector.worldPos().m_121878_(),
                    connector.worldFacing(),
                    connector.bridgeFacing(),
                    connector.connector().bridgeType(),
                    connector.connector().movement());
        }
    }

    /**
     * occupiedBlocks holds the long keys reserved on commit. endcap and endcapOffset are null for
     * matched bridges.
     */
    private record BridgePlacement(ResolvedConnector origin, @Nullable ResolvedConnector target, BakedTemplateData segment, @Nullable BakedTemplateData endcap, int repeats, int segmentLength, BridgeDescriptor descriptor, BlockPos originOffset, @Nullable BlockPos endcapOffset, List<BridgeExtraEndcap> extraEndcaps, Rotation rotation, Set<Long> occupiedBlocks) {
    }

    /**
     * repeat is the index whose advance repeatOffset adds to this endcap; extraEndcapsForPlacement
     * sets it to 0.
     */
    private record BridgeExtraEndcap(BakedTemplateData endcap, BlockPos endcapOffset, int repeat) {
    }

    private record PlannedBridgeBlock(BlockPos pos, BlockState state, @Nullable CompoundTag blockEntityTag) {
    }

    private record PlannedBridgeEntity(Vec3 pos, CompoundTag entityTag) {
    }

    /**
     * Selects the transform family of a bridge type. The three values starting with POSITIVE_X are
     * handled alike everywhere in this class.
     */
    private enum BridgeAuthoringAxis {
        POSITIVE_X,
        POSITIVE_X_POSITIVE_Y,
        POSITIVE_X_POSITIVE_Z,
        POSITIVE_Y,
        POSITIVE_Y_POSITIVE_Z
    }

    /**
     * endOffset and shortEndOffset place the full and the short endcap; the down pair does the
     * same for stair-down movements. mirrorVerticalDown set to false keeps downward endcaps
     * upright. The shorter constructors set zero down offsets and turn mirroring on.
     */
    private record BridgeDescriptor(BridgeAuthoringAxis authoringAxis, BlockPos endOffset, BlockPos shortEndOffset, BlockPos downEndOffset, BlockPos downShortEndOffset, boolean mirrorVerticalDown, String templateName) {
        private BridgeDescriptor(BridgeAuthoringAxis authoringAxis, BlockPos endOffset, BlockPos shortEndOffset, String templateName) {
            this(authoringAxis, endOffset, shortEndOffset, BlockPos.f_121853_, BlockPos.f_121853_, true, templateName);
        }

        private BridgeDescriptor(BridgeAuthoringAxis authoringAxis, BlockPos endOffset, BlockPos shortEndOffset, BlockPos downEndOffset, BlockPos downShortEndOffset, String templateName) {
            this(authoringAxis, endOffset, shortEndOffset, downEndOffset, downShortEndOffset, true, templateName);
        }
    }

    /**
     * Baked form of one template: placeable blocks and entities in template-local coordinates,
     * connector blocks pulled out separately, and occupiedBlocks as long keys of the placed
     * blocks.
     */
    private record BakedTemplateData(Vec3i size, StructureTemplate template, List<BakedRoomBlock> blocks, List<BakedRoomEntity> entities, List<CastleConnector> connectors, Set<Long> occupiedBlocks) {
    }
}
