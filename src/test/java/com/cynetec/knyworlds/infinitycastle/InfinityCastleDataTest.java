/*
 * Builds the example host's server and levels before every test, with the scenery span set to
 * -100..200. It then checks the Infinity Castle generator and biome source in four ways: decoding
 * from the shipped dimension and from ad hoc JSON, biome layout in square regions of 1152 blocks,
 * the searches that look for a biome around a position, and the debug lines of the castle and
 * train generators. A region's biome is probed by sampling the source at the region's centre
 * quart. Helpers pick regions whose neighbours are arranged as a search test needs, so
 * expectations come from the layout rather than from fixed coordinates.
 */
package com.cynetec.knyworlds.infinitycastle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.IntPredicate;
import java.util.function.Predicate;
import java.util.stream.IntStream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.datafixers.util.Pair;

import knyhost.ExampleHost;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J5 (castle from data), J6 (castle biome layout) and J11 (debug lines of both generators). */
class InfinityCastleDataTest {
    /**
     * The four castle biome ids, in the order the shipped source lists them.
     */
    private static final String A = "kny_worlds:abyssal_towers";
    private static final String M = "kny_worlds:mosaic_expanse";
    private static final String G = "kny_worlds:shattered_graveyard";
    private static final String V = "kny_worlds:sepulchral_void";
    private static final int REGION = 1152;
    /**
     * Biome lookups take quart coordinates, one per 4 blocks, so one region is 1152 / 4 = 288
     * quarts wide.
     */
    private static final int REGION_QUARTS = REGION / 4;
    private static final Climate.Sampler SAMPLER = new Climate.Sampler();

    @TempDir
    Path game;
    private ExampleHost host;
    private BiomeSource castle;

    @BeforeEach
    void load() throws Exception {
        Files.createDirectories(game.resolve("config"));
        // The scenery span -100..200 is what the train's debug line reports at the end.
        Files.writeString(game.resolve("config/kny_worlds-common.toml"), "[world]\nsceneryMinX = -100\nsceneryMaxX = 200\n");
        host = new ExampleHost(game, false);
        host.loadMod();
        host.loadConfigs();
        host.createServer();
        host.createLevels();
        // The biome source of the castle generator; every probe below reads it.
        castle = castleLevel().getGenerator().m_62218_();
    }

    private ServerLevel castleLevel() {
        return host.level(new ResourceLocation("kny_worlds:infinity_castle"));
    }

    private static List<String> ids(BiomeSource source) {
        // The ids of the source's biomes in the source's own order; orElseThrow fails on a holder
        // with no key.
        return source.m_207840_().stream().map(h -> h.m_203543_().orElseThrow().m_135782_().toString()).toList();
    }

    private static BiomeSource decodeSource(String fields) {
        // fields is inserted after the type entry, so it must be empty or begin with a comma.
        JsonObject json = JsonParser.parseString("{\"type\":\"kny_worlds:infinity_castle_biome_source\"" + fields + "}").getAsJsonObject();
        return BiomeSource.f_47888_.decode(json);
    }

    private static Predicate<Holder<Biome>> is(Holder<Biome> biome) {
        return biome::equals;
    }

    /** The biome of region (rx, rz), sampled at its centre. */
    private Holder<Biome> region(int rx, int rz) {
        // Region (0, 0) samples quart (144, 144), that is block (576, 576), the middle of blocks
        // 0..1151.
        return castle.m_203407_(rx * REGION_QUARTS + REGION_QUARTS / 2, 0, rz * REGION_QUARTS + REGION_QUARTS / 2, SAMPLER);
    }

    @Test
    void shippedDimensionDecodesToCastleGeneratorWithFourBiomes() {
        ServerLevel level = castleLevel();
        assertTrue(level.getGenerator() instanceof InfinityCastleChunkGenerator);
        assertTrue(castle instanceof InfinityCastleBiomeSource);
        assertEquals(List.of(A, M, G, V), ids(castle));
        assertEquals(0, level.m_141937_());
        assertEquals(480, level.m_141928_());
    }

