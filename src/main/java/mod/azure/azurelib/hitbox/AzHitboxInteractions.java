package mod.azure.azurelib.hitbox;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/** Which hitbox a player is looking at. */
public final class AzHitboxInteractions {

    private AzHitboxInteractions() {
    }

    /** The nearest pickable box of {@code target} on {@code player}'s view ray within reach, or {@code null}. */
    @Nullable
    public static AzHitboxes.Hit findLookedAt(Player player, Entity target) {
        var eye = player.getEyePosition();
        // The ray ends at the player's entity interaction range. Boxes beyond that miss.
        var end = eye.add(player.getViewVector(1.0F).scale(player.entityInteractionRange()));
        // Anchor boxes are filtered out here.
        return AzHitboxes.raycast(target, eye, end, AzHitbox::isPickable).orElse(null);
    }
}
