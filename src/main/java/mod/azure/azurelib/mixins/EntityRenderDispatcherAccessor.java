/*
 * Mixin accessor giving AzureLib code the entity render dispatcher's renderers field, the map from
 * each entity type to its renderer.
 */
package mod.azure.azurelib.mixins;

import java.util.Map;

import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.world.entity.EntityType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the dispatcher's renderers by entity type. */
@Mixin(EntityRenderDispatcher.class)
public interface EntityRenderDispatcherAccessor {

    /**
     * The prefix keeps the added method's name from clashing.
     */
    @Accessor("renderers")
    Map<EntityType<?>, EntityRenderer<?, ?>> azurelib$getRenderers();
}
