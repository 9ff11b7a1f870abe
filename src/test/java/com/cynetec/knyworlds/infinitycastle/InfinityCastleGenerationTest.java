package com.cynetec.knyworlds.infinitycastle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import com.google.gson.JsonParser;

import knyhost.ExampleHost;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * J7 castle rooms and J8 bridges, generated through the example host from templates written into the world folder.
 * Which room and rotation a cell got is read back from a chest marker in each template, not recomputed from the hash.
 */
class InfinityCastleGenerationTest {
    private static final int CELL = 48;
    private static final Vec3i CUBE = new Vec3i(CELL, CELL, CELL), MOSAIC = new Vec3i(40, 8, 44);
    /** The marker chest of the 48-block templates: under any rotation it lands in the cell's middle chunk. */
    private static final BlockPos CHEST = new BlockPos(23, 1, 23);
    private static final String BRIDGER = "kimetsunoyaibamultiplayer:bridger_block";

    @TempDir
    Path game;
    private ExampleHost host;
    private ServerLevel level;

    @Test
    void roomsLandAtTheirCellOriginTurnedAndRaisedByTheColumnOffsetEachChunkTakingItsOwnSlice() {
        Tpl mosaic = mosaicRooms();
        List<ProtoChunk> chunks = column(-1, 0);
        Map<List<Integer>, Room> rooms = rooms(chunks, new BlockPos(1, 2, 3), MOSAIC);
        // Mosaic Expanse: no empty weight, void band 5..6, column offset 0..2; cell 9 repeats cell 0.
        assertEquals(Set.of(0, 1, 2, 3, 4, 7, 8, 9), rooms.values().stream().map(Room::cy).collect(Collectors.toSet()));
        Room bottom = rooms.get(List.of(-1, 0, 0)), top = rooms.get(List.of(-1, 9, 0));
        assertTrue(bottom.offset() >= 0 && bottom.offset() <= 2, "offset " + bottom.offset());
        rooms.values().forEach(room -> assertEquals(new BlockPos(-CELL, room.cy() * CELL + bottom.offset(), 0), room.origin()));
        assertEquals(List.of(bottom.name(), bottom.rotation()), List.of(top.name(), top.rotation()));
        assertTrue(rooms.values().stream().map(Room::rotation).distinct().count() > 1, "rooms are turned");
        // Each chunk holds exactly the room blocks inside it (states turned, no air or unknown block), none of another's.
        Map<BlockPos, BlockState> expected = new HashMap<>();
        rooms.values().forEach(room -> place(expected, mosaic, room, MOSAIC));
        chunks.forEach(chunk -> assertEquals(in(chunk.m_7697_(), expected), chunk.getBlockStates(), "blocks of " + chunk.m_7697_()));
    }

    @Test
    void templateEntitiesGetWorldPosTurnedRotationTileAndNoUuidsAndSidewaysFencesAreMarked() {
        mosaicRooms();
        List<ProtoChunk> chunks = column(-1, 0);
        Map<List<Integer>, Room> rooms = rooms(chunks, new BlockPos(1, 2, 3), MOSAIC);
        Map<Vec3, CompoundTag> entities = new HashMap<>();
        Map<BlockPos, Room> fences = new HashMap<>();
        rooms.values().forEach(room -> fences.put(at(room, new BlockPos(5, 1, 5), MOSAIC), room));
        for (ProtoChunk chunk : chunks) {
            for (CompoundTag entity : chunk.getEntities()) {
                ListTag pos = entity.m_128437_("Pos", 6);
                Vec3 p = new Vec3(pos.m_128772_(0), pos.m_128772_(1), pos.m_128772_(2));
                assertEquals(chunk.m_7697_(), new ChunkPos(BlockPos.m_274446_(p)), "queued by the chunk of its position");
                entities.put(p, entity);
            }
            assertEquals(in(chunk.m_7697_(), fences).keySet(), chunk.getPostProcessing(), "marked in " + chunk.m_7697_());
        }
        assertEquals(rooms.size(), entities.size());
        for (Room room : rooms.values()) {
            // at (2.5, 1, 3.5), the middle of its block (2, 1, 3) wherever that block is turned to
            BlockPos tile = at(room, new BlockPos(2, 1, 3), MOSAIC);
            CompoundTag entity = entities.get(new Vec3(tile.m_123341_() + 0.5D, tile.m_123342_(), tile.m_123343_() + 0.5D));
            assertNotNull(entity, "entity of " + room);
            assertEquals(List.of(tile.m_123341_(), tile.m_123342_(), tile.m_123343_()),
                    List.of(entity.m_128451_("TileX"), entity.m_128451_("TileY"), entity.m_128451_("TileZ")));
            ListTag rotation = entity.m_128437_("Rotation", 5);
            assertEquals(0, Math.floorMod(Math.round(rotation.m_128775_(0)) - 90 - 90 * room.rotation().ordinal(), 360));
            assertEquals(10.0F, rotation.m_128775_(1));
            CompoundTag passenger = entity.m_128437_("Passengers", 10).m_128728_(0);
            assertEquals("minecraft:zombie", passenger.m_128461_("id"));
            assertFalse(entity.m_128441_("UUID") || passenger.m_128441_("UUID"), "UUIDs stripped");
        }
    }

