/*
 * Defines the look and layout of each castle biome and picks one by biome id. Each constant sets
 * fog colour as floats from 0 to 1, sky colour as ints from 0 to 255, and skybox textures. It also
 * sets room pools for general, single-height, floor and ceiling cells, plus numeric band and
 * weight values. forBiome maps an id to one of these constants.
 */
package com.cynetec.knyworlds.infinitycastle;

import com.cynetec.knyworlds.KnyWorlds;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public record InfinityCastleBiomeSettings(
    ResourceLocation biomeId,
    String displayName,
    float fogRed,
    float fogGreen,
    float fogBlue,
    int skyRed,
    int skyGreen,
    int skyBlue,
    List<ResourceLocation> skyboxTextures,
    List<CastleRoomDefinition> rooms,
    List<CastleRoomDefinition> singleHeightRooms,
    List<CastleRoomDefinition> floorRooms,
    List<CastleRoomDefinition> ceilingRooms,
    int emptyCellWeight,
    int maxColumnVerticalOffset,
    int voidBandMinCell,
    int voidBandMaxCell,
    int floorBandCell,
    int ceilingBandCell,
    boolean bridgesCrossVoidBand
) {
    public static final ResourceLocation ABYSSAL_TOWERS_ID =
            ResourceLocation.fromNamespaceAndPath(KnyWorlds.MODID, "abyssal_towers");
    /**
     * A second id that forBiome also maps to ABYSSAL_TOWERS.
     */
    public static final ResourceLocation LEGACY_INFINITY_CASTLE_ID =
            ResourceLocation.fromNamespaceAndPath(KnyWorlds.MODID, "infinity_castle");
    public static final ResourceLocation MOSAIC_EXPANSE_ID =
            ResourceLocation.fromNamespaceAndPath(KnyWorlds.MODID, "mosaic_expanse");
    public static final ResourceLocation SHATTERED_GRAVEYARD_ID =
            ResourceLocation.fromNamespaceAndPath(KnyWorlds.MODID, "shattered_graveyard");
    public static final ResourceLocation SEPULCHRAL_VOID_ID =
            ResourceLocation.fromNamespaceAndPath(KnyWorlds.MODID, "sepulchral_void");

    /**
     * Arguments follow the order of the record's components. Here each fog float is the matching
     * sky int divided by 255: 251/255 ≈ 0.9843, 166/255 ≈ 0.6510, 80/255 ≈ 0.3137. DEFAULT has no
     * skybox textures, empty floor and ceiling pools, and -1 for both band cells.
     */
    public static final InfinityCastleBiomeSettings DEFAULT = new InfinityCastleBiomeSettings(
            ResourceLocation.fromNamespaceAndPath(KnyWorlds.MODID, "default_infinity_castle"),
            "Infinity Castle",
            0.984313725f,
            0.650980392f,
            0.313725490f,
            251,
            166,
            80,
            List.of(),
            InfinityCastleRooms.ALL,
            InfinityCastleRooms.SINGLE_HEIGHT,
            List.of(),
            List.of(),
            8,
            24,
            5,
            5,
            -1,
            -1,
            false
    );

    /**
     * Unlike the other constants, the fog here does not equal sky/255. The sky is 251, 166, 80,
     * while the fog is 210, 84, 41 over 255.
     */
    public static final InfinityCastleBiomeSettings ABYSSAL_TOWERS = new InfinityCastleBiomeSettings(
            ABYSSAL_TOWERS_ID,
            "Abyssal Towers",
            0.823529412f,
            0.329411765f,
            0.160784314f,
            251,
            166,
            80,
            List.of(
                    skyboxTexture("abyssal_towers", 0),
                    skyboxTexture("abyssal_towers", 1),
                    skyboxTexture("abyssal_towers", 2),
                    skyboxTexture("abyssal_towers", 3),
                    skyboxTexture("abyssal_towers", 4),
                    skyboxTexture("abyssal_towers", 5)
            ),
            InfinityCastleRooms.ABYSSAL_TOWERS,
            InfinityCastleRooms.ABYSSAL_TOWERS_SINGLE_HEIGHT,
            List.of(),
            List.of(),
            8,
            24,
            5,
            5,
            -1,
            -1,
            false
    );

    /**
     * One MOSAIC list is used for both general and single-height rooms. emptyCellWeight is 0, the
     * column vertical offset is at most 2, and the void band covers cells 5 to 6.
     */
    public static final InfinityCastleBiomeSettings MOSAIC_EXPANSE = new InfinityCastleBiomeSettings(
            MOSAIC_EXPANSE_ID,
            "Mosaic Expanse",
            0.862745098f,
            0.623529412f,
            0.235294118f,
            220,
            159,
            60,
            List.of(
                    skyboxTexture("mosaic_expanse", 0),
                    skyboxTexture("mosaic_expanse", 1),
                    skyboxTexture("mosaic_expanse", 2),
                    skyboxTexture("mosaic_expanse", 3),
                    skyboxTexture("mosaic_expanse", 4),
                    skyboxTexture("mosaic_expanse", 5)
            ),
            InfinityCastleRooms.MOSAIC,
            InfinityCastleRooms.MOSAIC,
            List.of(),
            List.of(),
            0,
            2,
            5,
            6,
            -1,
            -1,
            false
    );

    /**
     * Both void band cells are -1 while bridgesCrossVoidBand is true. The fog equals sky/255 (216,
     * 141, 47).
     */
    public static final InfinityCastleBiomeSettings SHATTERED_GRAVEYARD = new InfinityCastleBiomeSettings(
            SHATTERED_GRAVEYARD_ID,
            "Shattered Graveyard",
            0.847058824f,
            0.552941176f,
            0.184313725f,
            216,
            141,
            47,
            List.of(
                    skyboxTexture("shattered_graveyard", 0),
                    skyboxTexture("shattered_graveyard", 1),
                    skyboxTexture("shattered_graveyard", 2),
                    skyboxTexture("shattered_graveyard", 3),
                    skyboxTexture("shattered_graveyard", 4),
                    skyboxTexture("shattered_graveyard", 5)
            ),
            InfinityCastleRooms.SHATTERED_GRAVEYARD,
            InfinityCastleRooms.SHATTERED_GRAVEYARD_SINGLE_HEIGHT,
            List.of(),
            List.of(),
            8,
            24,
            -1,
            -1,
            -1,
            -1,
            true
    );

    /**
     * Reuses the graveyard room pools and adds floor and ceiling pools. Floor cell 2 and ceiling
     * cell 8 sit just below and above the void band of cells 3 to 7, and maxColumnVerticalOffset
     * is 0.
     */
    public static final InfinityCastleBiomeSettings SEPULCHRAL_VOID = new InfinityCastleBiomeSettings(
            SEPULCHRAL_VOID_ID,
            "Sepulchral Void",
            0.043137255f,
            0.047058824f,
            0.047058824f,
            11,
            12,
            12,
            List.of(
                    skyboxTexture("sepulchral_void", 0),
                    skyboxTexture("sepulchral_void", 1),
                    skyboxTexture("sepulchral_void", 2),
                    skyboxTexture("sepulchral_void", 3),
                    skyboxTexture("sepulchral_void", 4),
                    skyboxTexture("sepulchral_void", 5)
            ),
            InfinityCastleRooms.SHATTERED_GRAVEYARD,
            InfinityCastleRooms.SHATTERED_GRAVEYARD_SINGLE_HEIGHT,
            InfinityCastleRooms.MUGEN_FLOORS,
            InfinityCastleRooms.MUGEN_CEILINGS,
            8,
            0,
            3,
            7,
            2,
            8,
            true
    );

    /**
     * Ids are checked in order. Any other id returns DEFAULT, including DEFAULT's own id and null,
     * since equals(null) is false.
     */
    public static InfinityCastleBiomeSettings forBiome(ResourceLocation biomeId) {
        if (ABYSSAL_TOWERS_ID.equals(biomeId) || LEGACY_INFINITY_CASTLE_ID.equals(biomeId)) {
            return ABYSSAL_TOWERS;
        }
        if (MOSAIC_EXPANSE_ID.equals(biomeId)) {
            return MOSAIC_EXPANSE;
        }
        if (SHATTERED_GRAVEYARD_ID.equals(biomeId)) {
            return SHATTERED_GRAVEYARD;
        }
        if (SEPULCHRAL_VOID_ID.equals(biomeId)) {
            return SEPULCHRAL_VOID;
        }
        return DEFAULT;
    }

    /**
     * For example, skyboxTexture("mosaic_expanse", 0) gives
     * kny_worlds:textures/environment/mosaic_expanse/sky_0.png. Each biome above passes faces 0 to
     * 5.
     */
    private static ResourceLocation skyboxTexture(String biome, int face) {
        return ResourceLocation.fromNamespaceAndPath(KnyWorlds.MODID, "textures/environment/" + biome + "/sky_" + face + ".png");
    }
}
