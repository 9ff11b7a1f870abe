/*
 * Checks the castle's client rendering: the skybox, lightmap and fog produced by one rendered
 * frame, read back from the draws and render state the host records. All tests share one host with
 * a started client through @BeforeAll. Each test therefore re-joins the castle for a fresh client
 * level and puts back any render flag it changes. Helpers place the camera in a region of a chosen
 * biome and render a frame at partial tick 0. They also decode each draw into a box face, its
 * texture and alpha, and measure the fog blend fraction. The train and a castle level with an
 * unlisted biome are the cases where defaults or the host's own values must hold.
 */
package com.cynetec.knyworlds.infinitycastle.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cynetec.knyworlds.infinitycastle.InfinityCastleBiomeSettings;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import knyhost.ExampleHost;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;

import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J12 castle sky and lightmap, J13 castle fog: through the registered effects and the events a rendered frame posts. */
class InfinityCastleRenderTest {
    /**
     * Id of the castle dimension, used both to join it and to build a level key.
     */
    private static final ResourceLocation CASTLE = new ResourceLocation("kny_worlds:infinity_castle");
    /** Outward direction of faces NORTH, EAST, SOUTH, WEST, UP, DOWN (with the camera's pose the identity). */
    private static final int[][] FACES = {{0, 0, -1}, {1, 0, 0}, {0, 0, 1}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}};

    @TempDir
    static Path game;
    static ExampleHost host;

    @BeforeAll
    static void load() {
        host = new ExampleHost(game, true);
        host.loadMod();
        host.loadConfigs();
        host.createServer();
        host.createLevels();
        // The client starts last, once the server levels it joins exist.
        host.startClient();
    }

    private static Camera camera() {
        return host.minecraft().f_91063_.m_109153_();
    }

    /** Joins the castle (a fresh client level, so no blend is carried over) with the camera in a region of the biome. */
    private static ClientLevel joinIn(String biome) {
        // Only the camera is moved into the biome's region afterwards; the join itself is at the
        // origin.
        ClientLevel level = host.joinClient(CASTLE, Vec3.f_82478_);
        // A yaw of 180 with no pitch gives the pose that FACES assumes.
        camera().setRotation(180.0F, 0.0F);
        // With no fluid in the camera, terrain fog takes the castle's values instead of the water
        // fog.
        camera().setFluidInCamera(FogType.NONE);
        camera().setPosition(positionOf(level, biome));
        return level;
    }

    /** The middle of a 1152-block region whose biome the level answers as kny_worlds:<biome>. */
    private static Vec3 positionOf(ClientLevel level, String biome) {
        // Scans a 9 by 9 grid of regions and returns the first whose biome path matches. For
        // example, rx = 0 and rz = 0 test block 576, 200, 576 and return 576.5, 200.5, 576.5.
        for (int rx = -4; rx <= 4; rx++) {
            for (int rz = -4; rz <= 4; rz++) {
                BlockPos pos = new BlockPos(rx * 1152 + 576, 200, rz * 1152 + 576);
                if (level.m_204166_(pos).m_203543_().get().m_135782_().m_135815_().equals(biome)) {
                    return new Vec3(pos.m_123341_() + 0.5D, 200.5D, pos.m_123343_() + 0.5D);
                }
            }
        }
        // Reached only if no region in the grid has the biome.
        throw new AssertionError("No region of " + biome);
    }

    private static List<RenderSystem.Draw> frame() {
        // Clearing first keeps the list to this frame only, and the copy stays fixed when later
        // frames record again.
        RenderSystem.clearDraws();
        host.renderFrame(0.0F);
        return List.copyOf(RenderSystem.draws());
    }

    /** Six textured faces of the biome, each on its side of the box, mapping the whole texture at the alpha; returns it. */
    private static int assertTexturedBox(List<RenderSystem.Draw> draws, String biome) {
        // The first vertex of the first face sets the alpha that every vertex of all six faces
        // must share.
        int alpha = draws.get(0).vertices().get(0).alpha();
        for (int face = 0; face < 6; face++) {
            RenderSystem.Draw draw = draws.get(face);
            ResourceLocation texture = new ResourceLocation("kny_worlds:textures/environment/" + biome + "/sky_" + face + ".png");
            assertSame(GameRenderer.m_172820_(), draw.shader());
            assertEquals(texture, draw.texture());
            assertNotNull(InfinityCastleRenderTest.class.getClassLoader().getResource("assets/kny_worlds/" + texture.m_135815_()));
            assertEquals(4, draw.vertices().size());
            float[] centre = new float[3];
            for (BufferBuilder.Vertex v : draw.vertices()) {
                assertEquals(alpha, v.alpha());
                // Each coordinate over 400, summed across four vertices, gives the face centre
                // over 100. A face at distance 100 rounds to its FACES entry; for example, four
                // vertices with z of -100 give -1.
                centre[0] += v.x() / 400.0F;
                centre[1] += v.y() / 400.0F;
                centre[2] += v.z() / 400.0F;
            }
            assertArrayEquals(FACES[face], new int[] {Math.round(centre[0]), Math.round(centre[1]), Math.round(centre[2])});
            // Each of the four corners maps to one texture corner, so the whole image covers the
            // face.
            assertEquals(Set.of("0.0,0.0", "1.0,0.0", "1.0,1.0", "0.0,1.0"),
                    draw.vertices().stream().map(v -> v.u() + "," + v.v()).collect(Collectors.toSet()));
        }
        return alpha;
    }

    /** The blend fraction t of the frame's fog colour between two biomes' fog colours (the same t on every channel). */
    private static float fogBlend(InfinityCastleBiomeSettings from, InfinityCastleBiomeSettings to) {
        float[] fog = FogRenderer.fogColor();
        // t is solved from the red channel; for example, red halfway between the two colours gives
        // 0.5. Green and blue must then fit the same t within 1e-4.
        float t = (fog[0] - from.fogRed()) / (to.fogRed() - from.fogRed());
        assertEquals(from.fogGreen() + (to.fogGreen() - from.fogGreen()) * t, fog[1], 1.0E-4F);
        assertEquals(from.fogBlue() + (to.fogBlue() - from.fogBlue()) * t, fog[2], 1.0E-4F);
        return t;
    }

    @Test
    void skyboxOfTheBiomeAtTheCamera() {
        joinIn("abyssal_towers");
        List<RenderSystem.Draw> draws = frame();
        assertEquals(6, draws.size());
        // Settled in one biome, the box is fully opaque and drawn white, so the texture shows
        // untinted.
        assertEquals(255, assertTexturedBox(draws, "abyssal_towers"));
        assertTrue(draws.get(0).vertices().stream().allMatch(v -> v.red() == 255 && v.green() == 255 && v.blue() == 255));
        // The sky leaves depth writes, culling and blending as it found them.
        assertTrue(RenderSystem.depthMask() && RenderSystem.cull());
        assertFalse(RenderSystem.blend());
    }

    @Test
    void crossingIntoAnotherBiomeFadesTheNewSkyAndFogIn() throws InterruptedException {
        ClientLevel level = joinIn("abyssal_towers");
        // A first frame in abyssal_towers gives the crossing below a biome to blend from.
        frame();
        camera().setPosition(positionOf(level, "mosaic_expanse"));
        List<RenderSystem.Draw> crossing = frame();
        // During a blend the old box is drawn first and opaque, and the new one after it with a
        // rising alpha, making 12 draws.
        assertEquals(12, crossing.size());
        assertEquals(255, assertTexturedBox(crossing.subList(0, 6), "abyssal_towers"));
        int justCrossed = assertTexturedBox(crossing.subList(6, 12), "mosaic_expanse");
        assertTrue(justCrossed < 64, "faded in from nothing: " + justCrossed);
        assertTrue(fogBlend(InfinityCastleBiomeSettings.ABYSSAL_TOWERS, InfinityCastleBiomeSettings.MOSAIC_EXPANSE) < 0.25F);

        // A second of wall-clock time lets the fade move forward without finishing.
        Thread.sleep(1000L);
        List<RenderSystem.Draw> later = frame();
        assertEquals(255, assertTexturedBox(later.subList(0, 6), "abyssal_towers"));
        int alpha = assertTexturedBox(later.subList(6, 12), "mosaic_expanse");
        assertTrue(alpha > justCrossed && alpha > 0 && alpha < 255, "fading in: " + alpha);
        // Staying in the new biome did not restart the blend; the fog colour is blended by the same progress.
        float t = fogBlend(InfinityCastleBiomeSettings.ABYSSAL_TOWERS, InfinityCastleBiomeSettings.MOSAIC_EXPANSE);
        // For example, an alpha of 128 needs a fog t of about 0.50, within 0.03.
        assertEquals(alpha / 255.0F, t, 0.03F);

        // A change mid-blend starts from the full target: the mosaic box opaque, the void box fading in.
        camera().setPosition(positionOf(level, "sepulchral_void"));
        List<RenderSystem.Draw> again = frame();
        assertEquals(255, assertTexturedBox(again.subList(0, 6), "mosaic_expanse"));
        assertTrue(assertTexturedBox(again.subList(6, 12), "sepulchral_void") < 64);
        assertTrue(fogBlend(InfinityCastleBiomeSettings.MOSAIC_EXPANSE, InfinityCastleBiomeSettings.SEPULCHRAL_VOID) < 0.25F);
    }

    @Test
    void aBiomeOutsideTheCastleListDrawsTheFlatDefaultSkyColour() {
        // A castle level whose biome source names minecraft:the_void, decoded as the host decodes a dimension's generator.
        ChunkGenerator generator = ChunkGenerator.f_62136_.decode(JsonParser.parseString("{\"type\": \"kny_worlds:infinity_castle\","
                + " \"biome_source\": {\"type\": \"kny_worlds:infinity_castle_biome_source\", \"biome\": \"minecraft:the_void\"}}"));
        // The level is set as the client level directly instead of being joined, so the frame
        // below renders the unlisted biome.
        host.minecraft().setLevel(new ClientLevel(ResourceKey.m_135785_(Registries.f_256858_, CASTLE),
                host.level(CASTLE).m_9598_(), generator.m_62218_(), 0, 480, CASTLE));
        List<RenderSystem.Draw> draws = frame();
        assertEquals(6, draws.size());
        // An unlisted biome falls back to DEFAULT's sky colour: six untextured quads at full
        // alpha, drawn with another shader than the textured box.
        InfinityCastleBiomeSettings flat = InfinityCastleBiomeSettings.DEFAULT;
        for (RenderSystem.Draw draw : draws) {
            assertSame(GameRenderer.m_172811_(), draw.shader());
            assertEquals(4, draw.vertices().size());
            assertTrue(draw.vertices().stream().allMatch(v -> v.red() == flat.skyRed() && v.green() == flat.skyGreen()
                    && v.blue() == flat.skyBlue() && v.alpha() == 255));
        }
    }

    @Test
    void lightmapIsDarkenedOnlyInTheSepulchralVoid() {
        ClientLevel level = joinIn("shattered_graveyard");
        frame();
        // Outside the void, the corner entry stays black and entry 7, 0 stays a neutral grey, as
        // the host built them.
        Vector3f dark = host.minecraft().f_91063_.lightTexture().pixel(0, 0);
        Vector3f mid = host.minecraft().f_91063_.lightTexture().pixel(7, 0);
        assertEquals(new Vector3f(0.0F, 0.0F, 0.0F), dark);
        assertTrue(mid.x() > 0.0F && mid.x() == mid.y() && mid.y() == mid.z(), "left as the host made it: " + mid);

        camera().setPosition(positionOf(level, "sepulchral_void"));
        frame();
        // No light gives only the ambient floor, nudged toward grey; block light is tinted warm.
        Vector3f floor = host.minecraft().f_91063_.lightTexture().pixel(0, 0);
        assertEquals(0.04641F, floor.x(), 1.0E-4F);
        assertEquals(0.04348F, floor.y(), 1.0E-4F);
        assertEquals(0.04149F, floor.z(), 1.0E-4F);
        // Copied so the darkened frame below cannot change the values it is compared against.
        Vector3f warm = new Vector3f(host.minecraft().f_91063_.lightTexture().pixel(7, 0));
        assertTrue(warm.x() > warm.y() && warm.y() > warm.z(), "warm: " + warm);

        // A darkened world moves the colours to (0.7, 0.6, 0.6) of themselves.
        host.minecraft().f_91063_.darkenWorld = 1.0F;
        // Reset in finally because the host is shared, so a darkened world would otherwise reach
        // later tests.
        try {
            frame();
        } finally {
            host.minecraft().f_91063_.darkenWorld = 0.0F;
        }
        Vector3f darkened = host.minecraft().f_91063_.lightTexture().pixel(7, 0);
        // For example, a warm red of 0.5 becomes 0.35 and a green of 0.4 becomes 0.24.
        assertEquals(warm.x() * 0.7F, darkened.x(), 1.0E-5F);
        assertEquals(warm.y() * 0.6F, darkened.y(), 1.0E-5F);
        assertEquals(warm.z() * 0.6F, darkened.z(), 1.0E-5F);
    }

    @Test
    void terrainFogPerBiomeAndLeftAloneElsewhere() {
        // Render distance 12 chunks: a far plane of 192.
        ClientLevel level = joinIn("abyssal_towers");
        frame();
        // 38.4 is 0.2 of the 192 far plane and 318.72 is 1.66 of it, and the shape becomes a
        // cylinder.
        assertEquals(38.4F, RenderSystem.getShaderFogStart(), 1.0E-3F);
        assertEquals(318.72F, RenderSystem.getShaderFogEnd(), 1.0E-3F);
        assertEquals(FogShape.CYLINDER, RenderSystem.getShaderFogShape());

        camera().setPosition(positionOf(level, "sepulchral_void"));
        frame();
        // The void halves the start to 19.2 (0.1 of 192), keeps the end, and sets a fog colour of
        // 30, 45 and 50 with an alpha of 254, all on a 255 scale.
        assertEquals(19.2F, RenderSystem.getShaderFogStart(), 1.0E-3F);
        assertEquals(318.72F, RenderSystem.getShaderFogEnd(), 1.0E-3F);
        assertArrayEquals(new float[] {30 / 255.0F, 45 / 255.0F, 50 / 255.0F, 254 / 255.0F}, RenderSystem.getShaderFogColor(), 1.0E-6F);

        // Under water the host's fog stays (the far plane less a tenth of it).
        camera().setFluidInCamera(FogType.WATER);
        frame();
        // 172.8 is 192 less 19.2, and the end stays at the 192 far plane.
        assertEquals(172.8F, RenderSystem.getShaderFogStart(), 1.0E-3F);
        assertEquals(192.0F, RenderSystem.getShaderFogEnd(), 1.0E-3F);
        camera().setFluidInCamera(FogType.NONE);

        // A sky-fog event posted by hand is not cancelled and keeps its near plane of 0 and its
        // sphere shape, so only terrain fog changes.
        ViewportEvent.RenderFog sky = new ViewportEvent.RenderFog(FogRenderer.FogMode.FOG_SKY, FogType.NONE, camera(), 0.0F,
                0.0F, 192.0F, FogShape.SPHERE);
        assertFalse(MinecraftForge.EVENT_BUS.post(sky));
        assertEquals(0.0F, sky.getNearPlaneDistance());
        assertEquals(FogShape.SPHERE, sky.getFogShape());

        // Another dimension: neither fog distances nor fog colour are touched.
        host.joinClient(new ResourceLocation("kny_worlds:mugen_train"), new Vec3(0.5D, 100.0D, 0.5D));
        ViewportEvent.RenderFog terrain = new ViewportEvent.RenderFog(FogRenderer.FogMode.FOG_TERRAIN, FogType.NONE, camera(),
                0.0F, 172.8F, 192.0F, FogShape.CYLINDER);
        assertFalse(MinecraftForge.EVENT_BUS.post(terrain));
        assertEquals(172.8F, terrain.getNearPlaneDistance());
        assertEquals(192.0F, terrain.getFarPlaneDistance());
        ViewportEvent.ComputeFogColor color = new ViewportEvent.ComputeFogColor(camera(), 0.0F, 0.1F, 0.2F, 0.3F);
        MinecraftForge.EVENT_BUS.post(color);
        // The colour event's 0.1, 0.2 and 0.3 come back unchanged.
        assertArrayEquals(new float[] {0.1F, 0.2F, 0.3F}, new float[] {color.getRed(), color.getGreen(), color.getBlue()});
    }
}
