// Stand-in for Minecraft's player (a host type): eyes, view and reach.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Player extends LivingEntity {

    /**
     * Fixed eye height; Minecraft's changes with pose, such as crouching.
     */
    private static final double EYE_HEIGHT = 1.62;
    private static final double INTERACTION_RANGE = 3.0;

    public Player(Level level) {
        super(EntityType.PLAYER, level);
    }

    public Vec3 getEyePosition() {
        return new Vec3(getX(), getY() + EYE_HEIGHT, getZ());
    }

    /** The unit vector the player looks along, from its pitch and yaw. */
    public Vec3 getViewVector(float partialTick) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public double entityInteractionRange() {
        return INTERACTION_RANGE;
    }
}
