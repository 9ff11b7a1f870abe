// Stand-in for Minecraft's net.minecraft.world.entity.Entity (host API the mod calls; not the game's code).
package net.minecraft.world.entity;

import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Plain entity: position, motion, rotation, riding link, Forge persistent data and health. No physics. */
public class Entity {
    private Level level;
    private double x;
    private double y;
    private double z;
    private Vec3 motion = Vec3.f_82478_;
    private float yRot;
    private float xRot;
    private CompoundTag persistentData;
    private RemovalReason removalReason;
    private Entity vehicle;
    private float health = 20.0F;
    private DamageSource lastDamageSource;

    /** Host constructor (the type id names it for the host's reader only): the entity is not in the level until Level.addEntity. */
    public Entity(String typeId, Level level) {
        this.level = level;
    }

    public Level m_9236_() {
        return level;
    }

    /** Host side of moving the entity into a level (Level.addEntity calls it). */
    public void setLevel(Level level) {
        this.level = level;
    }

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3 m_20184_() {
        return motion;
    }

    public void m_20256_(Vec3 motion) {
        this.motion = motion;
    }

    public void m_20334_(double x, double y, double z) {
        motion = new Vec3(x, y, z);
    }

    public float m_146908_() {
        return yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    public void m_146922_(float yRot) {
        this.yRot = yRot;
    }

    public void m_146926_(float xRot) {
        this.xRot = xRot;
    }

    /** Moves to the position and rotation (relative parts added), into another level when it differs. */
    public boolean m_264318_(ServerLevel target, double x, double y, double z, Set<RelativeMovement> relative,
            float yRot, float xRot) {
        if (target != level) {
            target.addEntity(this);
        }
        m_6034_(relative.contains(RelativeMovement.X) ? this.x + x : x,
                relative.contains(RelativeMovement.Y) ? this.y + y : y,
                relative.contains(RelativeMovement.Z) ? this.z + z : z);
        this.yRot = relative.contains(RelativeMovement.Y_ROT) ? this.yRot + yRot : yRot;
        this.xRot = relative.contains(RelativeMovement.X_ROT) ? this.xRot + xRot : xRot;
        return true;
    }

    /** Forge's per-entity data that the game keeps with the entity. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    public boolean m_213877_() {
        return removalReason != null;
    }

    public void m_142687_(RemovalReason reason) {
        if (removalReason == null) {
            removalReason = reason;
            if (level != null) {
                level.removeEntity(this);
            }
        }
    }

    public RemovalReason getRemovalReason() {
        return removalReason;
    }

    public boolean m_20159_() {
        return vehicle != null;
    }

    public boolean m_20329_(Entity vehicle) {
        if (vehicle == this || this.vehicle != null) {
            return false;
        }
        this.vehicle = vehicle;
        return true;
    }

    /** Records the damage: health drops by the amount; a removed entity takes none. */
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_213877_()) {
            return false;
        }
        lastDamageSource = source;
        health -= amount;
        return true;
    }

    public float getHealth() {
        return health;
    }

    public DamageSource getLastDamageSource() {
        return lastDamageSource;
    }

    public enum RemovalReason {
        KILLED,
        DISCARDED,
        CHANGED_DIMENSION
    }
}
