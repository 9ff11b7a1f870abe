/*
 * Holds the scenery and train geometry as mutable statics that MugenTrainConfig overwrites, plus
 * values derived from them by recalculate(). The static initializer runs recalculate() once, so
 * the derived fields and regions hold values built from the defaults before any config loads, and
 * each later config change must call it again.
 */
package com.cynetec.knyworlds.mugentrain;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class MugenTrainSceneryConfig {
    public static int MIN_X = -668;
    // Full source range retained for region bookkeeping; the loop may be a shorter prefix of it.
    public static int MAX_X = 1278;
    public static int MIN_Y = 72;
    public static int MAX_Y = 256;
    public static int MIN_Z = -504;
    public static int MAX_Z = 902;

    // Front X of the train; later pieces step toward -X.
    public static int TRAIN_FRONT_X = 478;
    public static int STRUCTURE_PIECE_COUNT = 6;
    public static int STRUCTURE_PIECE_WIDTH = 48;
    public static int STRUCTURE_ORIGIN_Y = 78;
    public static int STRUCTURE_ORIGIN_Z = 167;

    /**
     * Set only by recalculate(). The train spans 8 blocks in Y starting at STRUCTURE_ORIGIN_Y, and
     * 9 blocks in Z starting one past STRUCTURE_ORIGIN_Z.
     */
    public static int TRAIN_MIN_X;
    public static int TRAIN_MAX_X;
    public static int TRAIN_MIN_Y;
    public static int TRAIN_MAX_Y;
    public static int TRAIN_MIN_Z;
    public static int TRAIN_MAX_Z;
    public static int LOOP_LENGTH;
    public static int TREADMILL_LENGTH = 1947;
    public static double TRAIN_SPEED_BLOCKS_PER_TICK = 1.5D;
    public static long FIXED_TIME = 18_000L;
    public static BlockPos SPAWN_BLOCK = new BlockPos(347, 79, 172);
    public static Vec3 SPAWN_POSITION = new Vec3(347.5D, 80.0D, 172.5D);
    public static double KILL_MIN_X = 150.0D;
    public static double KILL_MAX_X = 500.0D;
    public static double BOUNCE_UP_VELOCITY = 0.9D;
    public static double BOUNCE_BACK_VELOCITY = 1.2D;

    public static IntRegion SCENERY_REGION;
    public static IntRegion TRAIN_REGION;

    static {
        recalculate();
    }

    private MugenTrainSceneryConfig() {
    }

    // Update every dependent constant at once when config values change.
    public static void recalculate() {
        TRAIN_MAX_X = TRAIN_FRONT_X;
        // With the defaults, 478 - 6 * 48 + 1 = 191, so the train covers X 191 to 478 inclusive,
        // which is 288 blocks.
        TRAIN_MIN_X = TRAIN_FRONT_X - STRUCTURE_PIECE_COUNT * STRUCTURE_PIECE_WIDTH + 1;
        TRAIN_MIN_Y = STRUCTURE_ORIGIN_Y;
        TRAIN_MAX_Y = STRUCTURE_ORIGIN_Y + 8 - 1;
        TRAIN_MIN_Z = STRUCTURE_ORIGIN_Z + 1;
        TRAIN_MAX_Z = STRUCTURE_ORIGIN_Z + 10 - 1;
        // The loop never exceeds the source span and is at least 16 blocks long.
        LOOP_LENGTH = Math.max(16, Math.min(TREADMILL_LENGTH, MAX_X - MIN_X + 1));
        SCENERY_REGION = new IntRegion(MIN_X, MIN_Y, MIN_Z, MAX_X, MAX_Y, MAX_Z);
        TRAIN_REGION = new IntRegion(TRAIN_MIN_X, TRAIN_MIN_Y, TRAIN_MIN_Z, TRAIN_MAX_X, TRAIN_MAX_Y, TRAIN_MAX_Z);
    }

    /**
     * Bounds are inclusive on every axis.
     */
    public record IntRegion(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        public boolean contains(int x, int y, int z) {
            return x >= minX && x <= maxX
                    && y >= minY && y <= maxY
                    && z >= minZ && z <= maxZ;
        }

        public AABB asAabb() {
            // Adds one to each max so the box covers the whole last block; for example, X 191..478
            // becomes 191.0 to 479.0.
            return new AABB(minX, minY, minZ, maxX + 1.0D, maxY + 1.0D, maxZ + 1.0D);
        }
    }
}
