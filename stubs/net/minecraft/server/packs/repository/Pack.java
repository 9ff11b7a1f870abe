// Stand-in for Minecraft's net.minecraft.server.packs.repository.Pack (host API the mod calls; not the game's code).
package net.minecraft.server.packs.repository;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import javax.annotation.Nullable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.IoSupplier;

import org.apache.logging.log4j.LogManager;

public class Pack {
    private final String id;
    private final Component title;
    private final boolean required;
    private final ResourcesSupplier resources;
    private final PackType type;
    private final Position position;
    private final PackSource source;
    private final String description;
    /**
     * Used only by toString here; the game also derives a pack compatibility from this format,
     * which this stub does not.
     */
    private final int packFormat;

    private Pack(String id, Component title, boolean required, ResourcesSupplier resources, PackType type,
            Position position, PackSource source, String description, int packFormat) {
        this.id = id;
        this.title = title;
        this.required = required;
        this.resources = resources;
        this.type = type;
        this.position = position;
        this.source = source;
        this.description = description;
        this.packFormat = packFormat;
    }

    /** readMetaAndCreate: opens the pack, reads the "pack" section of pack.mcmeta; null when it cannot be read. */
    @Nullable
    public static Pack m_245429_(String id, Component title, boolean required, ResourcesSupplier resources,
            PackType type, Position position, PackSource source) {
        try (PackResources pack = resources.m_247679_(id)) {
            IoSupplier<InputStream> meta = pack.m_8017_("pack.mcmeta");
            if (meta == null) throw new IllegalStateException("no pack.mcmeta");
            JsonObject section;
            try (InputStream in = meta.m_247737_()) {
                section = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                        .getAsJsonObject().getAsJsonObject("pack");
            }
            // Only a plain-string description is accepted; the game reads it as a text component,
            // so an object description makes this stub log and return null.
            return new Pack(id, title, required, resources, type, position, source,
                    section.get("description").getAsString(), section.get("pack_format").getAsInt());
        } catch (Exception e) {
            LogManager.getLogger().warn("Missing or invalid metadata in pack {}: {}", id, e.toString());
            return null;
        }
    }

    /** getDefaultPosition */
    public Position m_10451_() {
        return position;
    }

    /** open */
    public PackResources m_10445_() {
        return resources.m_247679_(id);
    }

    @Override
    public String toString() {
        return id + " (" + type + ", " + position + ", " + source + ", required=" + required + ", format " + packFormat
                + ": " + title.getString() + " / " + description + ")";
    }

    @FunctionalInterface
    public interface ResourcesSupplier {
        /** open */
        PackResources m_247679_(String id);
    }

    public enum Position {
        TOP,
        BOTTOM
    }
}
