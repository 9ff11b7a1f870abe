package com.cynetec.knyworlds.mugentrain.client;

import com.cynetec.knyworlds.mugentrain.MugenTrainFixtures;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexBuffer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import knyhost.ExampleHost;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.config.ModConfig;

import org.joml.Matrix4f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * J16 scenery and J17 chimney smoke, through the example host's client steps. The scenery source is
 * mugen_train_region/r.-3.-3.mca, written onto the test class path (MugenTrainTemplate reads it from there) and
 * away from the region of MugenTrainFixtures. The common config makes the scenery x -1536..-513 (a 1024-block
 * loop), y 64..127, z -1536..-1505, the train z -1529..-1521 at its default x 191..478. Cells, each told apart
 * by its y: A (x -1536, y 64) of two sections, A2 above it (y 96), B (x -1504, y 80) and C (x -1056, y 112) of one;
 * all in the z row -1536, which is also the one fallback row.
 */
class MugenTrainRenderTest {
    private static final ResourceLocation TRAIN = new ResourceLocation("kny_worlds:mugen_train");
    private static final ResourceLocation CASTLE = new ResourceLocation("kny_worlds:infinity_castle");
    private static final Map<Integer, Integer> CELL_X = Map.of(64, -1536, 96, -1536, 80, -1504, 112, -1056);
    private static final Vec3 AT_AB = new Vec3(-1500.0D, 88.0D, -1490.0D);
    private static final Vec3 AT_C = new Vec3(-1040.0D, 88.0D, -1490.0D);
    private static final Vec3 CHIMNEY = new Vec3(478 - 3.5D, 78 + 8.0D, -1530 + 5.5D);

    @TempDir
    Path game;
    private ExampleHost host;

    /** Cell draws (world x of each, by cell y) and fallback spans (world min x, max x, top) of one frame. */
    private record Frame(Map<Integer, List<Double>> cells, List<double[]> fallback) {
        boolean fallbackOver(int cellY, double shift) {
            double min = CELL_X.get(cellY) + shift;
            return fallback.stream().anyMatch(s -> s[0] < min + 31.99D && s[1] > min + 0.01D);
        }

        /** Whether the fallback spans lie end to end from min to max. */
        boolean fallbackTiles(double min, double max) {
            double at = min;
            for (double[] span : fallback.stream().sorted(Comparator.comparingDouble(s -> s[0])).toList()) {
                if (Math.abs(span[0] - at) > 0.01D) {
                    return false;
                }
                at = span[1];
            }
            return Math.abs(at - max) < 0.01D;
        }
    }

    private void start(String client) throws IOException {
        Path config = Files.createDirectories(game.resolve("config"));
        Files.writeString(config.resolve("kny_worlds-common.toml"), "[world]\nsceneryMinX = -1536\nsceneryMaxX = -513\n"
                + "sceneryMinY = 64\nsceneryMaxY = 127\nsceneryMinZ = -1536\nsceneryMaxZ = -1505\nstructureOriginZ = -1530\n");
        Files.writeString(config.resolve("kny_worlds-client.toml"), client);
        host = new ExampleHost(game, true);
        host.loadMod();
        host.loadConfigs();
        host.createServer();
        host.createLevels();
        host.startClient();
        camera().setRotation(180.0F, 0.0F);
    }

    private void client(String toml) throws IOException {
        Files.writeString(game.resolve("config/kny_worlds-client.toml"), toml);
        host.reloadConfig(ModConfig.Type.CLIENT);
    }

    private Camera camera() {
        return host.minecraft().f_91063_.m_109153_();
    }

    /** Renders a frame; with the camera's pose the identity, a draw's translation is its origin less the camera. */
    private Frame frame(float partialTick) {
        RenderSystem.clearDraws();
        host.renderFrame(partialTick);
        Vec3 camera = camera().m_90583_();
        Map<Integer, List<Double>> cells = new HashMap<>();
        List<double[]> fallback = new ArrayList<>();
        for (RenderSystem.Draw draw : RenderSystem.draws()) {
            Matrix4f m = draw.modelView();
            double x = m.m30() + camera.f_82479_;
            int y = Math.round(m.m31() + (float) camera.f_82480_);
            if (y == 0) {
                fallback.add(new double[] {x, x + m.m00(), draw.vertices().stream().mapToDouble(v -> v.y()).max().orElse(0)});
            } else {
                cells.computeIfAbsent(y, k -> new ArrayList<>()).add(x);
            }
        }
        return new Frame(cells, fallback);
    }

