// The example host: does Forge's and the game's part for the kny_worlds mod over the stand-ins in stubs/ (not Forge's or Minecraft's code).
package knyhost;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.TreeSet;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.cynetec.knyworlds.KnyWorlds;
import com.cynetec.knyworlds.mugentrain.MugenTrainSceneryConfig;
import com.mojang.blaze3d.systems.RenderSystem;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.server.packs.resources.IoSupplier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.RepositorySource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Loads the mod the way Forge and the game do: the steps are public and run in the order of main(),
 * so tests load the mod through the same code. Level, chunk, tick and client steps follow the server ones.
 */
public class ExampleHost {
    private static final String MOD_PACKAGE = "com/cynetec/knyworlds";

    private final Path gameDir;
    private final boolean client;
    private IEventBus modBus;
    private final List<Class<?>> modBusSubscribers = new ArrayList<>();
    private final List<Class<?>> forgeBusSubscribers = new ArrayList<>();
    private MinecraftServer server;
    private final List<Pack> packs = new ArrayList<>();
    private final Map<ResourceLocation, ServerLevel> levels = new LinkedHashMap<>();
    private final Map<ResourceLocation, ResourceLocation> effects = new HashMap<>();
    private Minecraft minecraft;

    /** The world seed of the levels this host creates. */
    public static final long SEED = 1L;

    /** Blocks of the game and of another mod (kimetsunoyaibamultiplayer) that templates use; made once per JVM. */
    private static final Map<ResourceLocation, Block> HOST_BLOCKS = new LinkedHashMap<>();

    static {
        hostBlock("minecraft:air", Blocks.f_50016_);
        for (String id : List.of("stone", "stone_bricks", "oak_planks", "dirt", "grass_block", "glass")) {
            hostBlock("minecraft:" + id, new Block());
        }
        hostBlock("minecraft:oak_log", new Block()).tags().add(BlockTags.f_13106_);
        hostBlock("minecraft:oak_leaves", new Block()).tags().add(BlockTags.f_13035_);
        hostBlock("minecraft:chest", new ChestBlock());
        hostBlock("kimetsunoyaibamultiplayer:bridger_block", new Block(BlockStateProperties.f_61372_));
        hostBlock("kimetsunoyaibamultiplayer:oak_sideways_fence", new Block(BlockStateProperties.f_61374_));
    }

    private static Block hostBlock(String id, Block block) {
        HOST_BLOCKS.put(new ResourceLocation(id), block);
        return block;
    }

    /** A block with a block entity, facing one of four ways. */
    private static final class ChestBlock extends Block implements EntityBlock {
        ChestBlock() {
            super(BlockStateProperties.f_61374_);
        }

        @Override
        public BlockEntity m_142194_(BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
            return new BlockEntity(pos, state);
        }
    }

    /** gameDir holds config/ and world/; client says whether a client runs (Dist.CLIENT subscribers, client config). */
    public ExampleHost(Path gameDir, boolean client) {
        this.gameDir = gameDir.toAbsolutePath().normalize();
        this.client = client;
    }

    public Path gameDir() {
        return gameDir;
    }

    public IEventBus modBus() {
        return modBus;
    }

    public MinecraftServer server() {
        return server;
    }

    public List<Class<?>> modBusSubscribers() {
        return modBusSubscribers;
    }

    public List<Class<?>> forgeBusSubscribers() {
        return forgeBusSubscribers;
    }

    // ---- mod loading ----

    /**
     * Constructs KnyWorlds behind a fresh mod bus, registers the @Mod.EventBusSubscriber classes on their buses
     * and posts the registration events. Empties the Forge bus first, so one JVM can load the mod again.
     */
    public void loadMod() {
        constructMod();
        registerSubscribers();
        postRegisterEvents();
    }

    /** Constructs KnyWorlds behind a fresh mod bus (the Forge bus emptied first); nothing is registered yet. */
    public void constructMod() {
        FMLPaths.loadAbsolutePaths(gameDir);
        ((EventBus) MinecraftForge.EVENT_BUS).clearListeners();
        modBusSubscribers.clear();
        forgeBusSubscribers.clear();
        ModLoadingContext.begin(KnyWorlds.MODID);
        modBus = FMLJavaModLoadingContext.get().getModEventBus();
        new KnyWorlds();
    }

