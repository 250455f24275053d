// Stand-in for Walkers' updater (a host mod): called each tick for a morphed player's shape.
package dev.tocraft.walkers.api.model;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

@FunctionalInterface
public interface EntityUpdater<T extends LivingEntity> {

    void update(Player player, T shape);
}
