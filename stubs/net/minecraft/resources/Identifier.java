// Stand-in for Minecraft's namespaced identifier (a host type).
package net.minecraft.resources;

/**
 * No path or namespace checks, unlike Minecraft's.
 */
public record Identifier(String namespace, String path) {

    public String getNamespace() {
        return namespace;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