    /** Registers every class of the mod annotated @Mod.EventBusSubscriber on the bus it names, for this side. */
    public void registerSubscribers() {
        Dist dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        for (String resource : listResources(MOD_PACKAGE)) {
            if (!resource.endsWith(".class")) continue;
            Class<?> type;
            try {
                type = Class.forName(resource.substring(0, resource.length() - 6).replace('/', '.'), false, loader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            Mod.EventBusSubscriber sub = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub == null || !(sub.modid().isEmpty() || sub.modid().equals(KnyWorlds.MODID))
                    || !Arrays.asList(sub.value()).contains(dist)) {
                continue;
            }
            boolean mod = sub.bus() == Mod.EventBusSubscriber.Bus.MOD;
            (mod ? modBus : MinecraftForge.EVENT_BUS).register(type);
            (mod ? modBusSubscribers : forgeBusSubscribers).add(type);
        }
    }

    /** Puts the game's blocks into the block registry, then posts RegisterEvent on the mod bus for each host registry. */
    public void postRegisterEvents() {
        HOST_BLOCKS.forEach((id, block) -> Registry.m_122965_(BuiltInRegistries.f_256975_, id, block));
        Registry.m_122965_(BuiltInRegistries.f_256763_, new ResourceLocation("minecraft:fixed"), FixedBiomeSource.f_48252_);
        for (Registry<?> registry : List.of(BuiltInRegistries.f_256975_, BuiltInRegistries.f_257034_,
                BuiltInRegistries.f_256763_, BuiltInRegistries.f_256914_)) {
            modBus.post(new RegisterEvent(registry.m_123023_(), registry));
        }
    }

    // ---- configs ----

    /** Loads every registered config file of this side from config/ (defaults written as Forge does), then ModConfigEvent.Loading. */
    public List<ModConfig> loadConfigs() {
        List<ModConfig> loaded = new ArrayList<>();
        for (ModConfig config : ModLoadingContext.get().getConfigs()) {
            if (config.getType() == ModConfig.Type.CLIENT && !client) continue;
            loadFile(config);
            modBus.post(new ModConfigEvent.Loading(config));
            loaded.add(config);
        }
        return loaded;
    }

    /** Reads the config file of the given type again, then ModConfigEvent.Reloading. */
    public ModConfig reloadConfig(ModConfig.Type type) {
        ModConfig config = ModLoadingContext.get().getConfigs().stream()
                .filter(c -> c.getType() == type).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No " + type + " config registered"));
        loadFile(config);
        modBus.post(new ModConfigEvent.Reloading(config));
        return config;
    }

    private void loadFile(ModConfig config) {
        try {
            config.load(FMLPaths.CONFIGDIR.get());
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot load config " + config.getFileName(), e);
        }
    }

    // ---- packs ----

    /** Posts AddPackFindersEvent for server data and returns the packs its repository sources give. */
    public List<Pack> addPackFinders() {
        List<RepositorySource> sources = new ArrayList<>();
        modBus.post(new AddPackFindersEvent(PackType.SERVER_DATA, sources::add));
        packs.clear();
        sources.forEach(source -> source.m_7686_(packs::add));
        return packs;
    }

    // ---- server ----

    /** Creates the server over <game>/world with the built-in registries and the data registries (biomes). */
    public MinecraftServer createServer() {
        RegistryAccess registries = new RegistryAccess(loadBiomes());
        RegistryAccess.setCurrent(registries);
        server = new MinecraftServer(gameDir.resolve("world"), registries);
        return server;
    }

    /** The biome registry of the data biomes: minecraft:the_void and every data/<ns>/worldgen/biome/<path>.json on the class path. */
    public Registry<Biome> loadBiomes() {
        Registry<Biome> biomes = new Registry<>(Registries.f_256952_);
        Registry.m_122965_(biomes, ResourceLocation.fromNamespaceAndPath("minecraft", "the_void"), new Biome());
        for (String resource : listResources("data")) {
            String[] parts = resource.split("/", 5);
            if (parts.length == 5 && parts[2].equals("worldgen") && resource.endsWith(".json")
                    && parts[3].equals("biome")) {
                Registry.m_122965_(biomes, ResourceLocation.fromNamespaceAndPath(parts[1],
                        parts[4].substring(0, parts[4].length() - 5)), new Biome());
            }
        }
        return biomes;
    }

    // ---- levels ----

    /**
     * Creates a level for each data/<ns>/dimension/<path>.json on the class path that no added pack's filter.block
     * hides, its generator decoded through the registered codecs, then posts LevelEvent.Load for each.
     */
    public Map<ResourceLocation, ServerLevel> createLevels() {
        if (server == null) createServer();
        List<Pattern[]> blocked = blockFilters();
        for (String resource : listResources("data")) {
            String[] parts = resource.split("/", 4);
            if (parts.length != 4 || !parts[2].equals("dimension") || !resource.endsWith(".json")) continue;
            String path = parts[3];
            if (blocked.stream().anyMatch(f -> f[0].matcher(parts[1]).matches() && f[1].matcher("dimension/" + path).matches())) {
                continue;
            }
            newLevel(ResourceLocation.fromNamespaceAndPath(parts[1], path.substring(0, path.length() - 5)), readJson(resource));
        }
        levels.values().forEach(level -> MinecraftForge.EVENT_BUS.post(new LevelEvent.Load(level)));
        return levels;
    }

    /** Creates the level of one dimension JSON (its generator decoded through the registered codecs), then posts LevelEvent.Load. */
    public ServerLevel createLevel(ResourceLocation id, JsonObject dimensionJson) {
        if (server == null) createServer();
        ServerLevel level = newLevel(id, dimensionJson);
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Load(level));
        return level;
    }