    @Test
    void doubleHeightRoomsTakeTheCellAboveAndNeighbourRoomsTheCellEastOrSouthAtOffsetZero() {
        castle("shattered_graveyard");
        List<CastleRoomDefinition> defs = InfinityCastleBiomeSettings.SHATTERED_GRAVEYARD.rooms();
        markers(defs);
        // 7 reaches cell (3, 3, 5): its own draw is a +Z base, but it holds the top half of the room below, so no pair starts there
        int span = 7;
        Map<List<Integer>, Room> rooms = rooms(middles(span), CHEST, CUBE);
        int[] found = new int[3];
        for (CastleRoomDefinition def : defs) {
            // kind 0: the top half in the cell above; 1: the +X room in the cell east; 2: the +Z room in the cell south
            ResourceLocation[] partners = {def.topTemplate(), def.hasPositiveXNeighbor() ? def.positiveXNeighbor().bottomTemplate() : null,
                    def.hasPositiveZNeighbor() ? def.positiveZNeighbor().bottomTemplate() : null};
            for (int kind = 0; kind < 3; kind++) {
                if (partners[kind] == null) continue;
                String base = def.bottomTemplate().m_135815_(), partner = partners[kind].m_135815_();
                for (Room room : rooms.values()) {
                    int sign = room.name().equals(base) ? 1 : room.name().equals(partner) ? -1 : 0;
                    int ox = room.cx() + (kind == 1 ? sign : 0), oy = room.cy() + (kind == 0 ? sign : 0), oz = room.cz() + (kind == 2 ? sign : 0);
                    // cell 9 repeats cell 0 (its lower half has no cell above); pairs leaving the scanned area are skipped
                    if (sign == 0 || oy > 9 || ox < 0 || ox >= span || oz < 0 || oz >= span) continue;
                    Room other = rooms.get(List.of(ox, oy, oz));
                    assertEquals(sign > 0 ? partner : base, other == null ? null : other.name(), "next to " + room);
                    assertEquals(room.rotation(), other.rotation(), "same rotation as " + room);
                    found[kind] += sign > 0 ? 1 : 0;
                    // the halves share the column's offset and start on an even cell; paired columns stay at offset 0
                    assertTrue(kind == 0 ? room.offset() == other.offset() && Math.min(room.cy(), other.cy()) % 2 == 0
                            : room.offset() == 0 && other.offset() == 0, room + " / " + other);
                }
            }
        }
        assertTrue(found[0] > 0 && found[1] > 0 && found[2] > 0, "double, +X, +Z found: " + Arrays.toString(found));
    }

