package mod.azure.azurelib.hitbox;

import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** The hitbox states of entities, and ray tests against their boxes. */
public final class AzHitboxes {

    /** Weakly held, so a state goes with its entity. */
    private static final Map<Entity, AzHitboxState> STATES = new WeakHashMap<>();

    private AzHitboxes() {
    }

    /** The state of {@code entity}, made on first use; {@code null} unless it holds hitboxes. */
    @Nullable
    public static AzHitboxState getOrCreateState(Entity entity) {
        // The hitbox list is read only here, when the state is made. Later changes to getHitboxes
        // are not seen.
        if (!(entity instanceof AzHitboxHolder holder) || holder.getHitboxes().isEmpty()) return null;
        return STATES.computeIfAbsent(entity, ignored -> new AzHitboxState(holder.getHitboxes()));
    }

    /** The state of {@code entity} once a frame of it is committed, else {@code null}. */
    @Nullable
    public static AzHitboxState getLiveState(Entity entity) {
        var state = STATES.get(entity);
        // A state made but never committed counts as absent, so rays cannot hit boxes that were
        // never posed.
        return state == null || state.committed == null ? null : state;
    }

    /** The nearest box of {@code target} on the segment {@code from}-{@code to} whose hitbox passes {@code filter}. */
    public static Optional<Hit> raycast(Entity target, Vec3 from, Vec3 to, Predicate<AzHitbox> filter) {
        var state = getLiveState(target);
        if (state == null) return Optional.empty();
        var boxes = state.worldBoxes(target);
        Hit nearest = null;
        // Starts at infinity. A miss returns infinity, so it never replaces a hit.
        double nearestFraction = Double.POSITIVE_INFINITY;
        for (int i = 0; i < boxes.length; i++) {
            var hitbox = state.set().get(i);
            // Inactive boxes and boxes the filter rejects are never tested.
            if (boxes[i] == null || !filter.test(hitbox)) continue;
            double fraction = intersect(boxes[i], from, to);
            // Strictly less, so on a tie the earlier hitbox in the set wins.
            if (fraction < nearestFraction) {
                nearestFraction = fraction;
                nearest = new Hit(hitbox, i);
            }
        }
        return Optional.ofNullable(nearest);
    }

    /** Where along the segment it enters {@code box}, from 0 to 1, or infinity when it misses. */
    private static double intersect(AzHitboxState.WorldBox box, Vec3 from, Vec3 to) {
        // The segment start relative to the box center. Projecting it on each axis gives one slab
        // test per axis.
        var start = from.subtract(new Vec3(box.centerX(), box.centerY(), box.centerZ()));
        var direction = to.subtract(from);
        Vec3[] axes = {box.axisX(), box.axisY(), box.axisZ()};
        double[] halves = {box.halfExtentX(), box.halfExtentY(), box.halfExtentZ()};
        // The limits start at the segment's own ends, 0 and 1, so an entry before from or past to
        // misses.
        double enter = 0;
        double exit = 1;
        for (int axis = 0; axis < 3; axis++) {
            double origin = axes[axis].dot(start);
            double speed = axes[axis].dot(direction);
            // The segment runs parallel to this axis's slabs. It is either inside them the whole
            // way or misses.
            if (speed == 0) {
                if (Math.abs(origin) > halves[axis]) return Double.POSITIVE_INFINITY;
                continue;
            }
            // When speed is negative, near and far swap, and min and max put them back in order.
            // For example, half 1, origin -3 and speed 4 give 0.5 and 1.
            double near = (-halves[axis] - origin) / speed;
            double far = (halves[axis] - origin) / speed;
            enter = Math.max(enter, Math.min(near, far));
            exit = Math.min(exit, Math.max(near, far));
        }
        // A start inside the box keeps enter at 0.
        return enter <= exit ? enter : Double.POSITIVE_INFINITY;
    }

    /** A box hit by a ray: its hitbox and that hitbox's index in the set. */
    public record Hit(AzHitbox hitbox, int index) {}
}
