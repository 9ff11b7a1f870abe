/*
 * Keeps a looping band of scenery drawn in the train dimension. When the level, view radius cap or
 * region geometry changes, it resets and starts loading source sections on a background thread,
 * then groups them into cells. Once per frame, in the first layer stage, it runs this order:
 * scanFrame finds visible and upcoming cells, prepareMeshes uploads finished meshes and builds new
 * ones within a budget, selectFallbacks covers unfinished columns, and trimCache evicts old
 * meshes. Every layer stage then draws from the lists that pass built. The single instance holds
 * all state, and it changes only on the render thread.
 */
package com.cynetec.knyworlds.mugentrain.client;

import com.cynetec.knyworlds.mugentrain.MugenTrainConfig;
import com.cynetec.knyworlds.mugentrain.MugenTrainSceneryConfig;
import com.cynetec.knyworlds.mugentrain.MugenTrainTemplate;
import com.cynetec.knyworlds.mugentrain.MugenTrainWorldEvents;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.logging.LogUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.block.ModelBlockRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.ColorResolver;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.ChunkRenderTypeSet;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.model.data.ModelData;

import org.joml.Matrix4f;

/**
 * Renders the looping scenery around the train.
 *
 * <p>Scenery is meshed per cell and cached; the looping offset is applied at draw time, so
 * train movement does not rebuild cache entries. Cells that are not meshed yet are covered by
 * fallback terrain.
 */
public final class MugenTrainSceneryRenderer implements ResourceManagerReloadListener {
    /**
     * One meshing unit, keyed by its minimum corner. indexCells makes x and z multiples of
     * CELL_SIZE and y a multiple of 16, so a cell covers up to 2x2 source sections at one section
     * height; bounds() is its box before the loop translation.
     */
    private record Cell(int x, int y, int z) {
        private AABB bounds() {
            return new AABB(x, y, z, x + CELL_SIZE, y + 16, z + CELL_SIZE);
        }
    }

    /**
     * Packs x into the high 32 bits and z into the low 32. Masking z keeps a negative z from
     * sign-extending over x; for example x=1, z=-1 gives 0x00000001_FFFFFFFF. Because the low bits
     * of x<<32 are zero, the XOR acts as an OR.
     */
    private static long columnKey(int x, int z) {
        return ((long) x << 32) ^ (z & 0xFFFF_FFFFL);
    }

    /**
     * Snapshot of the config values that shape the scenery; render compares it to the current
     * values and rebuilds everything when it differs.
     */
    private record Geometry(MugenTrainSceneryConfig.IntRegion scenery,
            MugenTrainSceneryConfig.IntRegion train, int loopLength) {
    }

    /**
     * A build request. The pending queue orders requests by tier (0 visible, 1 within radius but
     * outside the frustum, 2 prefetch only), then by seconds until the cell enters range, then by
     * a distance computed from the camera and the translated box.
     */
    private record PendingCell(Cell cell, int tier, double arrival, double distance) {
    }

    /**
     * A cell that passed the frustum test this frame, together with the x translation it is drawn
     * at.
     */
    private record VisibleCell(Cell cell, double translation) {
    }

    /**
     * An x range in world space, after translation, along fallback row z where fallback terrain is
     * drawn this frame.
     */
    private record FallbackSpan(double minX, double maxX, int z) {
    }

    /**
     * The uploaded GPU buffers of one cell, per layer. A layer that had no geometry is absent, and
     * drawCell skips it.
     */
    private record SectionMesh(Map<RenderType, VertexBuffer> buffers) {
        private void close() {
            buffers.values().forEach(VertexBuffer::close);
        }
    }

    /**
     * A finished cell that is waiting for upload. Entries move from layers into gpu one by one,
     * possibly over several frames. The builders stay here so they can return to the pool once the
     * upload finishes or the mesh is discarded.
     */
    private static final class CpuMesh {
        private final Map<RenderType, BufferBuilder> builders;
        private final Map<RenderType, BufferBuilder.RenderedBuffer> layers = new LinkedHashMap<>();
        private final Map<RenderType, VertexBuffer> gpu = new HashMap<>();

        private CpuMesh(Map<RenderType, BufferBuilder> builders) {
            this.builders = builders;
        }

        /**
         * Releases both the CPU buffers that are still queued and the GPU buffers already made,
         * for a mesh dropped partway through its upload.
         */
        private void close() {
            layers.values().forEach(BufferBuilder.RenderedBuffer::m_231200_);
            gpu.values().forEach(VertexBuffer::close);
        }
    }

