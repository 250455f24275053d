// Stand-in for Minecraft's client level (a host type): its clock and the entities it draws.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;

public class Level {

    public long gameTime;
    public final List<Entity> entities = new ArrayList<>();

    public long getGameTime() {
        return gameTime;
    }

    public Iterable<Entity> entitiesForRendering() {
        return entities;
    }
}