    /** Frames (the source preload runs on its own thread) until the cells drawn are exactly the given ones. */
    private Frame renderUntil(Set<Integer> cells) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            Frame frame = frame(0.0F);
            if (frame.cells().keySet().equals(cells)) {
                return frame;
            }
            Thread.sleep(2);
        }
        throw new AssertionError("cells " + cells + " never drawn");
    }

    private void reload() {
        host.minecraft().reloadResources(new ResourceManager() {
        });
    }

    private static long columns(Set<Integer> cells) {
        return cells.stream().map(CELL_X::get).distinct().count();
    }

    /** Frames from a cleared renderer to A, A2 and B meshed: one column at a time, whole; fallback covers the others. */
    private void meshAbOneColumnAFrame() throws InterruptedException {
        Set<Integer> drawn = Set.of();
        for (int i = 0; i < 500 && drawn.size() < 3; i++) {
            Frame frame = frame(0.0F);
            Set<Integer> now = frame.cells().keySet();
            assertTrue(now.containsAll(drawn) && columns(now) <= columns(drawn) + 1, drawn + " then " + now);
            assertEquals(now.contains(64), now.contains(96), "A without A2 in " + now);
            for (int y : List.of(64, 80)) {
                assertEquals(!now.contains(y), frame.fallbackOver(y, 0.0D), "fallback over cell " + y + " in " + now);
            }
            drawn = now;
            Thread.sleep(2);
        }
        assertEquals(Set.of(64, 80, 96), drawn);
    }

    @Test
    void framesMeshCellsWithinTheBudgetsCoverTheRestWithFallbackAndDrawAtTheLoopOffset() throws Exception {
        start("[rendering]\nviewRadiusCap = 48\n");
        ClientLevel level = host.joinClient(TRAIN, AT_AB);
        // Until the source preload is in, fallback rows cover the whole view: the camera x less and plus the radius.
        Frame first = frame(0.0F);
        assertTrue(first.cells().isEmpty() && first.fallbackTiles(-1548.0D, -1452.0D), "fallback over the view");
        assertEquals(97.0D, first.fallback().get(0)[2], 1e-6D, "the row's column tops the highest block, A2's");
        assertTrue(renderUntil(Set.of(64, 80, 96)).fallback().isEmpty(), "every column in view is meshed");
        int open = VertexBuffer.openBuffers();
        reload();
        assertEquals(open - 4, VertexBuffer.openBuffers(), "a reload closes A, A2, B and the fallback row");
        // Meshing also stops after 2 ms a frame; warmed up, a section takes far less, and the budgets are what limit.
        for (String budgets : List.of("sectionBuildsPerFrame = 1\ngpuUploadsPerFrame = 128", "gpuUploadsPerFrame = 1")) {
            client("[rendering]\nviewRadiusCap = 48\n" + budgets + "\n");
            for (int i = 0; i < 20; i++) {
                reload();
                meshAbOneColumnAFrame();
            }
        }

        // The train moves the meshes without rebuilding them: 700.5 ticks at 1.5 blocks is 1050.75, 26.75 into the loop.
        for (int i = 0; i < 700; i++) {
            level.tick();
        }
        camera().setPosition(new Vec3(AT_AB.f_82479_ + 1024.0D, AT_AB.f_82480_, AT_AB.f_82481_));
        open = VertexBuffer.openBuffers();
        Frame moved = frame(0.5F);
        assertEquals(Set.of(64, 80, 96), moved.cells().keySet());
        moved.cells().forEach((y, xs) -> xs.forEach(x -> assertEquals(CELL_X.get(y) - 26.75D + 1024.0D, x, 0.01D)));
        assertEquals(open, VertexBuffer.openBuffers());
    }

    @Test
    void cacheTrimsOutsideTheWindowAndALevelChangeClearsEverything() throws Exception {
        start("[rendering]\nviewRadiusCap = 48\nmaxCachedSections = 1\nsectionBuildsPerFrame = 64\n");
        host.joinClient(TRAIN, AT_AB);
        renderUntil(Set.of(64, 80, 96));
        int open = VertexBuffer.openBuffers();
        for (int i = 0; i < 5; i++) {
            assertEquals(Set.of(64, 80, 96), frame(0.0F).cells().keySet());
        }
        assertEquals(open, VertexBuffer.openBuffers(), "four sections over the limit kept while in the window");

        camera().setPosition(AT_C);
        renderUntil(Set.of(112));
        assertEquals(open - 2, VertexBuffer.openBuffers(), "A, A2 and B closed once out of the window, C opened");
        camera().setPosition(AT_AB);
        Frame back = frame(0.0F);
        assertTrue(back.cells().isEmpty() && back.fallbackTiles(-1536.0D, -1472.0D), "fallback over A's and B's columns");
        renderUntil(Set.of(64, 80, 96));
        assertEquals(open, VertexBuffer.openBuffers(), "C trimmed in turn");

        host.joinClient(CASTLE, AT_AB);
        host.clientTick();
        assertEquals(open - 4, VertexBuffer.openBuffers());
    }

    @Test
    void smokeSpawnsAtTheChimneyInTheTrainWhenEnabledNearAndAtTheRate() throws Exception {
        start("[smoke]\nchimneySmokeRate = 2.0\n");
        Vec3 near = new Vec3(CHIMNEY.f_82479_, CHIMNEY.f_82480_, CHIMNEY.f_82481_ + 127.0D);
        host.joinClient(TRAIN, near);
        List<Particle> particles = host.minecraft().particleEngine.particles();
        for (int i = 1; i <= 3; i++) {
            host.clientTick();
            assertEquals(i, particles.size(), "a rate above 1 spawns on every tick");
        }
        Particle puff = particles.get(2);
        assertEquals(CHIMNEY.f_82479_, puff.x(), 0.1D);
        assertEquals(CHIMNEY.f_82480_, puff.y(), 1e-9D);
        assertEquals(CHIMNEY.f_82481_, puff.z(), 0.1D);

        camera().setPosition(new Vec3(near.f_82479_, near.f_82480_, near.f_82481_ + 2.0D));
        host.clientTick();
        host.minecraft().paused = true;
        camera().setPosition(near);
        host.clientTick();
        host.minecraft().paused = false;
        client("[smoke]\nchimneySmokeRate = 2.0\nchimneySmokeEnabled = false\n");
        host.clientTick();
        client("[smoke]\nchimneySmokeRate = 0.0\n");
        for (int i = 0; i < 50; i++) {
            host.clientTick();
        }
        assertEquals(3, particles.size(), "none beyond 128 blocks, while paused, when disabled or at rate 0");

        client("[smoke]\nchimneySmokeRate = 2.0\n");
        host.joinClient(CASTLE, CHIMNEY);
        host.clientTick();
        assertTrue(host.minecraft().particleEngine.particles().isEmpty(), "none outside the train dimension");
    }

    @Test
    void aPuffRisesDriftsTowardNegativeXAfterEightTicksGrowsFadesAndIsRemoved() throws Exception {
        start("[smoke]\nchimneySmokeRate = 2.0\n");
        host.joinClient(TRAIN, CHIMNEY);
        host.clientTick();
        MugenTrainSmokeParticle puff = (MugenTrainSmokeParticle) host.minecraft().particleEngine.particles().get(0);
        assertEquals(new ResourceLocation("kny_worlds:particle/train_smoke"), puff.sprite().name());
        camera().setPosition(new Vec3(CHIMNEY.f_82479_, CHIMNEY.f_82480_, CHIMNEY.f_82481_ + 200.0D));
        // Per tick of life (age 0 first): x, y, size and alpha, until the tick that removes the puff.
        List<double[]> life = new ArrayList<>();
        while (puff.m_107276_()) {
            life.add(new double[] {puff.x(), puff.y(), puff.quadSize(), puff.alpha()});
            host.clientTick();
        }
        int lifetime = life.size() - 1;
        assertTrue(lifetime >= 90 && lifetime <= 130, "removed at the end of its 90..130 tick life: " + lifetime);
        for (int age = 1; age <= lifetime; age++) {
            double[] now = life.get(age);
            double[] before = life.get(age - 1);
            assertTrue(now[1] > before[1] && now[2] > before[2], "rises and grows at age " + age);
            if (age >= 2) {
                // Each x step is the last one damped, and from the ninth tick on pulled further toward -X.
                double step = now[0] - before[0];
                double damped = 0.985D * (before[0] - life.get(age - 2)[0]);
                assertTrue(age <= 8 ? Math.abs(step - damped) < 1e-9D : step < damped - 0.003D, "x step at age " + age);
            }
            assertTrue(5 * age <= 3 * lifetime ? now[3] == 0.9F : now[3] < before[3], "fades after 60% of life: " + age);
        }
        assertArrayEquals(new double[] {1.2D, 0.0D}, new double[] {life.get(lifetime)[2], life.get(lifetime)[3]}, 1e-5D);
        assertTrue(host.minecraft().particleEngine.particles().isEmpty());
    }

    /**
     * mugen_train_region/r.-3.-3.mca: chunks (-96|-95|-94|-66, -96), zlib, holding the sections of A and A2, A, B
     * and C, each with stone over x 0..15 of its bottom layer at z 0.
     */
    @BeforeAll
    static void writeRegion() throws IOException {
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write(new byte[8192]);
        int[] row = new int[4096];
        Arrays.fill(row, 0, 16, 1);
        int[][] chunks = {{-96, 4, 6}, {-95, 4}, {-94, 5}, {-66, 7}};
        for (int[] chunk : chunks) {
            ListTag sections = new ListTag();
            for (int y = 1; y < chunk.length; y++) {
                sections.add(MugenTrainFixtures.section(chunk[y], List.of("air", "stone"), row));
            }
            CompoundTag tag = new CompoundTag();
            tag.m_128365_("sections", sections);
            MugenTrainFixtures.chunk(file, Math.floorMod(chunk[0], 32), 2, tag);
        }
        Files.write(MugenTrainFixtures.onClassPath("mugen_train_region/r.-3.-3.mca"), file.toByteArray());
    }
}
