// Stand-in for Minecraft's entity render state (a host renderer): nothing here reads it.
package net.minecraft.client.renderer.entity.state;

public class EntityRenderState {
}