    @Test
    void biomeAndBiomesMergeAsTheConstructorSays() {
        JsonObject generator = JsonParser.parseString("{\"type\":\"kny_worlds:infinity_castle\",\"biome_source\":"
                + "{\"type\":\"kny_worlds:infinity_castle_biome_source\",\"biome\":\"" + M + "\"}}").getAsJsonObject();
        // A generator given only a single "biome" gets a source holding just that biome.
        ChunkGenerator decoded = ChunkGenerator.f_62136_.decode(generator);
        assertTrue(decoded instanceof InfinityCastleChunkGenerator);
        assertEquals(List.of(M), ids(decoded.m_62218_()));

        // Given only "biomes", the list keeps its own order.
        assertEquals(List.of(G, A), ids(decodeSource(",\"biomes\":[\"" + G + "\",\"" + A + "\"]")));
        // A "biome" that is already in the list leaves the list as it is.
        assertEquals(List.of(A, M, G), ids(decodeSource(",\"biome\":\"" + M + "\",\"biomes\":[\"" + A + "\",\"" + M + "\",\"" + G + "\"]")));
        // A "biome" missing from the list is put in front of it.
        assertEquals(List.of(V, A, M), ids(decodeSource(",\"biome\":\"" + V + "\",\"biomes\":[\"" + A + "\",\"" + M + "\"]")));
        // Naming no biome at all, or an empty list, is rejected.
        assertThrows(IllegalArgumentException.class, () -> decodeSource(""));
        assertThrows(IllegalArgumentException.class, () -> decodeSource(",\"biomes\":[]"));
    }

    @Test
    void noiseBiomesFollow1152BlockRegionsIncludingNegativeCoordinates() {
        Set<Holder<Biome>> seen = new HashSet<>();
        for (int rx = -4; rx < 4; rx++) {
            for (int rz = -4; rz < 4; rz++) {
                seen.add(region(rx, rz));
            }
        }
        // Within 8 by 8 regions around the origin, every biome of the source appears at least
        // once.
        assertEquals(new HashSet<>(castle.m_207840_()), seen);

        // A row where regions -1, 0 and 1 along X differ pairwise at their borders, and a column likewise along Z.
        int rz = find(z -> !region(-1, z).equals(region(0, z)) && !region(0, z).equals(region(1, z)));
        // Seven quarts into region rz, so the Z border plays no part while X is probed.
        int qz = rz * REGION_QUARTS + 7;
        // These quarts straddle both borders: -288 and -1 fall in region -1, 0 and 287 in region
        // 0, 288 and 575 in region 1. floorDiv puts -1 in region -1, where truncating division
        // would give 0.
        for (int qx : new int[] {-REGION_QUARTS, -1, 0, REGION_QUARTS - 1, REGION_QUARTS, 2 * REGION_QUARTS - 1}) {
            assertEquals(region(Math.floorDiv(qx, REGION_QUARTS), rz), castle.m_203407_(qx, 5, qz, SAMPLER), "x quart " + qx);
        }
        int rx = find(x -> !region(x, -1).equals(region(x, 0)) && !region(x, 0).equals(region(x, 1)));
        int qx = rx * REGION_QUARTS + REGION_QUARTS - 1;
        for (int qzz : new int[] {-REGION_QUARTS, -1, 0, REGION_QUARTS - 1, REGION_QUARTS, 2 * REGION_QUARTS - 1}) {
            // The Y passed differs from the one used above, so the region biome is shown not to
            // depend on height.
            assertEquals(region(rx, Math.floorDiv(qzz, REGION_QUARTS)), castle.m_203407_(qx, 90, qzz, SAMPLER), "z quart " + qzz);
        }
    }

    private static int find(IntPredicate test) {
        // Returns the first coordinate from -20 to 20 that passes, or fails the test if none does.
        return IntStream.rangeClosed(-20, 20).filter(test).findFirst().orElseThrow(() -> new AssertionError("no such region"));
    }

    /** Regions (r, q) with biome (r-1, q-1) == biome (r, q) != biome (r-1, q). */
    private int[] diagonalRegions() {
        // Scans rows r from -10 to 10 and returns the first pair found.
        for (int r = -10; r <= 10; r++) {
            for (int q = -10; q <= 10; q++) {
                if (region(r - 1, q - 1).equals(region(r, q)) && !region(r - 1, q).equals(region(r, q))) {
                    return new int[] {r, q};
                }
            }
        }
        throw new AssertionError("no diagonal regions");
    }

