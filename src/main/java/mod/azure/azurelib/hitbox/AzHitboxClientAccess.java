package mod.azure.azurelib.hitbox;

import java.util.UUID;

import net.minecraft.world.entity.Entity;

/** The client's writes into an {@link AzHitboxState}; nothing reads them until {@link #commit}. */
public final class AzHitboxClientAccess {

    private AzHitboxClientAccess() {
    }

    /** Records that the entity was drawn at game tick {@code tick}. */
    public static void markRendered(AzHitboxState state, long tick) {
        state.lastRendered = tick;
    }

    /** Whether the entity was drawn at or after game tick {@code tick}. */
    public static boolean wasRenderedSince(AzHitboxState state, long tick) {
        // lastRendered starts at Long.MIN_VALUE, so an entity that was never drawn fails this for
        // every tick above that.
        return state.lastRendered >= tick;
    }

    /** The bone space fits, one slot per hitbox, emptied when the model changes. */
    public static float[][] fitCache(AzHitboxState state, UUID modelUUID) {
        // A different model UUID means a rebake, so every fit is dropped. The same UUID keeps the
        // fits already computed.
        if (!modelUUID.equals(state.fitModel)) {
            state.fitModel = modelUUID;
            // The slots start as null, one per hitbox in the set.
            state.fits = new float[state.set().size()][];
        }
        return state.fits;
    }

    public static void setInactive(AzHitboxState state, int index) {
        // A null slot is how an inactive box is stored. Commit keeps it null, and worldBoxes skips
        // it.
        state.pending[index] = null;
    }

    /** Writes hitbox {@code index}'s box in model space: center and half extents in blocks, rotation. */
    public static void setBox(AzHitboxState state, int index, float centerX, float centerY, float centerZ,
                              float halfX, float halfY, float halfZ, float rotX, float rotY, float rotZ, float rotW) {
        // A fresh array on every write, so the arrays shared with committed are never changed in
        // place.
        state.pending[index] = new float[]{centerX, centerY, centerZ, halfX, halfY, halfZ, rotX, rotY, rotZ, rotW};
    }

    /** Makes the written boxes, at game tick {@code tick} and body yaw {@code yaw}, the ones read. */
    public static void commit(AzHitboxState state, Entity entity, long tick, float yaw) {
        // The outer array is cloned so later pending writes leave the committed frame as it was.
        state.committed = state.pending.clone();
        state.committedTick = tick;
        state.committedYaw = yaw;
    }
}
