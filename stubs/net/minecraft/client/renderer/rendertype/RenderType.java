// Stand-in for Minecraft's render type (a host renderer): only its name.
package net.minecraft.client.renderer.rendertype;

public record RenderType(String name) {}
