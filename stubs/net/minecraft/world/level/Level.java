// Stand-in for Minecraft's net.minecraft.world.level.Level (host API the mod calls; not the game's code).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.FluidState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.BlockEvent;

/** Plain level: a block map, block entities, an entity list, times and rules. No physics or lighting. */
public abstract class Level implements LevelAccessor {
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registries;
    private final BiomeSource biomes;
    private final int minY;
    private final int height;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final GameRules rules = new GameRules();
    private final DamageSources damageSources = new DamageSources();
    private final LevelLightEngine lightEngine = new LevelLightEngine();
    private long gameTime;
    private long dayTime;

    protected Level(ResourceKey<Level> dimension, RegistryAccess registries, BiomeSource biomes, int minY, int height) {
        this.dimension = dimension;
        this.registries = registries;
        this.biomes = biomes;
        this.minY = minY;
        this.height = height;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public RegistryAccess m_9598_() {
        return registries;
    }

    public MinecraftServer m_7654_() {
        return null;
    }

    public GameRules m_46469_() {
        return rules;
    }

    public DamageSources m_269111_() {
        return damageSources;
    }

    public long m_46467_() {
        return gameTime;
    }

    public long m_46468_() {
        return dayTime;
    }

    public void m_8615_(long time) {
        dayTime = time;
    }

    @Override
    public int m_141937_() {
        return minY;
    }

    @Override
    public int m_141928_() {
        return height;
    }

    /** Biome at a block, from the level's biome source in quarter-block (noise) coordinates. */
    @Override
    public Holder<Biome> m_204166_(BlockPos pos) {
        return biomes.m_203407_(pos.m_123341_() >> 2, pos.m_123342_() >> 2, pos.m_123343_() >> 2, null);
    }

    @Override
    public int m_6171_(BlockPos pos, ColorResolver resolver) {
        return resolver.m_130045_(m_204166_(pos).m_203334_(), pos.m_123341_(), pos.m_123343_());
    }

    /** Flat face shading: full on top, darker on the sides and bottom; 1 when unshaded. */
    @Override
    public float m_7717_(Direction direction, boolean shade) {
        if (!shade) {
            return 1.0F;
        }
        return switch (direction) {
            case UP -> 1.0F;
            case DOWN -> 0.5F;
            case NORTH, SOUTH -> 0.8F;
            default -> 0.6F;
        };
    }

    @Override
    public LevelLightEngine m_5518_() {
        return lightEngine;
    }

    /** Nothing shows particles on the server; the client level overrides this. */
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state != null ? state : Blocks.f_50016_.m_49966_();
    }

    @Override
    public FluidState m_6425_(BlockPos pos) {
        return m_8055_(pos).m_60819_();
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /**
     * Sets a block; a block entity is dropped when the block changes and created when the new block has one.
     * Flag 1 (neighbour updates) posts BlockEvent.NeighborNotifyEvent after the change. False when nothing changed.
     */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        BlockPos key = pos.m_7949_();
        BlockState old = m_8055_(key);
        if (old == state) {
            return false;
        }
        if (state == Blocks.f_50016_.m_49966_()) {
            blocks.remove(key);
        } else {
            blocks.put(key, state);
        }
        if (old.m_60734_() != state.m_60734_()) {
            blockEntities.remove(key);
        }
        if (!blockEntities.containsKey(key) && state.m_60734_() instanceof EntityBlock block) {
            BlockEntity created = block.m_142194_(key, state);
            if (created != null) {
                blockEntities.put(key, created);
            }
        }
        if ((flags & 1) != 0) {
            MinecraftForge.EVENT_BUS.post(new BlockEvent.NeighborNotifyEvent(this, key, state));
        }
        return true;
    }

    public LevelEntityGetter<Entity> m_142646_() {
        return () -> entities;
    }

    // ---- host actions (the example host and tests act through these) ----

    /** Adds an entity to this level (taking it out of its previous one). */
    public void addEntity(Entity entity) {
        Level previous = entity.m_9236_();
        if (previous != null && previous != this) {
            previous.entities.remove(entity);
        }
        entity.setLevel(this);
        if (!entities.contains(entity)) {
            entities.add(entity);
        }
    }

    /** Called by Entity when it is removed. */
    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    /** An entity places a block: set with neighbour updates, then EntityPlaceEvent; a canceled event undoes it. */
    public boolean placeBlock(Entity placer, BlockPos pos, BlockState state) {
        BlockState old = m_8055_(pos);
        m_7731_(pos, state, 3);
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(this, pos, state, placer))) {
            m_7731_(pos, old, 2);
            return false;
        }
        return true;
    }

    /** A player breaks a block: BreakEvent first, then removal unless canceled. */
    public boolean breakBlock(ServerPlayer player, BlockPos pos) {
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(this, pos, m_8055_(pos), player))) {
            return false;
        }
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    /** Fluid flowing from liquidPos places a block at pos: FluidPlaceBlockEvent first, then the event's state is set. */
    public boolean placeFluid(BlockPos pos, BlockPos liquidPos, BlockState state) {
        BlockEvent.FluidPlaceBlockEvent event = new BlockEvent.FluidPlaceBlockEvent(this, pos, liquidPos, state);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return false;
        }
        return m_7731_(pos, event.getNewState(), 3);
    }

    /** One tick: LevelTickEvent START, game time (and day time while the daylight cycle is on) advances, END. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, this));
        gameTime++;
        if (rules.m_46170_(GameRules.f_46140_).m_46223_()) {
            dayTime++;
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, this));
    }
}
