package mod.azure.azurelib.compat.morph;

import net.minecraft.world.entity.LivingEntity;

/** Animates the morph copies of an entity type or namespace; registered with {@link AzMorphCompat}. */
@FunctionalInterface
public interface AzMorphHandler<T extends LivingEntity> {

    /** Called once per player tick, after the player was mirrored onto {@code shape}. */
    void onMorphTick(T shape, AzMorphContext context);
}
