// Stand-in for Minecraft's registries (a host type): every entity type, in the order made.
package net.minecraft.core.registries;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.EntityType;

public final class BuiltInRegistries {

    public static final List<EntityType<?>> ENTITY_TYPE = new ArrayList<>();

    private BuiltInRegistries() {
    }
}