    @Test
    void sepulchralVoidHasAFloorRoomAtCellTwoACeilingRoomAtCellEightAndNothingBetween() {
        castle("sepulchral_void");
        InfinityCastleBiomeSettings settings = InfinityCastleBiomeSettings.SEPULCHRAL_VOID;
        List<List<CastleRoomDefinition>> lists = List.of(settings.rooms(), settings.floorRooms(), settings.ceilingRooms());
        lists.forEach(this::markers);
        Map<List<Integer>, Room> rooms = rooms(middles(3), CHEST, CUBE);
        for (int cx = 0; cx < 3; cx++) {
            for (int cz = 0; cz < 3; cz++) {
                for (int cy = 0; cy <= 8; cy++) {
                    Room room = rooms.get(List.of(cx, cy, cz));
                    // cells 0..1 a normal room or none, 2 always a floor room, 3..7 the void band, 8 always a ceiling room
                    List<CastleRoomDefinition> from = cy <= 1 ? lists.get(0) : cy == 2 ? lists.get(1) : cy == 8 ? lists.get(2) : List.of();
                    assertTrue(room == null ? cy <= 1 || from.isEmpty() : names(from).contains(room.name()) && room.offset() == 0, cy + ": " + room);
                }
            }
        }
    }

    @Test
    void bridgesJoinOppositeConnectorsStandFreeWithAnEndcapStopAtRoomsAndCrossChunkBorders() {
        castle("mosaic_expanse");
        Tpl room = null;
        for (String name : List.of("mosaic1", "mosaic2")) {
            room = new Tpl(CUBE).block(23, 1, 23, "minecraft:chest", Direction.NORTH, tag("id", "minecraft:chest", "Room", name))
                    // A (first by priority) faces B 23 blocks east; B has no NBT, so every default applies
                    .block(4, 10, 24, BRIDGER, Direction.EAST, tag("Priority", 5))
                    .block(27, 10, 24, BRIDGER, Direction.WEST, null)
                    // D faces E across a wall; E's unreadable movement and type fall back to the defaults
                    .block(4, 30, 24, BRIDGER, Direction.EAST, tag("Priority", 5))
                    .block(17, 30, 24, "minecraft:stone")
                    .block(29, 30, 24, BRIDGER, Direction.WEST, tag("Movement", "SIDEWAYS", "BridgeType", "Not An Id"))
                    // F has a wall right in front of it
                    .block(40, 20, 10, BRIDGER, Direction.WEST, null)
                    .block(38, 20, 10, "minecraft:stone")
                    // V points up: a vertical bridge stays upright in a room turned 180 degrees
                    .block(10, 21, 10, BRIDGER, Direction.UP, tag("Movement", "VERTICAL_UP", "BridgeType", "kimetsunoyaibamultiplayer:vert_bridge1", "MaxLength", 10))
                    // S stairs up east; T, five blocks east and five below, stairs down west: each lies behind the other's stair
                    .block(4, 20, 36, BRIDGER, Direction.EAST, tag("Movement", "STAIR_UP", "MaxLength", 10, "Priority", 5))
                    .block(9, 15, 36, BRIDGER, Direction.WEST, tag("Movement", "STAIR_DOWN"));
            room.write(game, "kny_worlds:" + name);
        }
        Tpl segment = new Tpl(new Vec3i(5, 1, 1)), endcap = new Tpl(new Vec3i(1, 1, 5));
        Tpl post = new Tpl(new Vec3i(1, 5, 1)), postEndcap = new Tpl(new Vec3i(5, 1, 1));
        for (int i = 0; i < 5; i++) {
            segment.block(i, 0, 0, "minecraft:oak_planks");
            endcap.block(0, 0, i, "minecraft:glass", null, null);
            post.block(0, i, 0, "minecraft:oak_planks");
            postEndcap.block(i, 0, 0, "minecraft:glass");
        }
        segment.write(game, "kimetsunoyaibamultiplayer:bridge1");
        endcap.write(game, "kimetsunoyaibamultiplayer:bridge1_end");
        post.write(game, "kimetsunoyaibamultiplayer:vert_bridge1");
        postEndcap.write(game, "kimetsunoyaibamultiplayer:vert_bridge1_end");

        List<ProtoChunk> chunks = column(0, 0);
        Map<List<Integer>, Room> rooms = rooms(chunks, CHEST, CUBE);
        assertEquals(8, rooms.size());
        assertTrue(rooms.values().stream().anyMatch(placed -> placed.rotation() == Rotation.CLOCKWISE_180), "a room turned 180");
        Map<BlockPos, BlockState> expected = new HashMap<>();
        for (Room placed : rooms.values()) {
            place(expected, room, placed, CUBE);
            // A to B: 23 blocks rounded up to five whole segments, no endcap; it crosses a chunk border.
            Set<ChunkPos> crossed = bridge(expected, placed, new BlockPos(4, 10, 24), Direction.EAST, 0, 25, false);
            assertTrue(crossed.size() > 1, "crosses chunks " + crossed);
            // The wall refuses D's bridge to E; each stands free for the two segments before the wall, then an endcap.
            bridge(expected, placed, new BlockPos(4, 30, 24), Direction.EAST, 0, 10, true);
            bridge(expected, placed, new BlockPos(29, 30, 24), Direction.WEST, 0, 10, true);
            // V rises two posts up to its MaxLength, then its endcap; S stands free likewise and T, with no down templates here, builds nothing.
            bridge(expected, placed, new BlockPos(10, 21, 10), Direction.UP, 0, 10, true);
            bridge(expected, placed, new BlockPos(4, 20, 36), Direction.EAST, 1, 10, true);
        }
        chunks.forEach(chunk -> assertEquals(in(chunk.m_7697_(), expected), chunk.getBlockStates(), "blocks of " + chunk.m_7697_()));
    }

