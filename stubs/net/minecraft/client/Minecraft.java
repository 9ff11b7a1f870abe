// Stand-in for Minecraft's net.minecraft.client.Minecraft (host API the mod calls; not the game's code).
package net.minecraft.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/** The client: one instance, made on the render thread by the host. */
public class Minecraft {
    private static Minecraft instance;

    public ClientLevel f_91073_;
    public final Options f_91066_ = new Options();
    public final GameRenderer f_91063_;
    public final ParticleEngine particleEngine = new ParticleEngine();
    /** Filled through RegisterClientReloadListenersEvent. */
    public final List<ResourceManagerReloadListener> reloadListeners = new ArrayList<>();
    private final BlockColors blockColors = new BlockColors();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    public boolean paused;

    /** The constructing thread becomes the render thread. */
    public Minecraft() {
        RenderSystem.initRenderThread();
        instance = this;
        f_91063_ = new GameRenderer(this);
    }

    /** The instance. */
    public static Minecraft m_91087_() {
        return instance;
    }

    /** Paused. */
    public boolean m_91104_() {
        return paused;
    }

    /** Block render dispatcher. */
    public BlockRenderDispatcher m_91289_() {
        return blockRenderer;
    }

    /** Block colours. */
    public BlockColors m_91298_() {
        return blockColors;
    }

    /** Switches the client level (null to leave); particles are dropped. */
    public void setLevel(ClientLevel level) {
        f_91073_ = level;
        particleEngine.setLevel(level);
    }

    /** A client tick: ClientTickEvent START, particles ticked unless paused, ClientTickEvent END. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91073_ != null && !paused) {
            particleEngine.tick();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** A resource reload: each registered listener gets the manager. */
    public void reloadResources(ResourceManager manager) {
        for (ResourceManagerReloadListener listener : reloadListeners) {
            listener.m_6213_(manager);
        }
    }
}
