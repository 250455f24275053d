// Stand-in for Minecraft's entity type (a host type): its key, registered on creation.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;

public final class EntityType<T extends Entity> {

    public static final EntityType<Player> PLAYER = new EntityType<>("minecraft", "player");

    private final Identifier key;

    public EntityType(String namespace, String path) {
        this.key = new Identifier(namespace, path);
        // Registers itself on construction, unlike Minecraft, where types are registered
        // explicitly.
        BuiltInRegistries.ENTITY_TYPE.add(this);
    }

    public static Identifier getKey(EntityType<?> type) {
        return type.key;
    }

    @Override
    public String toString() {
        return key.toString();
    }
}