    @Test
    void locateFindsTheCentreFirstThenTheNearestRing() {
        int[] rq = diagonalRegions();
        // 10 blocks west of region r's border, 30 blocks north of region q's border: centre in (r-1, q).
        BlockPos pos = new BlockPos(rq[0] * REGION - 10, 64, rq[1] * REGION + 30);
        Holder<Biome> centre = region(rq[0] - 1, rq[1]);
        Holder<Biome> target = region(rq[0], rq[1]);
        // When pos itself matches, the search returns pos at once.
        assertEquals(Pair.of(pos, centre), castle.m_214004_(pos, 64, 8, 8, is(centre), SAMPLER, null));
        // Ring 8 stays west of the border; ring 16 reaches it at x+16 (first in its row order at z-16),
        // before the outer rings reach the matching region (r-1, q-1) to the north-west.
        assertEquals(Pair.of(pos.m_7918_(16, 0, -16), target), castle.m_214004_(pos, 64, 8, 64, is(target), SAMPLER, null));
        // With a radius of 15 the search never reaches ring 16, so it finds nothing.
        assertNull(castle.m_214004_(pos, 15, 8, 64, is(target), SAMPLER, null));
    }

    @Test
    void findBiomeHorizontalTakesTheFirstMatchInRowOrderInBlocks() {
        int[] rq = diagonalRegions();
        int x = rq[0] * REGION - 10;
        int z = rq[1] * REGION + 30;
        Holder<Biome> target = region(rq[0], rq[1]);
        // Row order reaches (x-64, z-64) in region (r-1, q-1) before anything east of the border.
        assertEquals(Pair.of(new BlockPos(x - 64, 70, z - 64), target),
                castle.m_213971_(x, 70, z, 64, 8, is(target), RandomSource.m_216335_(0L), true, SAMPLER));
        // The centre's own biome first shows in the first column once z-24 crosses into region q.
        Holder<Biome> centre = region(rq[0] - 1, rq[1]);
        assertEquals(Pair.of(new BlockPos(x - 64, 70, z - 24), centre),
                castle.m_213971_(x, 70, z, 64, 8, is(centre), RandomSource.m_216335_(0L), true, SAMPLER));
        Holder<Biome> other = castle.m_207840_().stream()
                .filter(b -> !b.equals(target) && !b.equals(centre)).findFirst().orElseThrow();
        // Radius 8 keeps the search within x - 18..x - 2 and z + 22..z + 38, all inside region (r
        // - 1, q), so a third biome cannot match.
        assertNull(castle.m_213971_(x, 70, z, 8, 4, is(other), RandomSource.m_216335_(0L), true, SAMPLER));
    }

    @Test
    void biomesWithinARadiusAreTheRegionsItTouches() {
        // Region (-1, -1) has its corner at block (-1152, -1152).
        int r = -1;
        int q = -1;
        // Block centre at the corner of four regions: a radius of 64 blocks touches all four.
        Set<Holder<Biome>> corner = new HashSet<>(List.of(region(r - 1, q - 1), region(r, q - 1), region(r - 1, q), region(r, q)));
        assertEquals(corner, castle.m_183399_(r * REGION, 0, q * REGION, 64, SAMPLER));
        // Centre 64 blocks inside the corner with radius 60: x and z run only from 4 to 124 past
        // it, so just region (r, q) is touched.
        assertEquals(Set.of(region(r, q)), castle.m_183399_(r * REGION + 64, 0, q * REGION + 64, 60, SAMPLER));
    }

    @Test
    void debugLinesOfBothGenerators() {
        List<String> castleInfo = new ArrayList<>();
        // Cell -2,2,-3 matches floor division of (-49, 100, -97) by 48: -49 gives -2, 100 gives 2
        // and -97 gives -3.
        castleLevel().getGenerator().m_213600_(castleInfo, new RandomState(), new BlockPos(-49, 100, -97));
        assertEquals(List.of("Infinity Castle cell: -2,2,-3", "Infinity Castle world seed: " + ExampleHost.SEED), castleInfo);

        List<String> trainInfo = new ArrayList<>();
        host.level(new ResourceLocation("kny_worlds:mugen_train")).getGenerator()
                .m_213600_(trainInfo, new RandomState(), BlockPos.f_121853_);
        // The span is 200 - (-100) + 1 = 301 blocks, from the config written in load.
        assertEquals(List.of("Mugen Train scenery loop: -100..200 (301 blocks)"), trainInfo);
    }
}
