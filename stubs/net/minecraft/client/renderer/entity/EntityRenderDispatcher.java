// Stand-in for Minecraft's entity render dispatcher (a host renderer): renderers by type, and the draw of
// one entity. It implements the accessor itself, as the applied mixin would.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import mod.azure.azurelib.mixins.EntityRenderDispatcherAccessor;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderDispatcher implements EntityRenderDispatcherAccessor {

    /** Filled by the host once resources are loaded. */
    public final Map<EntityType<?>, EntityRenderer<?, ?>> renderers = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T, ?> getRenderer(T entity) {
        return (EntityRenderer<? super T, ?>) renderers.get(entity.getType());
    }

    /** Draws {@code entity} with its type's renderer. */
    public <T extends Entity> void render(T entity, float partialTick) {
        getRenderer(entity).render(entity, partialTick);
    }

    @Override
    public Map<EntityType<?>, EntityRenderer<?, ?>> azurelib$getRenderers() {
        return renderers;
    }
}