    // ---- fixtures ----

    /** The castle level of a dimension JSON naming one biome, through the example host. */
    private void castle(String biome) {
        host = new ExampleHost(game, false);
        host.loadMod();
        host.loadConfigs();
        host.createServer();
        level = host.createLevel(ResourceLocation.fromNamespaceAndPath("kny_worlds", "infinity_castle"), JsonParser.parseString(
                "{\"type\":\"kny_worlds:infinity_castle\",\"generator\":{\"type\":\"kny_worlds:infinity_castle\",\"biome_source\":"
                        + "{\"type\":\"kny_worlds:infinity_castle_biome_source\",\"biome\":\"kny_worlds:" + biome + "\"}}}").getAsJsonObject());
    }

    /** Mosaic Expanse, whose two rooms here are one 40 x 8 x 44 template but for the name in their chest. */
    private Tpl mosaicRooms() {
        castle("mosaic_expanse");
        Tpl template = null;
        for (String name : List.of("mosaic1", "mosaic2")) {
            CompoundTag armorStand = tag("id", "minecraft:armor_stand", "UUID", new IntArrayTag(new int[] {1, 2, 3, 4}),
                    "Rotation", list(FloatTag.m_128566_(90.0F), FloatTag.m_128566_(10.0F)),
                    "Passengers", list(tag("id", "minecraft:zombie", "UUID", new IntArrayTag(new int[] {5, 6, 7, 8}))));
            template = new Tpl(MOSAIC).block(0, 0, 0, "minecraft:stone")
                    .block(39, 0, 0, "minecraft:oak_planks")
                    .block(0, 0, 43, "minecraft:dirt")
                    .block(39, 7, 43, "minecraft:glass")
                    .block(1, 2, 3, "minecraft:chest", Direction.NORTH, tag("id", "minecraft:chest", "Room", name))
                    .block(5, 1, 5, "kimetsunoyaibamultiplayer:oak_sideways_fence", Direction.NORTH, null)
                    .block(10, 0, 10, "minecraft:air")
                    .block(11, 0, 11, "othermod:unknown_block")
                    .entity(new Vec3(2.5D, 1.0D, 3.5D), armorStand);
            template.write(game, "kny_worlds:" + name);
        }
        return template;
    }

    /** For each template of the rooms and their partners, a 48-block one holding only a chest named after it. */
    private void markers(List<CastleRoomDefinition> defs) {
        defs.forEach(def -> templates(def).forEach(id -> new Tpl(CUBE)
                .block(23, 1, 23, "minecraft:chest", Direction.NORTH, tag("Room", id.m_135815_())).write(game, id.toString())));
    }

    private static List<ResourceLocation> templates(CastleRoomDefinition def) {
        List<ResourceLocation> ids = new ArrayList<>();
        for (CastleRoomDefinition d : Arrays.asList(def, def.positiveXNeighbor(), def.positiveZNeighbor())) {
            if (d != null) ids.addAll(d.topTemplate() == null ? List.of(d.bottomTemplate()) : List.of(d.bottomTemplate(), d.topTemplate()));
        }
        return ids;
    }

