// Stand-in for Minecraft's net.minecraft.client.Camera (host API the mod calls; not the game's code).
package net.minecraft.client;

import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;

/** Position, rotation and the medium the camera is in; the host sets them. */
public class Camera {
    private Vec3 position = Vec3.f_82478_;
    private float yRot;
    private float xRot;
    private FogType fluid = FogType.NONE;

    /** Position. */
    public Vec3 m_90583_() {
        return position;
    }

    public void setPosition(Vec3 position) {
        this.position = position;
    }

    /** Yaw (0 looks toward +z) and pitch in degrees. */
    public void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public float yRot() {
        return yRot;
    }

    public float xRot() {
        return xRot;
    }

    public FogType fluidInCamera() {
        return fluid;
    }

    public void setFluidInCamera(FogType fluid) {
        this.fluid = fluid;
    }
}
