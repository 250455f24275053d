// Stand-in for Minecraft's entity renderer (a host renderer): the draw entry the dispatcher reaches.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {

    public abstract void render(T entity, float partialTick);
}