    private static Set<String> names(List<CastleRoomDefinition> defs) {
        return defs.stream().flatMap(d -> templates(d).stream()).map(ResourceLocation::m_135815_).collect(Collectors.toSet());
    }

    /** The nine chunks of one cell column. */
    private List<ProtoChunk> column(int cellX, int cellZ) {
        List<ProtoChunk> chunks = new ArrayList<>();
        for (int i = 0; i < 9; i++) chunks.add(host.generateChunk(level, new ChunkPos(cellX * 3 + i / 3, cellZ * 3 + i % 3)));
        return chunks;
    }

    /** The middle chunk of each cell column from (0, 0) to (span - 1, span - 1). */
    private List<ProtoChunk> middles(int span) {
        List<ProtoChunk> chunks = new ArrayList<>();
        for (int i = 0; i < span * span; i++) chunks.add(host.generateChunk(level, new ChunkPos(i / span * 3 + 1, i % span * 3 + 1)));
        return chunks;
    }

    // ---- reading back ----

    /** A placed room: template, cell, origin (column offset included) and rotation. */
    private record Room(String name, int cx, int cy, int cz, BlockPos origin, Rotation rotation) {
        int offset() {
            return origin.m_123342_() - cy * CELL;
        }
    }

    /** The rooms whose chest (at that template position) the chunks hold, by cell. */
    private static Map<List<Integer>, Room> rooms(List<ProtoChunk> chunks, BlockPos chest, Vec3i size) {
        Map<List<Integer>, Room> rooms = new HashMap<>();
        for (ProtoChunk chunk : chunks) {
            chunk.getBlockEntityNbts().forEach((pos, tag) -> {
                if (!tag.m_128441_("Room")) return;
                Direction facing = chunk.getBlockStates().get(pos).m_61143_(BlockStateProperties.f_61374_);
                Rotation rotation = Arrays.stream(Rotation.values()).filter(r -> r.m_55954_(Direction.NORTH) == facing).findFirst().orElseThrow();
                BlockPos o = pos.m_121996_(turn(chest, rotation, size));
                Room room = new Room(tag.m_128461_("Room"), Math.floorDiv(o.m_123341_(), CELL), Math.floorDiv(o.m_123342_(), CELL),
                        Math.floorDiv(o.m_123343_(), CELL), o, rotation);
                assertNull(rooms.put(List.of(room.cx(), room.cy(), room.cz()), room), "one room per cell");
            });
        }
        return rooms;
    }

    /** A template position turned about the footprint (0..size-1), as a structure is rotated in place. */
    private static BlockPos turn(BlockPos p, Rotation rotation, Vec3i size) {
        int maxX = size.m_123341_() - 1, maxZ = size.m_123343_() - 1, x = p.m_123341_(), y = p.m_123342_(), z = p.m_123343_();
        return switch (rotation) {
            case NONE -> p;
            case CLOCKWISE_90 -> new BlockPos(maxZ - z, y, x);
            case CLOCKWISE_180 -> new BlockPos(maxX - x, y, maxZ - z);
            case COUNTERCLOCKWISE_90 -> new BlockPos(z, y, maxX - x);
        };
    }

    private static BlockPos at(Room room, BlockPos local, Vec3i size) {
        return room.origin().m_121955_(turn(local, room.rotation(), size));
    }

    /** The template's blocks (not bridgers, air or unknown blocks) as placed for the room, states turned. */
    private static void place(Map<BlockPos, BlockState> expected, Tpl template, Room room, Vec3i size) {
        template.solid.forEach((local, state) -> expected.put(at(room, local, size), state.m_60717_(room.rotation())));
    }