    private ServerLevel newLevel(ResourceLocation id, JsonObject json) {
        ChunkGenerator generator = ChunkGenerator.f_62136_.decode(json.get("generator"));
        ResourceLocation typeId = new ResourceLocation(json.get("type").getAsString());
        JsonObject type = readJson("data/" + typeId.m_135827_() + "/dimension_type/" + typeId.m_135815_() + ".json");
        ServerLevel level = new ServerLevel(server, ResourceKey.m_135785_(Registries.f_256858_, id), generator, SEED,
                type.get("min_y").getAsInt(), type.get("height").getAsInt());
        levels.put(id, level);
        effects.put(id, new ResourceLocation(type.get("effects").getAsString()));
        return level;
    }

    public Map<ResourceLocation, ServerLevel> levels() {
        return levels;
    }

    public ServerLevel level(ResourceLocation id) {
        return levels.get(id);
    }

    /** The (namespace, path) patterns of the filter.block entries in the pack.mcmeta of the added packs. */
    private List<Pattern[]> blockFilters() {
        List<Pattern[]> filters = new ArrayList<>();
        for (Pack pack : packs) {
            IoSupplier<InputStream> meta = pack.m_10445_().m_8017_("pack.mcmeta");
            if (meta == null) continue;
            try (InputStream in = meta.m_247737_()) {
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                if (!json.has("filter")) continue;
                json.getAsJsonObject("filter").getAsJsonArray("block").forEach(entry -> {
                    JsonObject o = entry.getAsJsonObject();
                    filters.add(new Pattern[] {Pattern.compile(o.has("namespace") ? o.get("namespace").getAsString() : ".*"),
                            Pattern.compile(o.has("path") ? o.get("path").getAsString() : ".*")});
                });
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return filters;
    }

    private static JsonObject readJson(String resource) {
        try (InputStream in = loader().getResourceAsStream(resource)) {
            if (in == null) throw new IllegalStateException("Missing " + resource);
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Generates a chunk through the level's generator into a ProtoChunk, then copies its blocks, block entities
     * and entities into the level, as the game does when the chunk becomes full.
     */
    public ProtoChunk generateChunk(ServerLevel level, ChunkPos pos) {
        ProtoChunk chunk = new ProtoChunk(pos, LevelHeightAccessor.m_186487_(level.m_141937_(), level.m_141928_()));
        level.getGenerator().m_213974_(Runnable::run, Blender.m_190153_(), new RandomState(), new StructureManager(), chunk).join();
        chunk.getBlockStates().forEach((blockPos, state) -> level.m_7731_(blockPos, state, 2));
        chunk.getBlockEntityNbts().forEach((blockPos, tag) -> {
            BlockEntity blockEntity = level.m_7702_(blockPos);
            if (blockEntity != null) blockEntity.m_142466_(tag);
        });
        for (CompoundTag tag : chunk.getEntities()) {
            Entity entity = new Entity(tag.m_128461_("id"), level);
            ListTag entityPos = tag.m_128437_("Pos", 6);
            entity.m_6034_(entityPos.m_128772_(0), entityPos.m_128772_(1), entityPos.m_128772_(2));
            level.addEntity(entity);
        }
        return chunk;
    }

    /** Generates the chunks within radius (in chunks) around a block position. */
    public List<ProtoChunk> generateChunksAround(ServerLevel level, BlockPos center, int radius) {
        List<ProtoChunk> chunks = new ArrayList<>();
        ChunkPos middle = new ChunkPos(center);
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                chunks.add(generateChunk(level, new ChunkPos(middle.f_45578_ + x, middle.f_45579_ + z)));
            }
        }
        return chunks;
    }

    /** Posts ServerStartedEvent (creating the server first if needed). */
    public MinecraftServer startServer() {
        if (server == null) createServer();
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        return server;
    }

    /** One server tick of every level: TickEvent.LevelTickEvent START and END around it. */
    public void tick() {
        levels.values().forEach(Level::tick);
    }

    /** Stops the server: LevelEvent.Unload for each level. */
    public void stop() {
        levels.values().forEach(level -> MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(level)));
        levels.clear();
    }

    // ---- client ----

    /** Starts the client on this thread: posts the effects, particle provider and reload listener registrations. */
    public Minecraft startClient() {
        minecraft = new Minecraft();
        DimensionSpecialEffects.EFFECTS.clear();
        modBus.post(new RegisterDimensionSpecialEffectsEvent(DimensionSpecialEffects.EFFECTS));
        modBus.post(new RegisterParticleProvidersEvent(minecraft.particleEngine));
        modBus.post(new RegisterClientReloadListenersEvent(minecraft.reloadListeners));
        return minecraft;
    }

    public Minecraft minecraft() {
        return minecraft;
    }

    /** Joins the dimension on the client: sets Minecraft's level (with the dimension type's effects) and the camera. */
    public ClientLevel joinClient(ResourceLocation dimension, Vec3 camera) {
        ServerLevel level = levels.get(dimension);
        ClientLevel clientLevel = new ClientLevel(level.m_46472_(), level.m_9598_(), level.getGenerator().m_62218_(),
                level.m_141937_(), level.m_141928_(), effects.get(dimension));
        minecraft.setLevel(clientLevel);
        minecraft.f_91063_.m_109153_().setPosition(camera);
        return clientLevel;
    }

    /** Renders a frame: sky through the registered effects, the fog events and every RenderLevelStageEvent stage. */
    public void renderFrame(float partialTick) {
        minecraft.f_91063_.renderFrame(partialTick);
    }

    /** A client tick: TickEvent.ClientTickEvent START and END, particles ticked between. */
    public void clientTick() {
        minecraft.tick();
    }

    // ---- class path ----

    private static ClassLoader loader() {
        return ExampleHost.class.getClassLoader();
    }

    /** Names of the resources under a folder, from every class path root (folders and jars), sorted. */
    public static List<String> listResources(String folder) {
        TreeSet<String> names = new TreeSet<>();
        try {
            for (URL url : Collections.list(loader().getResources(folder))) {
                if (url.getProtocol().equals("jar")) {
                    JarURLConnection connection = (JarURLConnection) url.openConnection();
                    connection.setUseCaches(false);
                    try (JarFile jar = connection.getJarFile()) {
                        jar.stream().map(e -> e.getName()).filter(n -> n.startsWith(folder + "/") && !n.endsWith("/"))
                                .forEach(names::add);
                    }
                } else {
                    Path root = Paths.get(url.toURI());
                    try (Stream<Path> files = Files.walk(root)) {
                        files.filter(Files::isRegularFile)
                                .forEach(p -> names.add(folder + "/" + root.relativize(p).toString().replace('\\', '/')));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return new ArrayList<>(names);
    }

    // ---- run ----

    /** args[0]: the game folder (default target/example-game); args[1] "server" runs without a client. */
    public static void main(String[] args) {
        Path game = Path.of(args.length > 0 ? args[0] : "target/example-game");
        boolean client = !(args.length > 1 && args[1].equals("server"));
        ExampleHost host = new ExampleHost(game, client);
        host.loadMod();
        System.out.println("Loaded kny_worlds (" + (client ? "client" : "dedicated server") + ") from " + host.gameDir());
        System.out.println("  mod bus: " + names(host.modBusSubscribers()) + "; forge bus: " + names(host.forgeBusSubscribers()));
        System.out.println("  chunk generators " + BuiltInRegistries.f_256914_.m_6566_() + ", biome sources "
                + BuiltInRegistries.f_256763_.m_6566_() + ", particles " + BuiltInRegistries.f_257034_.m_6566_());
        for (ModConfig config : host.loadConfigs()) {
            System.out.println("  config " + FMLPaths.CONFIGDIR.get().resolve(config.getFileName()));
        }
        List<Pack> packs = host.addPackFinders();
        System.out.println("  server data packs added: " + (packs.isEmpty() ? "none" : packs));
        host.createServer();
        for (ServerLevel level : host.createLevels().values()) {
            ChunkGenerator generator = level.getGenerator();
            List<String> debug = new ArrayList<>();
            generator.m_213600_(debug, new RandomState(), BlockPos.f_121853_);
            System.out.println("  level " + level.m_46472_().m_135782_() + ": " + generator.getClass().getSimpleName()
                    + ", biomes " + generator.m_62218_().m_207840_().stream().map(b -> b.m_203543_().map(k -> k.m_135782_().toString()).orElse("?")).toList()
                    + ", debug " + debug);
        }
        host.startServer();
        System.out.println("  server started over " + host.server().m_129843_(LevelResource.f_78182_));
        for (ServerLevel level : host.levels().values()) {
            List<ProtoChunk> chunks = host.generateChunksAround(level, level.getSpawnPos(), 1);
            int blocks = chunks.stream().mapToInt(c -> c.getBlockStates().size()).sum();
            host.tick();
            System.out.println("  " + level.m_46472_().m_135782_() + ": generated " + chunks.size() + " chunks (" + blocks
                    + " blocks, " + java.util.stream.StreamSupport.stream(level.m_142646_().m_142273_().spliterator(), false).count() + " entities), day time " + level.m_46468_());
        }
        ResourceLocation castle = ResourceLocation.fromNamespaceAndPath(KnyWorlds.MODID, "infinity_castle");
        ResourceLocation train = ResourceLocation.fromNamespaceAndPath(KnyWorlds.MODID, "mugen_train");
        ServerLevel trainLevel = host.level(train);
        if (trainLevel != null) {
            ServerPlayer player = new ServerPlayer(host.levels().values().iterator().next());
            trainLevel.changePlayerDimension(player);
            boolean spawned = trainLevel.trySpawn(new Entity("minecraft:zombie", trainLevel), MobSpawnType.NATURAL);
            host.tick();
            System.out.println("  " + train + ": player arrived at " + player.m_20185_() + ", " + player.m_20186_() + ", "
                    + player.m_20189_() + "; natural zombie spawn " + (spawned ? "allowed" : "cancelled"));
        }
        if (client) {
            host.startClient();
            for (ResourceLocation dimension : host.levels().keySet()) {
                RenderSystem.clearDraws();
                host.joinClient(dimension, dimension.equals(castle) ? new Vec3(0.5D, 200.0D, 0.5D)
                        : MugenTrainSceneryConfig.SPAWN_POSITION);
                host.renderFrame(0.0F);
                for (int i = 0; i < 20; i++) host.clientTick();
                System.out.println("  client frame in " + dimension + ": " + RenderSystem.draws().size() + " draws, "
                        + host.minecraft().particleEngine.particles().size() + " particles after 20 client ticks");
            }
        }
        host.stop();
    }

    private static List<String> names(List<Class<?>> types) {
        return types.stream().map(Class::getSimpleName).toList();
    }
}
