/*
 * Builds a read-only block and entity template for the train scenery from bundled resources: Anvil
 * region files under one resource root, and numbered structure pieces laid over that terrain. The
 * constructor reads every structure piece up front, grouping its non-air blocks by chunk and
 * section and its entities by chunk. Block lookups load a chunk lazily on first touch: region
 * sections are decoded and clipped to the scenery and train regions, then that chunk's pending
 * structure blocks are written over them and the result is stored per section. preloadScenery
 * loads a whole range at once and publishes an immutable snapshot, which every lookup then reads
 * instead of loading.
 */
package com.cynetec.knyworlds.mugentrain;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import net.minecraft.core.HolderGetter;
import net.minecraft.core.SectionPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class MugenTrainTemplate {
    /**
     * readRegionChunk appends "r.<regionX>.<regionZ>.mca" to this prefix.
     */
    private static final String RESOURCE_ROOT = "/mugen_train_region/";
    /**
     * Completed with the piece number and ".nbt", so piece 0 is read from ".../mugen_train_0.nbt".
     */
    private static final String STRUCTURE_RESOURCE_ROOT = "/data/kny_worlds/structures/mugen_train_";
    /**
     * Anvil header offsets count in sectors of this size.
     */
    private static final int SECTOR_BYTES = 4096;
    /**
     * Cached for a region file absent from the classpath and compared by identity, so a missing
     * file is looked up once per cache lifetime.
     */
    private static final byte[] MISSING_REGION = new byte[0];
    private static final BlockState AIR = Blocks.f_50016_.m_49966_();

    private final HolderGetter<Block> blockLookup;
    private final MugenTrainSceneryConfig.IntRegion sceneryRegion;
    private final MugenTrainSceneryConfig.IntRegion trainRegion;
    private final int loopLength;
    /**
     * Keyed by packed section position; a section gets an entry only if it holds at least one kept
     * terrain block or structure block.
     */
    private final Map<Long, SectionData> sectionStates = new ConcurrentHashMap<>();
    /**
     * Set by preloadScenery; once non-null, lookups read only this map and never load more chunks,
     * so any section outside it reads as air.
     */
    private volatile Long2ObjectOpenHashMap<SectionData> preloadedSections;
    /**
     * Chunk key, then section key, then local index; a chunk's entry is removed when that chunk
     * loads, so each overlay is applied once.
     */
    private final Map<Long, Map<Long, Map<Integer, BlockState>>> structuresByChunk = new HashMap<>();
    private final Map<Long, List<CompoundTag>> entitiesByChunk;
    /**
     * Whole region files keyed by resource name, shared by lazy loads and emptied at the end of
     * each preloadScenery.
     */
    private final Map<String, byte[]> regionFiles = new ConcurrentHashMap<>();
    /**
     * Also holds chunks whose region data was absent or failed to parse, so they are not retried.
     */
    private final Set<Long> loadedChunks = ConcurrentHashMap.newKeySet();

    public MugenTrainTemplate(HolderGetter<Block> blockLookup) {
        this.blockLookup = blockLookup;
        this.sceneryRegion = MugenTrainSceneryConfig.SCENERY_REGION;
        this.trainRegion = MugenTrainSceneryConfig.TRAIN_REGION;
        this.loopLength = MugenTrainSceneryConfig.LOOP_LENGTH;
        Map<Long, Map<Integer, BlockState>> loadedStructures = new HashMap<>();
        Map<Long, List<CompoundTag>> loadedEntities = new HashMap<>();
        // Pieces load in order, so where two pieces place a block at the same position, the
        // higher-numbered piece wins.
        for (int piece = 0; piece < MugenTrainSceneryConfig.STRUCTURE_PIECE_COUNT; piece++) {
            loadStructurePiece(piece, loadedStructures, loadedEntities);
        }
        // Regrouped by the section's chunk X and Z so loadChunk can fetch one chunk's overlay with
        // a single lookup.
        loadedStructures.forEach((sectionKey, states) -> {
            long chunkKey = ChunkKey.of(SectionPos.m_123213_(sectionKey), SectionPos.m_123230_(sectionKey));
            structuresByChunk.computeIfAbsent(chunkKey, ignored -> new HashMap<>()).put(sectionKey, states);
        });
        this.entitiesByChunk = loadedEntities.entrySet().stream()
            .collect(Collectors.toUnmodifiableMap(Map.Entry::getKey, entry -> List.copyOf(entry.getValue())));
    }

    /**
     * Non-air states keyed by local index, built once per SectionData and then reused.
     */
    public Map<Integer, BlockState> statesInSection(SectionPos sectionPos) {
        return sectionData(sectionPos).sparseStates();
    }

    /**
     * With a snapshot only the snapshot is consulted; otherwise the containing chunk is loaded on
     * first touch. An absent section yields the shared all-air EMPTY.
     */
    public SectionData sectionData(SectionPos sectionPos) {
        Long2ObjectOpenHashMap<SectionData> snapshot = preloadedSections;
        if (snapshot != null) {
            SectionData present = snapshot.get(sectionPos.m_123252_());
            return present == null ? SectionData.EMPTY : present;
        }
        // This unlocked check skips the synchronized call once a chunk is loaded; loadChunk
        // repeats it under the lock.
        if (!loadedChunks.contains(ChunkKey.of(sectionPos.m_123170_(), sectionPos.m_123222_()))) {
            loadChunk(sectionPos.m_123170_(), sectionPos.m_123222_());
        }
        SectionData state = sectionStates.get(sectionPos.m_123252_());
        return state == null ? SectionData.EMPTY : state;
    }

    /**
     * Index layout is y*256 + z*16 + x within the section, and arithmetic shifts floor negatives.
     * Example x=-1, y=65, z=18 gives chunk (-1, 1), section Y 4 and index (1<<8)|(2<<4)|15 = 303.
     */
    public BlockState stateAt(int x, int y, int z) {
        int chunkX = x >> 4;
        int chunkZ = z >> 4;
        long key = SectionPos.m_123209_(chunkX, y >> 4, chunkZ);
        int index = ((y & 15) << 8) | ((z & 15) << 4) | (x & 15);
        Long2ObjectOpenHashMap<SectionData> snapshot = preloadedSections;
        if (snapshot != null) {
            SectionData present = snapshot.get(key);
            return present == null ? AIR : present.state(index);
        }
        if (!loadedChunks.contains(ChunkKey.of(chunkX, chunkZ))) {
            loadChunk(chunkX, chunkZ);
        }
        SectionData present = sectionStates.get(key);
        return present == null ? AIR : present.state(index);
    }

    public BlockState stateInSection(SectionPos sectionPos, int localIndex) {
        // Rejects indices outside 0..4095 before the array lookup.
        if (localIndex < 0 || localIndex >= 4096) {
            throw new IndexOutOfBoundsException(localIndex);
        }
        return sectionData(sectionPos).state(localIndex);
    }

    public Map<Integer, List<SectionPos>> preloadScenery(int minWorldZ, int maxWorldZ) {
        return preloadScenery(minWorldZ, maxWorldZ, () -> false);
    }

    /**
     * Loads every chunk covering X from the scenery minX across loopLength blocks and the
     * requested Z clamped to the scenery region, with one chunk of margin on each side. It
     * snapshots every loaded section, not just those in range, and lists in-range sections holding
     * scenery outside the train, grouped by section X. Example minX 0 and loopLength 100 give maxX
     * 99 and chunk X from -1 to 7. Any cancellation check that fires returns an empty map without
     * publishing, leaving lookups in lazy mode.
     */
    public synchronized Map<Integer, List<SectionPos>> preloadScenery(
        int minWorldZ,
        int maxWorldZ,
        BooleanSupplier shouldCancel
    ) {
        try {
            if (shouldCancel.getAsBoolean()) {
                return Map.of();
            }
            int minX = sceneryRegion.minX();
            int maxX = minX + loopLength - 1;
            minWorldZ = Math.max(minWorldZ, sceneryRegion.minZ());
            maxWorldZ = Math.min(maxWorldZ, sceneryRegion.maxZ());
            // An empty range publishes an empty snapshot, so every later lookup returns air,
            // unless cancellation was requested.
            if (minX > maxX || minWorldZ > maxWorldZ) {
                if (!shouldCancel.getAsBoolean()) {
                    preloadedSections = new Long2ObjectOpenHashMap<>(0);
                }
                return Map.of();
            }

            for (int chunkX = (minX >> 4) - 1; chunkX <= (maxX >> 4) + 1; chunkX++) {
                for (int chunkZ = (minWorldZ >> 4) - 1; chunkZ <= (maxWorldZ >> 4) + 1; chunkZ++) {
                    if (shouldCancel.getAsBoolean()) {
                        return Map.of();
                    }
                    loadChunk(chunkX, chunkZ);
                }
            }

            // Includes sections from earlier lazy loads and from the margin chunks.
            Long2ObjectOpenHashMap<SectionData> snapshot = new Long2ObjectOpenHashMap<>(sectionStates.size());
            Map<Integer, List<SectionPos>> byColumn = new HashMap<>();
            for (Map.Entry<Long, SectionData> entry : sectionStates.entrySet()) {
                if (shouldCancel.getAsBoolean()) {
                    return Map.of();
                }
                long key = entry.getKey();
                SectionData data = entry.getValue();
                snapshot.put(key, data);
                int cx = SectionPos.m_123213_(key);
                int cy = SectionPos.m_123225_(key);
                int cz = SectionPos.m_123230_(key);
                // Out-of-range sections stay in the snapshot but are not listed.
                if (cx < minX >> 4 || cx > maxX >> 4 || cz < minWorldZ >> 4 || cz > maxWorldZ >> 4
                    || cy < sceneryRegion.minY() >> 4 || cy > sceneryRegion.maxY() >> 4) {
                    continue;
                }
                // Index the section once it holds at least one scenery block outside the train.
                for (int index = 0; index < 4096; index++) {
                    // Polled every 256 indices, once per Y layer of the section.
                    if ((index & 255) == 0 && shouldCancel.getAsBoolean()) {
                        return Map.of();
                    }
                    if (data.state(index).m_60795_()) {
                        continue;
                    }
                    // Rebuilds world coordinates from the local index, reversing the layout used
                    // by stateAt.
                    int x = (cx << 4) + (index & 15);
                    int y = (cy << 4) + (index >> 8);
                    int z = (cz << 4) + ((index >> 4) & 15);
                    if (x >= minX && x <= maxX && z >= minWorldZ && z <= maxWorldZ
                        && sceneryRegion.contains(x, y, z) && !trainRegion.contains(x, y, z)) {
                        byColumn.computeIfAbsent(cx, ignored -> new ArrayList<>())
                            .add(SectionPos.m_123173_(cx, cy, cz));
                        // One matching block is enough, so each section is listed at most once.
                        break;
                    }
                }
            }
            // Lists and the outer map are made immutable before returning.
            byColumn.replaceAll((column, positions) -> List.copyOf(positions));
            Map<Integer, List<SectionPos>> result = Map.copyOf(byColumn);
            if (shouldCancel.getAsBoolean()) {
                return Map.of();
            }
            // Published only after the last cancellation check, so a cancelled run never replaces
            // lazy lookups.
            preloadedSections = snapshot;
            return result;
        } finally {
            // Region bytes are dropped whether the run finished, was cancelled or threw; later
            // lazy loads read the files again.
            regionFiles.clear();
        }
    }

    /**
     * Chunks without structure entities get an empty list.
     */
    public List<CompoundTag> entitiesInChunk(int chunkX, int chunkZ) {
        return entitiesByChunk.getOrDefault(ChunkKey.of(chunkX, chunkZ), List.of());
    }

    /**
     * A missing resource, an empty palette or any IO or runtime error ends the piece silently;
     * blocks and entities already added before an error are kept.
     */
    private void loadStructurePiece(
        int piece,
        Map<Long, Map<Integer, BlockState>> states,
        Map<Long, List<CompoundTag>> loadedEntities
    ) {
        String resource = STRUCTURE_RESOURCE_ROOT + piece + ".nbt";
        try (InputStream input = MugenTrainTemplate.class.getResourceAsStream(resource)) {
            if (input == null) {
                return;
            }
            CompoundTag tag = NbtIo.m_128939_(input);
            ListTag palette = tag.m_128437_("palette", 10);
            if (palette.isEmpty()) {
                return;
            }
            BlockState[] blocks = new BlockState[palette.size()];
            for (int index = 0; index < blocks.length; index++) {
                try {
                    // An unparsable palette entry becomes air, so its blocks are dropped below.
                    blocks[index] = NbtUtils.m_247651_(blockLookup, palette.m_128728_(index));
                } catch (RuntimeException ignored) {
                    blocks[index] = AIR;
                }
            }

            // Pieces sit side by side toward negative X from the train front: piece p spans X from
            // TRAIN_FRONT_X - (p+1)*W + 1 to TRAIN_FRONT_X - p*W. Example front 100 and width 10
            // put piece 0 at 91..100 and piece 1 at 81..90.
            int originX = MugenTrainSceneryConfig.TRAIN_FRONT_X
                - ((piece + 1) * MugenTrainSceneryConfig.STRUCTURE_PIECE_WIDTH) + 1;
            int originY = MugenTrainSceneryConfig.STRUCTURE_ORIGIN_Y;
            int originZ = MugenTrainSceneryConfig.STRUCTURE_ORIGIN_Z;
            ListTag structureBlocks = tag.m_128437_("blocks", 10);
            for (int index = 0; index < structureBlocks.size(); index++) {
                CompoundTag block = structureBlocks.m_128728_(index);
                ListTag position = block.m_128437_("pos", 3);
                // "pos" is read as a list of int tags; entries with fewer than three values are
                // skipped.
                if (position.size() < 3) {
                    continue;
                }
                int paletteIndex = block.m_128451_("state");
                if (paletteIndex < 0 || paletteIndex >= blocks.length) {
                    continue;
                }
                BlockState state = blocks[paletteIndex];
                // Air is not stored, so it never overwrites region terrain when the overlay is
                // applied.
                if (state.m_60795_()) {
                    continue;
                }
                int x = originX + position.m_128763_(0);
                int y = originY + position.m_128763_(1);
                int z = originZ + position.m_128763_(2);
                long key = SectionPos.m_123209_(x >> 4, y >> 4, z >> 4);
                int localIndex = ((y & 15) << 8) | ((z & 15) << 4) | (x & 15);
                states.computeIfAbsent(key, ignored -> new HashMap<>()).put(localIndex, state);
            }

            ListTag structureEntities = tag.m_128437_("entities", 10);
            for (int index = 0; index < structureEntities.size(); index++) {
                CompoundTag structureEntity = structureEntities.m_128728_(index);
                CompoundTag entityData = structureEntity.m_128469_("nbt");
                ListTag position = structureEntity.m_128437_("pos", 6);
                // Entities need data, a non-empty id and a position of at least three doubles.
                if (entityData.m_128456_() || entityData.m_128461_("id").isEmpty() || position.size() < 3) {
                    continue;
                }
                double x = originX + position.m_128772_(0);
                double y = originY + position.m_128772_(1);
                double z = originZ + position.m_128772_(2);
                // The copy receives "Pos" in world coordinates, leaving the parsed structure tag
                // unchanged.
                CompoundTag entity = entityData.m_6426_();
                ListTag entityPosition = new ListTag();
                entityPosition.add(DoubleTag.m_128500_(x));
                entityPosition.add(DoubleTag.m_128500_(y));
                entityPosition.add(DoubleTag.m_128500_(z));
                entity.m_128365_("Pos", entityPosition);
                // Flooring first places a negative fractional position such as -0.5 in chunk -1
                // rather than 0.
                long chunkKey = ChunkKey.of(
                    SectionPos.m_123171_((int) Math.floor(x)),
                    SectionPos.m_123171_((int) Math.floor(z))
                );
                loadedEntities.computeIfAbsent(chunkKey, ignored -> new ArrayList<>()).add(entity);
            }
        } catch (IOException | RuntimeException ignored) {
        }
    }

    /**
     * Shares the instance lock with preloadScenery, and repeats the loaded check because callers
     * test outside the lock. A failed region read still applies the overlay and marks the chunk
     * loaded.
     */
    private synchronized void loadChunk(int chunkX, int chunkZ) {
        long chunkKey = ChunkKey.of(chunkX, chunkZ);
        if (loadedChunks.contains(chunkKey)) {
            return;
        }
        Map<Long, BlockState[]> loaded = new HashMap<>();
        try {
            CompoundTag chunkTag = readRegionChunk(RESOURCE_ROOT, chunkX, chunkZ);
            if (chunkTag != null) {
                // Chunk data nested under "Level" is read from there; otherwise the root tag is
                // used.
                CompoundTag levelTag = chunkTag.m_128425_("Level", 10)
                    ? chunkTag.m_128469_("Level")
                    : chunkTag;
                ListTag sections = levelTag.m_128437_("sections", 10);
                for (int index = 0; index < sections.size(); index++) {
                    readSection(chunkX, chunkZ, sections.m_128728_(index), loaded);
                }
            }
        } catch (IOException | RuntimeException ignored) {
        }
        // Structure blocks are laid over the region terrain.
        Map<Long, Map<Integer, BlockState>> pendingStructures = structuresByChunk.get(chunkKey);
        if (pendingStructures != null) {
            pendingStructures.forEach((key, blocks) -> {
                // A section with structure blocks but no kept terrain starts as all air.
                BlockState[] sectionBlocks = loaded.computeIfAbsent(key, ignored -> emptySection());
                blocks.forEach((index, state) -> sectionBlocks[index] = state);
            });
        }
        // Sections are stored only after the overlay, so readers never see terrain without its
        // structure blocks.
        loaded.forEach((key, blocks) -> sectionStates.put(key, new SectionData(blocks)));
        structuresByChunk.remove(chunkKey);
        loadedChunks.add(chunkKey);
    }

    /**
     * Decodes one paletted section and keeps only non-air blocks inside the scenery or train
     * region; the section is recorded only if at least one block was kept.
     */
    private void readSection(int chunkX, int chunkZ, CompoundTag sectionTag, Map<Long, BlockState[]> loaded) {
        int sectionY = sectionTag.m_128445_("Y");
        long sectionKey = SectionPos.m_123209_(chunkX, sectionY, chunkZ);
        CompoundTag blockStates = sectionTag.m_128469_("block_states");
        ListTag paletteTag = blockStates.m_128437_("palette", 10);
        if (paletteTag.isEmpty()) {
            return;
        }

        BlockState[] palette = new BlockState[paletteTag.size()];
        for (int index = 0; index < palette.length; index++) {
            try {
                palette[index] = NbtUtils.m_247651_(blockLookup, paletteTag.m_128728_(index));
            } catch (RuntimeException ignored) {
                palette[index] = AIR;
            }
        }

        long[] data = blockStates.m_128467_("data");
        // At least 4 bits per entry: a palette of 5 needs ceilLog2(5)=3, raised to 4, while 20
        // entries need 5.
        int bits = Math.max(4, ceilLog2(palette.length));
        BlockState[] blocks = emptySection();
        boolean foundScenery = false;
        for (int index = 0; index < 4096; index++) {
            // With no data array every position takes palette entry 0.
            int paletteIndex = data.length == 0 ? 0 : readPacked(data, index, bits);
            if (paletteIndex < 0 || paletteIndex >= palette.length || palette[paletteIndex].m_60795_()) {
                continue;
            }
            int localX = index & 15;
            int localZ = (index >> 4) & 15;
            int localY = index >> 8;
            int worldX = (chunkX << 4) + localX;
            int worldY = (sectionY << 4) + localY;
            int worldZ = (chunkZ << 4) + localZ;
            if (sceneryRegion.contains(worldX, worldY, worldZ) || trainRegion.contains(worldX, worldY, worldZ)) {
                blocks[index] = palette[paletteIndex];
                foundScenery = true;
            }
        }
        if (foundScenery) {
            loaded.put(sectionKey, blocks);
        }
    }

    private CompoundTag readRegionChunk(String resourceRoot, int chunkX, int chunkZ) throws IOException {
        // floorDiv puts chunk -1 in region -1, not 0.
        String fileName = resourceRoot + "r." + Math.floorDiv(chunkX, 32) + "." + Math.floorDiv(chunkZ, 32) + ".mca";
        byte[] file = regionFiles.get(fileName);
        if (file == null) {
            byte[] loaded;
            try (InputStream input = MugenTrainTemplate.class.getResourceAsStream(fileName)) {
                loaded = input == null ? MISSING_REGION : input.readAllBytes();
            }
            // putIfAbsent lets concurrent readers of the same file settle on one array.
            byte[] existing = regionFiles.putIfAbsent(fileName, loaded);
            file = existing == null ? loaded : existing;
        }
        if (file == MISSING_REGION) {
            return null;
        }
        // Anvil location header: 3-byte sector offset and 1-byte sector count per chunk.
        int localX = Math.floorMod(chunkX, 32);
        int localZ = Math.floorMod(chunkZ, 32);
        // Four header bytes per chunk, rows by local Z. Example chunk (-1, 33) gives local (31, 1)
        // and header offset (31 + 32) * 4 = 252.
        int locationIndex = (localX + localZ * 32) * 4;
        int offsetSectors = ((file[locationIndex] & 255) << 16)
            | ((file[locationIndex + 1] & 255) << 8)
            | (file[locationIndex + 2] & 255);
        int sectorCount = file[locationIndex + 3] & 255;
        if (offsetSectors == 0 || sectorCount == 0) {
            return null;
        }
        int offset = offsetSectors * SECTOR_BYTES;
        if (offset + 5 > file.length) {
            return null;
        }
        // The stored length counts the compression byte too, hence the minus one.
        int byteCount = readInt(file, offset) - 1;
        int compression = file[offset + 4] & 255;
        if (byteCount <= 0 || offset + 5 + byteCount > file.length) {
            return null;
        }
        return readChunkTag(file, offset + 5, byteCount, compression);
    }

    /**
     * Compression 1 is gzip, 2 zlib and 3 uncompressed; any other code throws an IOException,
     * which loadChunk ignores.
     */
    private static CompoundTag readChunkTag(byte[] file, int offset, int length, int compression) throws IOException {
        ByteArrayInputStream bytes = new ByteArrayInputStream(file, offset, length);
        final InputStream input = switch (compression) {
            case 1 -> new GZIPInputStream(bytes);
            case 2 -> new InflaterInputStream(bytes);
            case 3 -> bytes;
            default -> throw new IOException("Unsupported Anvil compression: " + compression);
        };
        try (DataInputStream data = new DataInputStream(input)) {
            return NbtIo.m_128928_(data);
        }
    }

    private static int readInt(byte[] data, int offset) {
        return ((data[offset] & 255) << 24)
            | ((data[offset + 1] & 255) << 16)
            | ((data[offset + 2] & 255) << 8)
            | (data[offset + 3] & 255);
    }

    /**
     * Entries never span two longs and spare high bits go unused. Example 5 bits gives 12 entries
     * per long, so index 13 reads long 1 at bit 5.
     */
    private static int readPacked(long[] data, int index, int bits) {
        int valuesPerLong = 64 / bits;
        int longIndex = index / valuesPerLong;
        int bitOffset = (index % valuesPerLong) * bits;
        long raw = data[longIndex] >>> bitOffset;
        return (int) (raw & ((1L << bits) - 1L));
    }

    private static int ceilLog2(int value) {
        // Example 5 gives 32 - numberOfLeadingZeros(4) = 32 - 29 = 3; 0 and 1 give 0.
        return value <= 1 ? 0 : 32 - Integer.numberOfLeadingZeros(value - 1);
    }

    /**
     * A new array each call, since callers write into it.
     */
    private static BlockState[] emptySection() {
        BlockState[] blocks = new BlockState[4096];
        Arrays.fill(blocks, AIR);
        return blocks;
    }

    /**
     * X fills the high 32 bits and Z the low 32; the mask stops a negative Z from setting high
     * bits, so (1, -1) becomes 0x00000001_FFFFFFFF.
     */
    private static final class ChunkKey {
        private static long of(int x, int z) {
            return ((long) x << 32) ^ (z & 0xFFFF_FFFFL);
        }
    }

    /**
     * Wraps 4096 states indexed y<<8 | z<<4 | x; the array is kept as passed and read only through
     * state.
     */
    public static final class SectionData {
        public static final SectionData EMPTY = new SectionData(MugenTrainTemplate.emptySection());
        private final BlockState[] dense;
        /**
         * Built on first request and cached under the lock. It maps index to state and leaves out
         * air.
         */
        private Map<Integer, BlockState> sparse;

        private SectionData(BlockState[] dense) {
            this.dense = dense;
        }

        /**
         * No bounds check here; stateInSection performs it for callers outside this class.
         */
        public BlockState state(int index) {
            return dense[index];
        }

        /**
         * Synchronized so concurrent first calls build the map once; the cached map is immutable.
         */
        private synchronized Map<Integer, BlockState> sparseStates() {
            if (sparse != null) {
                return sparse;
            }
            Map<Integer, BlockState> states = new HashMap<>();
            for (int index = 0; index < dense.length; index++) {
                if (!dense[index].m_60795_()) {
                    states.put(index, dense[index]);
                }
            }
            sparse = Map.copyOf(states);
            return sparse;
        }
    }
}