    /**
     * A bridge from a connector: planks for length (whole 5-block segments) blocks along its turned facing, each segment rise
     * blocks above the last, then maybe the endcap's 5 glass across it (along X for an upward one, by vert_bridge1's end offset).
     */
    private static Set<ChunkPos> bridge(Map<BlockPos, BlockState> expected, Room room, BlockPos local, Direction facing, int rise, int length, boolean endcap) {
        BlockPos start = at(room, local, CUBE);
        Direction forward = room.rotation().m_55954_(facing), side = facing == Direction.UP ? Direction.EAST : Rotation.CLOCKWISE_90.m_55954_(forward);
        Set<ChunkPos> chunks = new HashSet<>();
        for (int k = 0; k <= length; k++) {
            BlockPos pos = start.m_7918_(forward.m_122429_() * k, forward.m_122430_() * k + rise * (k - k % 5), forward.m_122431_() * k);
            if (k == length) {
                for (int j = -2; endcap && j <= 2; j++) {
                    expected.put(pos.m_7918_(side.m_122429_() * j, 0, side.m_122431_() * j), state("minecraft:glass"));
                }
            } else {
                expected.put(pos, state("minecraft:oak_planks"));
                chunks.add(new ChunkPos(pos));
            }
        }
        return chunks;
    }

    private static <V> Map<BlockPos, V> in(ChunkPos chunk, Map<BlockPos, V> blocks) {
        Map<BlockPos, V> inside = new HashMap<>(blocks);
        inside.keySet().removeIf(pos -> !new ChunkPos(pos).equals(chunk));
        return inside;
    }

    private static BlockState state(String id) {
        return BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation(id)).m_49966_();
    }

    // ---- structure template files ----

    /** A structure template as the game saves it; keeps its placeable blocks. */
    private static final class Tpl {
        final Vec3i size;
        final ListTag palette = new ListTag(), blocks = new ListTag(), entities = new ListTag();
        final List<String> states = new ArrayList<>();
        final Map<BlockPos, BlockState> solid = new LinkedHashMap<>();

        Tpl(Vec3i size) {
            this.size = size;
        }

        Tpl block(int x, int y, int z, String id) {
            return block(x, y, z, id, null, null);
        }

        Tpl block(int x, int y, int z, String id, Direction facing, CompoundTag nbt) {
            BlockPos pos = new BlockPos(x, y, z);
            String key = id + "[" + facing + "]";
            if (!states.contains(key)) {
                states.add(key);
                palette.add(facing == null ? tag("Name", id) : tag("Name", id, "Properties", tag("facing", facing.toString())));
            }
            CompoundTag entry = tag("pos", ints(pos), "state", states.indexOf(key));
            if (nbt != null) entry.m_128365_("nbt", nbt);
            blocks.add(entry);
            BuiltInRegistries.f_256975_.m_6612_(new ResourceLocation(id)).filter(b -> !id.equals(BRIDGER)).ifPresent(block -> {
                BlockState state = facing == null ? block.m_49966_() : block.m_49966_().m_61124_(BlockStateProperties.f_61374_, facing);
                if (!state.m_60795_()) solid.put(pos, state);
            });
            return this;
        }

        Tpl entity(Vec3 pos, CompoundTag nbt) {
            entities.add(tag("pos", list(DoubleTag.m_128500_(pos.f_82479_), DoubleTag.m_128500_(pos.f_82480_), DoubleTag.m_128500_(pos.f_82481_)),
                    "blockPos", ints(BlockPos.m_274446_(pos)), "nbt", nbt));
            return this;
        }

        void write(Path game, String id) {
            ResourceLocation rl = new ResourceLocation(id);
            Path file = game.resolve("world/generated/" + rl.m_135827_() + "/structures/" + rl.m_135815_() + ".nbt");
            try {
                Files.createDirectories(file.getParent());
                try (OutputStream out = Files.newOutputStream(file)) {
                    NbtIo.m_128947_(tag("size", ints(size), "palette", palette, "blocks", blocks, "entities", entities), out);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** A compound from key, value pairs (String, Integer or a tag). */
    private static CompoundTag tag(Object... pairs) {
        CompoundTag tag = new CompoundTag();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            tag.m_128365_((String) pairs[i], v instanceof Tag t ? t : v instanceof String s ? StringTag.m_129297_(s) : IntTag.m_128679_((Integer) v));
        }
        return tag;
    }

    private static ListTag list(Tag... tags) {
        ListTag list = new ListTag();
        list.addAll(Arrays.asList(tags));
        return list;
    }

    private static ListTag ints(Vec3i pos) {
        return list(IntTag.m_128679_(pos.m_123341_()), IntTag.m_128679_(pos.m_123342_()), IntTag.m_128679_(pos.m_123343_()));
    }
}
