package mod.azure.azurelib.hitbox;

import java.util.List;

/** An entity with hitboxes on its model's bones. */
public interface AzHitboxHolder {

    /**
     * An empty list means AzHitboxes never makes a state for the entity.
     */
    List<AzHitbox> getHitboxes();
}
