/*
 * Defines each castle room as a static constant and groups the rooms into lists by theme and
 * height. Every factory fills the same seven-argument CastleRoomDefinition: an id, a bottom
 * structure, an optional top structure, a weight, a flag, and optional neighbours on the positive
 * x and positive z sides. Plain factories use one name for both id and structure. The external
 * ones take the two apart, so several ids can reuse one structure, as graveyard_mugen3 reuses
 * mugen3. Neighbour parts are constants of their own, referenced by the room that owns them.
 */
package com.cynetec.knyworlds.infinitycastle;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public final class InfinityCastleRooms {
	public static final CastleRoomDefinition MUGEN_3 = single("mugen3", 10);
	public static final CastleRoomDefinition MUGEN_6 = doubleHeight("mugen6", "mugen6-1", 10);
	public static final CastleRoomDefinition MUGEN_7 = doubleHeight("mugen7", "mugen7-1", 10);
	public static final CastleRoomDefinition MUGEN_9 = doubleHeight("mugen9", "mugen9-1", 10);
	public static final CastleRoomDefinition MUGEN_13 = doubleHeight("mugen13", "mugen13-1", 10);
	/**
	 * Static fields initialise in declaration order, so each neighbour constant must sit above the
	 * room that takes it; declared below, the room would capture null. These parts have weight 0
	 * and appear in none of the lists below.
	 */
	public static final CastleRoomDefinition MUGEN_14_EAST = singleFixed("mugen14-0-1", 0);
	public static final CastleRoomDefinition MUGEN_14 = horizontalPositiveX("mugen14", MUGEN_14_EAST, 8);
	public static final CastleRoomDefinition MUGEN_15_EAST = singleFixed("mugen15-0-1", 0);
	public static final CastleRoomDefinition MUGEN_15 = horizontalPositiveX("mugen15", MUGEN_15_EAST, 8);
	public static final CastleRoomDefinition MOSAIC_1 = single("mosaic1", 10);
	public static final CastleRoomDefinition MOSAIC_2 = single("mosaic2", 10);
	/**
	 * Graveyard variants have their own ids but share structures with the plain rooms; mugen4,
	 * mugen5, mugen16, mugen17, mugen18 and mugen66 are used only through the external factories.
	 */
	public static final CastleRoomDefinition GRAVEYARD_MUGEN_3 = externalSingle("graveyard_mugen3", "mugen3", 10);
	public static final CastleRoomDefinition GRAVEYARD_MUGEN_4 = externalSingle("graveyard_mugen4", "mugen4", 10);
	public static final CastleRoomDefinition GRAVEYARD_MUGEN_5 = externalSingle("graveyard_mugen5", "mugen5", 10);
	public static final CastleRoomDefinition GRAVEYARD_MUGEN_6 = externalDoubleHeight("graveyard_mugen6", "mugen6", "mugen6-1", 10);
	public static final CastleRoomDefinition GRAVEYARD_MUGEN_7 = externalDoubleHeight("graveyard_mugen7", "mugen7", "mugen7-1", 10);
	public static final CastleRoomDefinition GRAVEYARD_MUGEN_13 = externalDoubleHeight("graveyard_mugen13", "mugen13", "mugen13-1", 10);
	public static final CastleRoomDefinition GRAVEYARD_MUGEN_14_EAST = externalSingleFixed("graveyard_mugen14-0-1", "mugen14-0-1", 0);
	public static final CastleRoomDefinition GRAVEYARD_MUGEN_14 = externalHorizontalPositiveX("graveyard_mugen14", "mugen14", GRAVEYARD_MUGEN_14_EAST, 8);
	public static final CastleRoomDefinition GRAVEYARD_MUGEN_15_EAST = externalSingleFixed("graveyard_mugen15-0-1", "mugen15-0-1", 0);
	public static final CastleRoomDefinition GRAVEYARD_MUGEN_15 = externalHorizontalPositiveX("graveyard_mugen15", "mugen15", GRAVEYARD_MUGEN_15_EAST, 8);
	public static final CastleRoomDefinition GRAVEYARD_MUGEN_16_SOUTH = externalSingleFixed("graveyard_mugen16-0-0-1", "mugen16-0-0-1", 0);
	public static final CastleRoomDefinition GRAVEYARD_MUGEN_16 = externalHorizontalPositiveZ("graveyard_mugen16", "mugen16", GRAVEYARD_MUGEN_16_SOUTH, 8);
	public static final CastleRoomDefinition GRAVEYARD_MUGEN_17_SOUTH = externalSingleFixed("graveyard_mugen17-0-0-1", "mugen17-0-0-1", 0);
	public static final CastleRoomDefinition GRAVEYARD_MUGEN_17 = externalHorizontalPositiveZ("graveyard_mugen17", "mugen17", GRAVEYARD_MUGEN_17_SOUTH, 8);
	public static final CastleRoomDefinition GRAVEYARD_MUGEN_18 = externalDoubleHeight("graveyard_mugen18", "mugen18", "mugen18-1", 10);
	public static final CastleRoomDefinition GRAVEYARD_MUGEN_66 = externalDoubleHeight("graveyard_mugen66", "mugen66", "mugen66-1", 10);
	public static final CastleRoomDefinition ABYSSAL_MUGEN_14_EAST = externalSingleFixed("abyssal_mugen14-0-1", "mugen14-0-1", 0);
	/**
	 * The abyssal horizontal rooms use weight 1 where their graveyard counterparts use 8, and
	 * ABYSSAL_MUGEN_18 uses 5, so the same structure carries a different weight in each theme.
	 */
	public static final CastleRoomDefinition ABYSSAL_MUGEN_14 = externalHorizontalPositiveX("abyssal_mugen14", "mugen14", ABYSSAL_MUGEN_14_EAST, 1);
	public static final CastleRoomDefinition ABYSSAL_MUGEN_15_EAST = externalSingleFixed("abyssal_mugen15-0-1", "mugen15-0-1", 0);
	public static final CastleRoomDefinition ABYSSAL_MUGEN_15 = externalHorizontalPositiveX("abyssal_mugen15", "mugen15", ABYSSAL_MUGEN_15_EAST, 1);
	public static final CastleRoomDefinition ABYSSAL_MUGEN_16_SOUTH = externalSingleFixed("abyssal_mugen16-0-0-1", "mugen16-0-0-1", 0);
	public static final CastleRoomDefinition ABYSSAL_MUGEN_16 = externalHorizontalPositiveZ("abyssal_mugen16", "mugen16", ABYSSAL_MUGEN_16_SOUTH, 1);
	public static final CastleRoomDefinition ABYSSAL_MUGEN_17_SOUTH = externalSingleFixed("abyssal_mugen17-0-0-1", "mugen17-0-0-1", 0);
	public static final CastleRoomDefinition ABYSSAL_MUGEN_17 = externalHorizontalPositiveZ("abyssal_mugen17", "mugen17", ABYSSAL_MUGEN_17_SOUTH, 1);
	public static final CastleRoomDefinition ABYSSAL_MUGEN_18 = externalDoubleHeight("abyssal_mugen18", "mugen18", "mugen18-1", 5);
	public static final CastleRoomDefinition ABYSSAL_MUGEN_66 = externalDoubleHeight("abyssal_mugen66", "mugen66", "mugen66-1", 10);
	/**
	 * Floor and ceiling pieces go through externalSingle with identical id and structure names,
	 * which builds the same definition that single would.
	 */
	public static final CastleRoomDefinition MUGEN_FLOOR_1 = externalSingle("mugen_floor1", "mugen_floor1", 100);
	public static final CastleRoomDefinition MUGEN_FLOOR_2 = externalSingle("mugen_floor2", "mugen_floor2", 4);
	public static final CastleRoomDefinition MUGEN_FLOOR_3 = externalSingle("mugen_floor3", "mugen_floor3", 2);
	public static final CastleRoomDefinition MUGEN_FLOOR_4 = externalSingle("mugen_floor4", "mugen_floor4", 100);
	public static final CastleRoomDefinition MUGEN_CEIL_1 = externalSingle("mugen_ceil1", "mugen_ceil1", 10);
	public static final CastleRoomDefinition MUGEN_CEIL_2 = externalSingle("mugen_ceil2", "mugen_ceil2", 10);
	public static final CastleRoomDefinition MUGEN_CEIL_3 = externalSingle("mugen_ceil3", "mugen_ceil3", 100);
	public static final CastleRoomDefinition MUGEN_CEIL_4 = externalSingle("mugen_ceil4", "mugen_ceil4", 40);

	/**
	 * Holds only the seven plain mugen rooms; mosaic, graveyard, abyssal, floor and ceiling pieces
	 * live in their own lists. SINGLE_HEIGHT and DOUBLE_HEIGHT split it exactly, 3 rooms plus 4.
	 */
	public static final List<CastleRoomDefinition> ALL = List.of(
		MUGEN_3,
		MUGEN_6,
		MUGEN_7,
		MUGEN_9,
		MUGEN_13,
		MUGEN_14,
		MUGEN_15
	);

	public static final List<CastleRoomDefinition> SINGLE_HEIGHT = List.of(
		MUGEN_3,
		MUGEN_14,
		MUGEN_15
	);

	public static final List<CastleRoomDefinition> DOUBLE_HEIGHT = List.of(
		MUGEN_6,
		MUGEN_7,
		MUGEN_9,
		MUGEN_13
	);

	/**
	 * Combines four plain double-height rooms with six abyssal variants.
	 * ABYSSAL_TOWERS_SINGLE_HEIGHT holds exactly the four members built without a top structure,
	 * and that match lasts only while both lists are changed together.
	 */
	public static final List<CastleRoomDefinition> ABYSSAL_TOWERS = List.of(
		MUGEN_9,
		MUGEN_6,
		MUGEN_7,
		ABYSSAL_MUGEN_66,
		MUGEN_13,
		ABYSSAL_MUGEN_18,
		ABYSSAL_MUGEN_14,
		ABYSSAL_MUGEN_15,
		ABYSSAL_MUGEN_17,
		ABYSSAL_MUGEN_16
	);

	public static final List<CastleRoomDefinition> ABYSSAL_TOWERS_SINGLE_HEIGHT = List.of(
		ABYSSAL_MUGEN_14,
		ABYSSAL_MUGEN_15,
		ABYSSAL_MUGEN_17,
		ABYSSAL_MUGEN_16
	);

	public static final List<CastleRoomDefinition> MOSAIC = List.of(
		MOSAIC_1,
		MOSAIC_2
	);

	/**
	 * Twelve rooms: three single, four horizontal, and five double-height (6, 7, 66, 13 and 18).
	 * The single-height list below holds exactly the seven built without a top structure.
	 */
	public static final List<CastleRoomDefinition> SHATTERED_GRAVEYARD = List.of(
		GRAVEYARD_MUGEN_3,
		GRAVEYARD_MUGEN_4,
		GRAVEYARD_MUGEN_5,
		GRAVEYARD_MUGEN_6,
		GRAVEYARD_MUGEN_7,
		GRAVEYARD_MUGEN_66,
		GRAVEYARD_MUGEN_13,
		GRAVEYARD_MUGEN_15,
		GRAVEYARD_MUGEN_14,
		GRAVEYARD_MUGEN_17,
		GRAVEYARD_MUGEN_16,
		GRAVEYARD_MUGEN_18
	);

	public static final List<CastleRoomDefinition> SHATTERED_GRAVEYARD_SINGLE_HEIGHT = List.of(
		GRAVEYARD_MUGEN_3,
		GRAVEYARD_MUGEN_4,
		GRAVEYARD_MUGEN_5,
		GRAVEYARD_MUGEN_15,
		GRAVEYARD_MUGEN_14,
		GRAVEYARD_MUGEN_17,
		GRAVEYARD_MUGEN_16
	);

	/**
	 * Floor weights 100, 4, 2 and 100 total 206, and floors 2 and 3 account for only 6 of that.
	 */
	public static final List<CastleRoomDefinition> MUGEN_FLOORS = List.of(
		MUGEN_FLOOR_1,
		MUGEN_FLOOR_2,
		MUGEN_FLOOR_3,
		MUGEN_FLOOR_4
	);

	public static final List<CastleRoomDefinition> MUGEN_CEILINGS = List.of(
		MUGEN_CEIL_1,
		MUGEN_CEIL_2,
		MUGEN_CEIL_3,
		MUGEN_CEIL_4
	);

	private InfinityCastleRooms() {
	}

	/**
	 * The fifth argument is true for single and double-height rooms and false for fixed parts and
	 * for every room with a neighbour. The last two arguments are the positive-x and positive-z
	 * neighbours, null when absent.
	 */
	private static CastleRoomDefinition single(String name, int weight) {
		return new CastleRoomDefinition(id(name), structure(name), null, weight, true, null, null);
	}

	/**
	 * Same as single but with the flag false; every neighbour part is built this way.
	 */
	private static CastleRoomDefinition singleFixed(String name, int weight) {
		return new CastleRoomDefinition(id(name), structure(name), null, weight, false, null, null);
	}

	/**
	 * The id comes from the bottom name; the top name only supplies the upper structure.
	 */
	private static CastleRoomDefinition doubleHeight(String bottomName, String topName, int weight) {
		return new CastleRoomDefinition(id(bottomName), structure(bottomName), structure(topName), weight, true, null, null);
	}

	private static CastleRoomDefinition horizontalPositiveX(String name, CastleRoomDefinition positiveXNeighbor, int weight) {
		return new CastleRoomDefinition(id(name), structure(name), null, weight, false, positiveXNeighbor, null);
	}

	/**
	 * The id and the structure come from different names, so one structure can back several
	 * distinct ids.
	 */
	private static CastleRoomDefinition externalSingle(String idName, String structureName, int weight) {
		return new CastleRoomDefinition(id(idName), structure(structureName), null, weight, true, null, null);
	}

	private static CastleRoomDefinition externalSingleFixed(String idName, String structureName, int weight) {
		return new CastleRoomDefinition(id(idName), structure(structureName), null, weight, false, null, null);
	}

	private static CastleRoomDefinition externalDoubleHeight(String idName, String bottomName, String topName, int weight) {
		return new CastleRoomDefinition(id(idName), structure(bottomName), structure(topName), weight, true, null, null);
	}

	private static CastleRoomDefinition externalHorizontalPositiveX(
		String idName,
		String structureName,
		CastleRoomDefinition positiveXNeighbor,
		int weight
	) {
		return new CastleRoomDefinition(id(idName), structure(structureName), null, weight, false, positiveXNeighbor, null);
	}

	/**
	 * The only factory that fills the positive-z neighbour, so only rooms built through it link
	 * along z.
	 */
	private static CastleRoomDefinition externalHorizontalPositiveZ(
		String idName,
		String structureName,
		CastleRoomDefinition positiveZNeighbor,
		int weight
	) {
		return new CastleRoomDefinition(id(idName), structure(structureName), null, weight, false, null, positiveZNeighbor);
	}

	/**
	 * id and structure build identical locations for the same string; the call used only marks
	 * whether the result serves as a definition id or as a structure reference.
	 */
	private static ResourceLocation id(String path) {
		return ResourceLocation.fromNamespaceAndPath("kny_worlds", path);
	}

	private static ResourceLocation structure(String name) {
		return ResourceLocation.fromNamespaceAndPath("kny_worlds", name);
	}
}