    /**
     * The four layers, in the same order layerFor assigns stages. CellBuild starts one builder per
     * entry, and finish collects them in this order.
     */
    private static final List<RenderType> LAYERS = List.of(
            RenderType.m_110451_(), RenderType.m_110457_(),
            RenderType.m_110463_(), RenderType.m_110466_());
    /**
     * 32 blocks equals two 16-block sections per axis. This must agree with the floorDiv by 2 in
     * indexCells.
     */
    private static final int CELL_SIZE = 32;
    /**
     * scanFrame widens the window 192 blocks past the far x edge, so cells about to enter range
     * are queued at tier 2 before they are visible.
     */
    private static final int PREFETCH_BLOCKS = CELL_SIZE * 6;
    /**
     * prepareMeshes starts no new build while this many meshes await upload. This bounds the CPU
     * memory held when uploads lag behind builds.
     */
    private static final int MAX_PENDING_UPLOADS = 8;
    /**
     * Build time per frame: 2 ms.
     */
    private static final long BUILD_NANOS = 2_000_000L;
    /**
     * A single daemon thread, so preloads run one at a time and do not keep the JVM alive at exit.
     */
    private static final ExecutorService SOURCE_LOADER = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "Mugen Train source loader");
        thread.setDaemon(true);
        return thread;
    });
    private static final MugenTrainSceneryRenderer INSTANCE = new MugenTrainSceneryRenderer();
    /**
     * The third constructor argument turns on access order. The cache.get calls made when drawing
     * move a cell to the tail, so trimCache meets the least recently drawn cells first.
     */
    private final LinkedHashMap<Cell, SectionMesh> cache = new LinkedHashMap<>(256, 0.75F, true);
    /**
     * Cells whose build produced no geometry. They are neither requested again nor treated as
     * incomplete columns by selectFallbacks.
     */
    private final Set<Cell> knownEmpty = new HashSet<>();
    /**
     * Insertion-ordered. Uploads for cells no longer requested keep draining in the order they
     * were built.
     */
    private final Map<Cell, CpuMesh> uploads = new LinkedHashMap<>();
    /**
     * Builder maps returned after use. CellBuild takes them from the head and recycleBuilders adds
     * them at the tail.
     */
    private final ArrayDeque<Map<RenderType, BufferBuilder>> builderPool = new ArrayDeque<>();
    private final PriorityQueue<PendingCell> pending = new PriorityQueue<>(Comparator
            .comparingInt(PendingCell::tier)
            .thenComparingDouble(PendingCell::arrival)
            .thenComparingDouble(PendingCell::distance));
    /**
     * Per-frame results: scanFrame fills frameCells, and selectFallbacks prunes it and fills
     * frameFallbacks.
     */
    private final List<VisibleCell> frameCells = new ArrayList<>();
    private final List<FallbackSpan> frameFallbacks = new ArrayList<>();
    /**
     * Every cell in this frame's window, prefetch included. trimCache does not evict these.
     */
    private final Set<Cell> protectedCells = new HashSet<>();
    /**
     * Cells grouped by minimum x. This stays empty until the preload is indexed, so before that
     * scanFrame finds nothing.
     */
    private Map<Integer, List<Cell>> cellsByX = Map.of();
    /**
     * Source sections per cell. CellBuild meshes these, and their counts feed cachedSectionCount.
     */
    private Map<Cell, List<SectionPos>> cellSections = Map.of();
    /**
     * The running preload. Its cancel flag is passed to preloadScenery as a supplier, so
     * clearMeshes can ask it to stop.
     */
    private CompletableFuture<Map<Integer, List<SectionPos>>> loading;
    private AtomicBoolean loadingCancelled;
    private ClientLevel cachedLevel;
    private MugenTrainTemplate template;
    private SourceBlockView sceneryView;
    private MugenTrainSceneryFallback fallback;
    private CellBuild build;
    /**
     * The sum of cellSections sizes over cached cells; trimCache checks it against
     * maxCachedSections.
     */
    private int cachedSectionCount;
    private int loadedRadius;
    private Geometry geometry;
    /**
     * False until a preload has been indexed. While false, selectFallbacks treats every column as
     * not ready.
     */
    private boolean sourceReady;

    public static MugenTrainSceneryRenderer instance() {
        return INSTANCE;
    }

    private MugenTrainSceneryRenderer() {
    }

    /**
     * Clears everything when a level was cached and the current level differs from it, a null
     * level included, or is outside the train dimension.
     */
    public void checkLevel() {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (cachedLevel != null && (level != cachedLevel
                || !level.m_46472_().m_135782_().equals(
                        MugenTrainWorldEvents.DIMENSION_ID))) {
            clearMeshes();
        }
    }

    /**
     * Called for every stage. Stages with no layer return early.
     */
    public void render(RenderLevelStageEvent event) {
        RenderType layer = layerFor(event.getStage());
        if (layer == null) {
            return;
        }
        checkLevel();
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        if (level == null || !level.m_46472_().m_135782_()
                .equals(MugenTrainWorldEvents.DIMENSION_ID)) {
            return;
        }
        // Checked only after the dimension test, so unrelated stages and dimensions pay nothing.
        RenderSystem.assertOnRenderThread();

        // A change in level, radius cap or geometry makes every cached mesh and the preload stale,
        // so all are dropped and loading restarts.
        Geometry currentGeometry = new Geometry(MugenTrainSceneryConfig.SCENERY_REGION,
                MugenTrainSceneryConfig.TRAIN_REGION,
                MugenTrainSceneryConfig.LOOP_LENGTH);
        if (cachedLevel != level || loadedRadius != MugenTrainConfig.viewRadiusCap
                || !currentGeometry.equals(geometry)) {
            clearMeshes();
            cachedLevel = level;
            loadedRadius = MugenTrainConfig.viewRadiusCap;
            geometry = currentGeometry;
            template = new MugenTrainTemplate(level.m_9598_().m_255025_(Registries.f_256747_));
            sceneryView = new SourceBlockView(level, template);
            // Extends the train's z range by the radius and snaps it outward to cell boundaries,
            // clamped to the scenery bounds. For example, TRAIN_MIN_Z=10 and radius 100 gives
            // floorDiv(-90,32)*32 = -96.
            int minZ = Math.max(MugenTrainSceneryConfig.MIN_Z,
                    Math.floorDiv(MugenTrainSceneryConfig.TRAIN_MIN_Z - loadedRadius, CELL_SIZE)
                            * CELL_SIZE);
            // Snaps down, then adds 31 to reach the end of that cell. For example, TRAIN_MAX_Z=10
            // and radius 100 gives 3*32+31 = 127.
            int maxZ = Math.min(MugenTrainSceneryConfig.MAX_Z,
                    Math.floorDiv(MugenTrainSceneryConfig.TRAIN_MAX_Z + loadedRadius, CELL_SIZE)
                            * CELL_SIZE + CELL_SIZE - 1);
            fallback = MugenTrainSceneryFallback.create(template, sceneryView, minZ, maxZ);
            // Locals are captured so the async task does not read fields that clearMeshes later
            // nulls or replaces.
            MugenTrainTemplate source = template;
            AtomicBoolean cancelled = new AtomicBoolean();
            loadingCancelled = cancelled;
            loading = CompletableFuture.supplyAsync(
                    () -> source.preloadScenery(minZ, maxZ, cancelled::get), SOURCE_LOADER);
        }

        Vec3 camera = event.getCamera().m_90583_();
        // Per-frame work runs only in the first layer stage, so it happens once per frame; later
        // stages reuse its lists.
        if (layer == RenderType.m_110451_()) {
            // join on a finished future does not block. On failure sourceReady stays false, so
            // fallback covers everything. loading is nulled either way, so indexing happens only
            // once.
            if (loading != null && loading.isDone()) {
                try {
                    indexCells(loading.join());
                    sourceReady = true;
                } catch (CompletionException failure) {
                    LogUtils.getLogger().error(
                            "Mugen Train source preload failed; retaining fallback terrain",
                            failure);
                }
                loading = null;
            }
            // Distance travelled modulo the loop. For example, time 1000.5 at 2 blocks per tick
            // gives 2001, and modulo a loop of 1000 gives 1.
            double time = level.m_46467_() + event.getPartialTick();
            double offset = time * MugenTrainSceneryConfig.TRAIN_SPEED_BLOCKS_PER_TICK
                    % MugenTrainSceneryConfig.LOOP_LENGTH;
            scanFrame(event, camera, offset);
            prepareMeshes();
            selectFallbacks(camera, offset);
            trimCache();
        }

        // The layer calls here and in finally bracket every draw of this stage. Because they sit
        // in finally, they run even if a draw throws.
        layer.m_110185_();
        RenderSystem.setShader(() -> shaderFor(layer));
        try {
            // Fallback terrain is drawn only in the first layer.
            if (layer == RenderType.m_110451_()) {
                for (FallbackSpan span : frameFallbacks) {
                    fallback.draw(event.getPoseStack(), event.getProjectionMatrix(),
                            camera, span.minX(), span.maxX(), span.z());
                }
            }
            // frameCells can hold cells not yet uploaded; get returns null for those, and they are
            // skipped.
            for (VisibleCell visible : frameCells) {
                SectionMesh mesh = cache.get(visible.cell());
                if (mesh != null) {
                    drawCell(event.getPoseStack(), event.getProjectionMatrix(), camera,
                            visible.cell(), visible.translation(), mesh, layer);
                }
            }
        } finally {
            VertexBuffer.m_85931_();
            layer.m_110188_();
        }
    }

    /**
     * Maps each source section to its cell by halving section x and z. floorDiv rounds negatives
     * down, so section (3,4,-3) lands in cell (32,64,-64). Only sections returned by the preload
     * produce cells.
     */
    private void indexCells(Map<Integer, List<SectionPos>> sectionsByX) {
        Map<Cell, List<SectionPos>> sections = new HashMap<>();
        for (List<SectionPos> column : sectionsByX.values()) {
            for (SectionPos section : column) {
                Cell cell = new Cell(
                        Math.floorDiv(section.m_123170_(), 2) * CELL_SIZE,
                        section.m_123206_() * 16,
                        Math.floorDiv(section.m_123222_(), 2) * CELL_SIZE);
                sections.computeIfAbsent(cell, ignored -> new ArrayList<>()).add(section);
            }
        }
        Map<Integer, List<Cell>> index = new HashMap<>();
        for (Cell cell : sections.keySet()) {
            index.computeIfAbsent(cell.x(), ignored -> new ArrayList<>()).add(cell);
        }
        cellSections = sections;
        cellsByX = index;
        LogUtils.getLogger().info(
                "Mugen Train scenery: {} populated source sections, {} merged render cells, {} fallback rows",
                sectionsByX.values().stream().mapToInt(List::size).sum(), sections.size(),
                fallback.rows().size());
    }

    /**
     * The smaller of loadedRadius and a client option times 16 plus one cell. For example, option
     * 12 gives 224, which is below a loadedRadius of 256.
     */
    private double radius() {
        return Math.min(loadedRadius,
                Minecraft.m_91087_().f_91066_.m_193772_() * 16.0D + CELL_SIZE);
    }

    /**
     * Walks every loop wrap that overlaps the widened x window, and every known cell column within
     * each wrap. It records visible cells, protects all of them and collects build requests. One
     * cell can appear in several wraps; requests keeps its best-ranked copy, so pending holds one
     * entry per cell.
     */
    private void scanFrame(RenderLevelStageEvent event, Vec3 camera, double offset) {
        frameCells.clear();
        protectedCells.clear();
        pending.clear();
        Map<Cell, PendingCell> requests = new HashMap<>();
        double radius = radius();
        double minX = camera.f_82479_ - radius;
        double maxX = camera.f_82479_ + radius;
        int loop = MugenTrainSceneryConfig.LOOP_LENGTH;
        int sourceMin = MugenTrainSceneryConfig.MIN_X;
        MugenTrainSceneryWindow window = new MugenTrainSceneryWindow(
                sourceMin, loop, minX, maxX + PREFETCH_BLOCKS, offset);
        for (int wrap = window.firstWrap(); wrap <= window.lastWrap(); wrap++) {
            double translation = window.translation(wrap);
            int from = window.firstCell(wrap);
            int to = window.lastCell(wrap);
            for (int x = from; x <= to; x += CELL_SIZE) {
                for (Cell cell : cellsByX.getOrDefault(x, List.of())) {
                    // Skips cells whose z extent lies fully outside camera z ± radius.
                    if (cell.z() + CELL_SIZE < camera.f_82481_ - radius
                            || cell.z() > camera.f_82481_ + radius) {
                        continue;
                    }
                    // Clamping to sourceMin measures from the start of the source region, in case
                    // a cell begins before it.
                    double destinationX = Math.max(sourceMin, x) + translation;
                    // Only the far edge is tested; the window already excludes cells before minX.
                    boolean inRange = destinationX <= maxX;
                    boolean visible = inRange
                            && event.getFrustum().m_113029_(cell.bounds().m_82386_(translation, 0, 0));
                    if (visible) {
                        frameCells.add(new VisibleCell(cell, translation));
                    }
                    protectedCells.add(cell);
                    if (cache.containsKey(cell) || knownEmpty.contains(cell)) {
                        continue;
                    }
                    // Seconds until the cell reaches maxX, at speed*20 blocks per second, and 0
                    // once it is in range. The 0.001 floor avoids dividing by zero at speed 0. For
                    // example, 96 blocks past maxX at 0.8 blocks per tick is 96/16 = 6 s.
                    double arrival = Math.max(0.0D, destinationX - maxX)
                            / Math.max(0.001D,
                                    MugenTrainSceneryConfig.TRAIN_SPEED_BLOCKS_PER_TICK * 20.0D);
                    PendingCell candidate = new PendingCell(cell, visible ? 0 : inRange ? 1 : 2,
                            arrival,
                            cell.bounds().m_82386_(translation, 0, 0).m_82399_().m_82557_(camera));
                    // Keeps the lower-ordered request when a cell shows up in more than one wrap.
                    PendingCell previous = requests.get(cell);
                    if (previous == null
                            || pending.comparator().compare(candidate, previous) < 0) {
                        requests.put(cell, candidate);
                    }
                }
            }
        }
        pending.addAll(requests.values());
    }

    /**
     * Spends the upload budget first, then builds new meshes within the time and section limits.
     */
    private void prepareMeshes() {
        // The budget counts layers, not cells, so a cell can finish uploading over several frames.
        int uploadBudget = MugenTrainConfig.gpuUploadsPerFrame;
        List<PendingCell> priority = new ArrayList<>(pending);
        priority.sort(pending.comparator());
        // Cells currently requested go first, in priority order; leftover uploads follow in
        // insertion order. The LinkedHashSet removes duplicates, and cells without a CpuMesh are
        // skipped below.
        Set<Cell> uploadOrder = new LinkedHashSet<>();
        for (PendingCell request : priority) {
            uploadOrder.add(request.cell());
        }
        uploadOrder.addAll(uploads.keySet());
        try {
            for (Cell cell : uploadOrder) {
                CpuMesh cpu = uploads.get(cell);
                if (cpu == null) {
                    continue;
                }
                Iterator<Map.Entry<RenderType, BufferBuilder.RenderedBuffer>> layers = cpu.layers
                        .entrySet().iterator();
                while (uploadBudget > 0 && layers.hasNext()) {
                    Map.Entry<RenderType, BufferBuilder.RenderedBuffer> entry = layers.next();
                    // The buffer enters gpu before its data goes up, so CpuMesh.close frees it
                    // even if the upload throws. The rendered buffer leaves layers before it is
                    // passed on, so close does not touch it again.
                    VertexBuffer buffer = new VertexBuffer(VertexBuffer.Usage.STATIC);
                    cpu.gpu.put(entry.getKey(), buffer);
                    buffer.m_85921_();
                    layers.remove();
                    buffer.m_231221_(entry.getValue());
                    uploadBudget--;
                }
                // Once the last layer is uploaded, the mesh moves to the cache and its builders
                // return to the pool.
                if (cpu.layers.isEmpty()) {
                    cache.put(cell, new SectionMesh(cpu.gpu));
                    cachedSectionCount += cellSections.get(cell).size();
                    uploads.remove(cell);
                    recycleBuilders(cpu.builders);
                }
                if (uploadBudget == 0) {
                    break;
                }
            }
        } finally {
            VertexBuffer.m_85931_();
        }

        // Building is bounded by both 2 ms and sectionBuildsPerFrame. An unfinished build stays in
        // build and resumes next frame.
        long deadline = System.nanoTime() + BUILD_NANOS;
        int sectionsRemaining = MugenTrainConfig.sectionBuildsPerFrame;
        while (sectionsRemaining > 0 && System.nanoTime() < deadline) {
            if (build == null) {
                if (uploads.size() >= MAX_PENDING_UPLOADS) {
                    return;
                }
                PendingCell request;
                // Drops queue entries that are already uploading, cached or empty, including cells
                // finished earlier in this call.
                do {
                    request = pending.poll();
                } while (request != null
                        && (uploads.containsKey(request.cell())
                                || cache.containsKey(request.cell())
                                || knownEmpty.contains(request.cell())));
                if (request == null) {
                    return;
                }
                build = new CellBuild(request.cell(), cellSections.get(request.cell()));
            }
            // Restricts neighbour lookups to this cell, so its faces are culled only against its
            // own blocks. It is reset in finally so later lookups see the whole source.
            sceneryView.cullingCell = build.cell;
            try {
                // advance returns only fully completed sections; a section split by the deadline
                // counts when it finishes.
                sectionsRemaining -= build.advance(deadline, sectionsRemaining);
            } finally {
                sceneryView.cullingCell = null;
            }
            if (!build.finished()) {
                break;
            }
            CpuMesh cpu = build.finish();
            // Nothing was tessellated, so the cell is marked empty and its builders go straight
            // back to the pool.
            if (cpu.layers.isEmpty()) {
                knownEmpty.add(build.cell);
                recycleBuilders(cpu.builders);
            } else {
                uploads.put(build.cell, cpu);
            }
            build = null;
        }
    }

    /**
     * Uses the window without prefetch. A column is incomplete when any protected cell in it, at
     * any height, is neither cached nor known empty.
     */
    private void selectFallbacks(Vec3 camera, double offset) {
        frameFallbacks.clear();
        double radius = radius();
        double minX = camera.f_82479_ - radius;
        double maxX = camera.f_82479_ + radius;
        int loop = MugenTrainSceneryConfig.LOOP_LENGTH;
        int sourceMin = MugenTrainSceneryConfig.MIN_X;
        MugenTrainSceneryWindow window = new MugenTrainSceneryWindow(
                sourceMin, loop, minX, maxX, offset);
        Set<Long> incompleteColumns = new HashSet<>();
        for (Cell cell : protectedCells) {
            if (!cache.containsKey(cell) && !knownEmpty.contains(cell)) {
                incompleteColumns.add(columnKey(cell.x(), cell.z()));
            }
        }
        // Meshed cells in a fallback row whose column is incomplete are withheld, so only the
        // fallback draws there until the column is done.
        frameCells.removeIf(visible -> fallback.rows().contains(visible.cell().z())
                && incompleteColumns.contains(columnKey(visible.cell().x(), visible.cell().z())));
        for (int wrap = window.firstWrap(); wrap <= window.lastWrap(); wrap++) {
            int from = window.firstCell(wrap);
            int to = window.lastCell(wrap);
            for (int z : fallback.rows()) {
                if (z + CELL_SIZE < camera.f_82481_ - radius || z > camera.f_82481_ + radius) {
                    continue;
                }
                // NaN marks that no span is open. Runs of adjacent non-ready columns merge into
                // one span. For example, if only the middle of columns 0, 32 and 64 is ready, two
                // spans result.
                double spanStart = Double.NaN;
                double spanEnd = 0;
                for (int x = from; x <= to; x += CELL_SIZE) {
                    // Before the source is ready, every column fails this test, so each row gets
                    // one span per wrap.
                    boolean ready = sourceReady && !incompleteColumns.contains(columnKey(x, z));
                    if (!ready) {
                        if (Double.isNaN(spanStart)) {
                            spanStart = window.clippedMin(wrap, x);
                        }
                        spanEnd = window.clippedMax(wrap, x);
                    } else if (!Double.isNaN(spanStart)) {
                        frameFallbacks.add(new FallbackSpan(spanStart, spanEnd, z));
                        spanStart = Double.NaN;
                    }
                }
                if (!Double.isNaN(spanStart)) {
                    frameFallbacks.add(new FallbackSpan(spanStart, spanEnd, z));
                }
            }
        }
    }

    /**
     * A limit of 0 turns trimming off. Otherwise the least recently drawn unprotected cells are
     * evicted until the count fits; protected cells can keep it above the limit.
     */
    private void trimCache() {
        int limit = MugenTrainConfig.maxCachedSections;
        if (limit == 0 || cachedSectionCount <= limit) {
            return;
        }
        Iterator<Map.Entry<Cell, SectionMesh>> entries = cache.entrySet().iterator();
        while (cachedSectionCount > limit && entries.hasNext()) {
            Map.Entry<Cell, SectionMesh> entry = entries.next();
            if (!protectedCells.contains(entry.getKey())) {
                entry.getValue().close();
                cachedSectionCount -= cellSections.get(entry.getKey()).size();
                entries.remove();
            }
        }
    }

    /**
     * clearMeshes asserts the render thread, so off-thread reloads are re-queued there. Clearing
     * cachedLevel makes the next render reload the source and rebuild every mesh.
     */
    @Override
    public void m_6213_(ResourceManager resourceManager) {
        if (!RenderSystem.isOnRenderThread()) {
            RenderSystem.recordRenderCall(() -> m_6213_(resourceManager));
            return;
        }
        clearMeshes();
    }

    /**
     * Meshes are stored relative to the cell origin. The pose therefore moves to origin plus loop
     * translation minus camera, which keeps vertex offsets small.
     */
    private void drawCell(PoseStack poseStack, Matrix4f projection, Vec3 camera, Cell cell,
            double translation, SectionMesh mesh, RenderType layer) {
        VertexBuffer buffer = mesh.buffers().get(layer);
        if (buffer == null) {
            return;
        }

        poseStack.m_85836_();
        try {
            poseStack.m_85837_(
                    cell.x() + translation - camera.f_82479_,
                    cell.y() - camera.f_82480_,
                    cell.z() - camera.f_82481_);
            buffer.m_85921_();
            buffer.m_253207_(poseStack.m_85850_().m_252922_(), projection,
                    shaderFor(layer));
        } finally {
            poseStack.m_85849_();
        }
    }

    /**
     * Maps the four block stages to LAYERS in order; other stages give null.
     */
    private static RenderType layerFor(RenderLevelStageEvent.Stage stage) {
        if (stage == RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS) {
            return RenderType.m_110451_();
        }
        if (stage == RenderLevelStageEvent.Stage.AFTER_CUTOUT_MIPPED_BLOCKS_BLOCKS) {
            return RenderType.m_110457_();
        }
        if (stage == RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS) {
            return RenderType.m_110463_();
        }
        if (stage == RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return RenderType.m_110466_();
        }
        return null;
    }

    /**
     * The last shader serves every layer other than the first three, which covers the fourth entry
     * of LAYERS.
     */
    private static ShaderInstance shaderFor(RenderType layer) {
        if (layer == RenderType.m_110451_()) {
            return GameRenderer.m_172640_();
        }
        if (layer == RenderType.m_110457_()) {
            return GameRenderer.m_172643_();
        }
        if (layer == RenderType.m_110463_()) {
            return GameRenderer.m_172646_();
        }
        return GameRenderer.m_172649_();
    }

    /**
     * Sets the cancel flag so a running preload can stop; cancel(false) does not interrupt. It
     * then frees the build, uploads, cache and fallback. Nulling cachedLevel makes render start
     * over. The builder pool is kept.
     */
    private void clearMeshes() {
        RenderSystem.assertOnRenderThread();
        if (loadingCancelled != null) {
            loadingCancelled.set(true);
            loadingCancelled = null;
        }
        if (loading != null) {
            loading.cancel(false);
            loading = null;
        }
        if (build != null) {
            build.close();
            build = null;
        }
        for (CpuMesh cpu : uploads.values()) {
            cpu.close();
            recycleBuilders(cpu.builders);
        }
        uploads.clear();
        cache.values().forEach(SectionMesh::close);
        cache.clear();
        if (fallback != null) {
            fallback.close();
            fallback = null;
        }
        knownEmpty.clear();
        pending.clear();
        protectedCells.clear();
        frameCells.clear();
        frameFallbacks.clear();
        cellsByX = Map.of();
        cellSections = Map.of();
        cachedSectionCount = 0;
        sourceReady = false;
        cachedLevel = null;
        template = null;
        sceneryView = null;
    }

    /**
     * An incremental mesher. It walks the sections in list order and blocks 0 to 4095 within each,
     * keeping sectionIndex, blockIndex and states between calls so work can span frames.
     */
    private final class CellBuild {
        private final Cell cell;
        private final List<SectionPos> sections;
        private final Map<RenderType, BufferBuilder> builders;
        private final PoseStack pose = new PoseStack();
        /**
         * Reseeded for each block from a value derived from the state and position, so a rebuild
         * picks the same model variants.
         */
        private final RandomSource random = RandomSource.m_216327_();
        private MugenTrainTemplate.SectionData states;
        private int blockIndex;
        private int sectionIndex;

        private CellBuild(Cell cell, List<SectionPos> sections) {
            this.cell = cell;
            this.sections = sections;
            // Reuses a pooled map when one exists. Each layer's builder is begun with that layer's
            // format and mode before any block is tessellated.
            Map<RenderType, BufferBuilder> pooled = builderPool.pollFirst();
            builders = pooled == null ? new LinkedHashMap<>() : pooled;
            for (RenderType layer : LAYERS) {
                BufferBuilder builder = builders.computeIfAbsent(layer,
                        ignored -> new BufferBuilder(4096));
                builder.m_166779_(layer.m_173186_(), layer.m_110508_());
            }
        }

        /**
         * The budget and deadline are checked per block, so a section can split across calls;
         * returns the number of sections completed.
         */
        private int advance(long deadline, int sectionBudget) {
            int completed = 0;
            Minecraft minecraft = Minecraft.m_91087_();
            ModelBlockRenderer renderer =
                    minecraft.m_91289_().m_110937_();
            while (!finished() && completed < sectionBudget && System.nanoTime() < deadline) {
                SectionPos section = sections.get(sectionIndex);
                if (states == null) {
                    states = template.sectionData(section);
                    blockIndex = 0;
                }
                // Past the last index the section counts as done. The check sits at the top of the
                // loop, so a section ending at the deadline is counted on the next call.
                if (blockIndex == 4096) {
                    states = null;
                    sectionIndex++;
                    completed++;
                    continue;
                }
                int index = blockIndex++;
                BlockState state = states.state(index);
                if (state.m_60795_()) {
                    continue;
                }
                // Section index layout: y in the high bits, then z, then x.
                int x = section.m_123229_() + (index & 15);
                // For example, index 300 gives x offset 300&15 = 12, y offset 300>>8 = 1 and z
                // offset (300>>4)&15 = 2.
                int y = section.m_123234_() + (index >> 8);
                int z = section.m_123239_() + ((index >> 4) & 15);
                // Skips positions outside the scenery, inside the train region, or past one loop
                // length of source.
                if (!isScenery(x, y, z)) {
                    continue;
                }
                BlockPos pos = new BlockPos(x, y, z);
                long seed = state.m_60726_(pos);
                random.m_188584_(seed);
                BakedModel model = minecraft.m_91289_().m_110910_(state);
                ChunkRenderTypeSet types = model.getRenderTypes(state, random,
                        ModelData.EMPTY);
                pose.m_85836_();
                // Vertices are placed relative to the cell origin, while the absolute pos goes to
                // the renderer for neighbour lookups in sceneryView.
                pose.m_252880_(x - cell.x(), y - cell.y(), z - cell.z());
                try {
                    // A block can render into several layers; only layers in LAYERS are
                    // tessellated.
                    for (RenderType layer : LAYERS) {
                        if (types.contains(layer)) {
                            renderer.tesselateWithoutAO(sceneryView, model, state, pos,
                                    pose, builders.get(layer), true, random, seed,
                                    OverlayTexture.f_118083_, ModelData.EMPTY, layer);
                        }
                    }
                } finally {
                    pose.m_85849_();
                }
            }
            return completed;
        }

        private boolean finished() {
            return sectionIndex == sections.size();
        }

        /**
         * A null result means the layer got no vertices and is left out. The builders go into
         * CpuMesh so they can be recycled after upload.
         */
        private CpuMesh finish() {
            CpuMesh cpu = new CpuMesh(builders);
            for (RenderType layer : LAYERS) {
                BufferBuilder.RenderedBuffer buffer = builders.get(layer).m_231168_();
                if (buffer != null) {
                    cpu.layers.put(layer, buffer);
                }
            }
            return cpu;
        }

        /**
         * Discards any partly built content, then returns the builders to the pool.
         */
        private void close() {
            for (BufferBuilder builder : builders.values()) {
                if (builder.m_85732_()) {
                    builder.m_231175_().m_231200_();
                }
            }
            recycleBuilders(builders);
        }
    }

    /**
     * Resets each builder, then queues the map at the pool's tail.
     */
    private void recycleBuilders(Map<RenderType, BufferBuilder> builders) {
        builders.values().forEach(BufferBuilder::m_85730_);
        builderPool.addLast(builders);
    }

    /**
     * Scenery is the part of the scenery region within one loop length of MIN_X and outside the
     * train region.
     */
    private static boolean isScenery(int x, int y, int z) {
        return x < MugenTrainSceneryConfig.MIN_X + MugenTrainSceneryConfig.LOOP_LENGTH
                && MugenTrainSceneryConfig.SCENERY_REGION.contains(x, y, z)
                && !MugenTrainSceneryConfig.TRAIN_REGION.contains(x, y, z);
    }

    /**
     * The block view used for tessellation. It reads the template instead of the level: anything
     * outside the scenery is air, the tint biome is fixed to the spawn block's biome, and light is
     * full sky with no block light at every position.
     */
    private static final class SourceBlockView implements BlockAndTintGetter {
        private final ClientLevel level;
        private final MugenTrainTemplate template;
        private final Biome biome;
        /**
         * Set only while prepareMeshes advances a build.
         */
        private Cell cullingCell;

        private SourceBlockView(ClientLevel level, MugenTrainTemplate template) {
            this.level = level;
            this.template = template;
            biome = level.m_204166_(MugenTrainSceneryConfig.SPAWN_BLOCK).m_203334_();
        }

        @Override
        public BlockEntity m_7702_(BlockPos pos) {
            return null;
        }

        /**
         * Positions outside cullingCell's x/z square read as air.
         */
        @Override
        public BlockState m_8055_(BlockPos pos) {
            if (cullingCell != null && (pos.m_123341_() < cullingCell.x()
                    || pos.m_123341_() >= cullingCell.x() + CELL_SIZE
                    || pos.m_123343_() < cullingCell.z()
                    || pos.m_123343_() >= cullingCell.z() + CELL_SIZE)) {
                return Blocks.f_50016_.m_49966_();
            }
            return isScenery(pos.m_123341_(), pos.m_123342_(), pos.m_123343_())
                    ? template.stateAt(pos.m_123341_(), pos.m_123342_(), pos.m_123343_())
                    : Blocks.f_50016_.m_49966_();
        }

        @Override
        public FluidState m_6425_(BlockPos pos) {
            return m_8055_(pos).m_60819_();
        }

        /**
         * Height spans MIN_Y to MAX_Y inclusive, hence the +1.
         */
        @Override
        public int m_141928_() {
            return MugenTrainSceneryConfig.MAX_Y - MugenTrainSceneryConfig.MIN_Y + 1;
        }

        @Override
        public int m_141937_() {
            return MugenTrainSceneryConfig.MIN_Y;
        }

        @Override
        public float m_7717_(Direction direction, boolean shade) {
            return level.m_7717_(direction, shade);
        }

        @Override
        public LevelLightEngine m_5518_() {
            return level.m_5518_();
        }

        @Override
        public int m_6171_(BlockPos pos, ColorResolver resolver) {
            return resolver.m_130045_(biome, pos.m_123341_(), pos.m_123343_());
        }

        @Override
        public int m_45517_(LightLayer layer, BlockPos pos) {
            return layer == LightLayer.SKY ? 15 : 0;
        }

        @Override
        public boolean m_45527_(BlockPos pos) {
            return true;
        }
    }
}
