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
import java.util.List;
import java.util.TreeSet;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.cynetec.knyworlds.KnyWorlds;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.RepositorySource;
import net.minecraft.world.level.biome.Biome;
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
        FMLPaths.loadAbsolutePaths(gameDir);
        ((EventBus) MinecraftForge.EVENT_BUS).clearListeners();
        modBusSubscribers.clear();
        forgeBusSubscribers.clear();
        ModLoadingContext.begin(KnyWorlds.MODID);
        modBus = FMLJavaModLoadingContext.get().getModEventBus();
        new KnyWorlds();
        registerSubscribers();
        postRegisterEvents();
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

    /** Posts RegisterEvent on the mod bus for each host registry, so the DeferredRegisters fill them. */
    public void postRegisterEvents() {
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
        List<Pack> packs = new ArrayList<>();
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

    // (level creation, LevelEvent.Load and chunk generation go here, between createServer and startServer)

    /** Posts ServerStartedEvent (creating the server first if needed). */
    public MinecraftServer startServer() {
        if (server == null) createServer();
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        return server;
    }

    // (ticking, stop/LevelEvent.Unload and the client steps go here)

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
        host.startServer();
        System.out.println("  server started over " + host.server().m_129843_(LevelResource.f_78182_));
    }

    private static List<String> names(List<Class<?>> types) {
        return types.stream().map(Class::getSimpleName).toList();
    }
}
