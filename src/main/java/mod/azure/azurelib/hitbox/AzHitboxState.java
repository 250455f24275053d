package mod.azure.azurelib.hitbox;

import java.util.List;
import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The hitboxes of one entity: their set, the boxes being written by the client, and the boxes of the
 * last committed frame. A box is ten floats in model space: center, half extents (blocks) and rotation
 * (x, y, z, w); {@code null} when inactive.
 */
public final class AzHitboxState {

    private final List<AzHitbox> set;
    /**
     * The client's writes, one slot per hitbox. Nothing reads them until commit.
     */
    final float[][] pending;
    @Nullable
    float[][] committed;
    long committedTick;
    float committedYaw;
    /**
     * Long.MIN_VALUE means never drawn.
     */
    long lastRendered = Long.MIN_VALUE;
    /**
     * Long.MIN_VALUE makes the first report due at once.
     */
    long nextReport = Long.MIN_VALUE;
    @Nullable
    UUID fitModel;
    float[][] fits;

    AzHitboxState(List<AzHitbox> set) {
        // Copied, so later changes to the holder's list cannot shift the indices that packets use.
        this.set = List.copyOf(set);
        this.pending = new float[set.size()][];
    }

    public List<AzHitbox> set() {
        return set;
    }

    /**
     * The committed boxes in world space, turned by the committed yaw about {@code entity}'s position;
     * one entry per hitbox, {@code null} when inactive.
     */
    public WorldBox[] worldBoxes(Entity entity) {
        var boxes = new WorldBox[set.size()];
        if (committed == null) return boxes;
        // The turn is 180 minus the body yaw: yaw 180 leaves boxes unturned, and yaw 0 turns them
        // half a turn.
        var yaw = new Quaternionf().rotationY((float) Math.toRadians(180.0F - committedYaw));
        for (int i = 0; i < boxes.length; i++) {
            var box = committed[i];
            if (box == null) continue;
            var center = yaw.transform(box[0], box[1], box[2], new Vector3f());
            // The yaw is applied on top of the box's own rotation, so both the center and the axes
            // turn with the body.
            var rotation = new Quaternionf(yaw).mul(new Quaternionf(box[6], box[7], box[8], box[9]));
            boxes[i] = new WorldBox(entity.getX() + center.x, entity.getY() + center.y, entity.getZ() + center.z,
                box[3], box[4], box[5], axis(rotation, 1, 0, 0), axis(rotation, 0, 1, 0), axis(rotation, 0, 0, 1));
        }
        return boxes;
    }

    private static Vec3 axis(Quaternionf rotation, float x, float y, float z) {
        var axis = rotation.transform(x, y, z, new Vector3f());
        return new Vec3(axis.x, axis.y, axis.z);
    }

    /** An oriented box in world space: its center, its half extents along its three unit axes. */
    public record WorldBox(
        double centerX,
        double centerY,
        double centerZ,
        double halfExtentX,
        double halfExtentY,
        double halfExtentZ,
        Vec3 axisX,
        Vec3 axisY,
        Vec3 axisZ
    ) {}
}
