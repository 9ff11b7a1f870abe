// Stand-in for Forge's net.minecraftforge.fml.ModLoadingContext (host API the mod calls; not Forge's code).
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public class ModLoadingContext {
    private static ModLoadingContext current = new ModLoadingContext("minecraft");

    private final String modId;
    private final FMLJavaModLoadingContext javaContext = new FMLJavaModLoadingContext();
    private final List<ModConfig> configs = new ArrayList<>();

    private ModLoadingContext(String modId) {
        this.modId = modId;
    }

    public static ModLoadingContext get() {
        return current;
    }

    /** Stand-in helper: the example host opens a fresh context (own mod bus, no configs) before it constructs a mod. */
    public static ModLoadingContext begin(String modId) {
        current = new ModLoadingContext(modId);
        return current;
    }

    public FMLJavaModLoadingContext extension() {
        return javaContext;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        configs.add(new ModConfig(type, spec, modId));
    }

    /** Stand-in helper: the configs registered in this context, in order. */
    public List<ModConfig> getConfigs() {
        return configs;
    }
}
