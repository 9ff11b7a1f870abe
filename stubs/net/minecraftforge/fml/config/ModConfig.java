// Stand-in for Forge's net.minecraftforge.fml.config.ModConfig (host API the mod calls; not Forge's code).
package net.minecraftforge.fml.config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

import net.minecraftforge.common.ForgeConfigSpec;

public class ModConfig {
    private final Type type;
    private final ForgeConfigSpec spec;
    private final String fileName;

    public ModConfig(Type type, ForgeConfigSpec spec, String modId) {
        this.type = type;
        this.spec = spec;
        this.fileName = modId + "-" + type.extension() + ".toml";
    }

    public Type getType() {
        return type;
    }

    public ForgeConfigSpec getSpec() {
        return spec;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Stand-in helper doing Forge's config file handling: reads configDir/fileName as TOML (absent = empty),
     * sets absent, wrong-typed or out-of-range values back to their defaults, writes the file back when anything
     * was set, and binds the spec to the data. Returns the number of values that were set.
     */
    public int load(Path configDir) throws IOException {
        Path file = configDir.resolve(fileName);
        Config.setInsertionOrderPreserved(true);
        CommentedConfig data = new TomlParser().parse(file, FileNotFoundAction.READ_NOTHING);
        int corrected = spec.correct(data);
        if (corrected > 0 || !Files.exists(file)) {
            Files.createDirectories(configDir);
            new TomlWriter().write(data, file, WritingMode.REPLACE);
        }
        spec.setConfig(data);
        return corrected;
    }

    public enum Type {
        COMMON,
        CLIENT,
        SERVER;

        public String extension() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }
}
