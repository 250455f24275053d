// Stand-in for Minecraft's living entity (a host type): body yaw, hurt time and swinging.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {

    public int hurtTime;
    public float yBodyRot;
    public float yBodyRotO;
    public boolean swinging;

    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    public boolean isSwinging() {
        return swinging;
    }
}
