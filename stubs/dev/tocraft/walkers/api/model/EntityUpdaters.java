// Stand-in for Walkers' updater registry (a host mod): one updater per entity type.
package dev.tocraft.walkers.api.model;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

public final class EntityUpdaters {

    private static final Map<EntityType<?>, EntityUpdater<?>> UPDATERS = new HashMap<>();

    private EntityUpdaters() {
    }

    public static <T extends LivingEntity> void register(EntityType<T> type, EntityUpdater<T> updater) {
        UPDATERS.put(type, updater);
    }

    @SuppressWarnings("unchecked")
    public static <T extends LivingEntity> EntityUpdater<T> getUpdater(EntityType<T> type) {
        return (EntityUpdater<T>) UPDATERS.get(type);
    }
}
