package mod.azure.azurelib.compat.morph;

import java.lang.ref.WeakReference;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * The mutable state of one morph copy, rewritten in place every frame and handed to the {@link
 * AzMorphHandler} that drives it. One context lives as long as its copy does.
 */
public final class AzMorphContext {

    /**
     * Squared threshold, so the cutoff is 0.01 blocks per tick: deltaX 0.005 and deltaZ 0.005 give
     * 0.00005, which counts as not moving.
     */
    private static final double MOVING_EPSILON_SQUARED = 0.0001;

    /** Held weakly, so the context, a value in a map weakly keyed by this copy, lets the copy go. */
    private final WeakReference<LivingEntity> shape;

    Player player;
    /**
     * No real tickCount equals MIN_VALUE in practice, so the first drive always advances the copy.
     */
    int lastPlayerTick = Integer.MIN_VALUE;
    int morphTicks;
    double deltaX;
    double deltaY;
    double deltaZ;
    boolean swinging;
    boolean wasSwinging;
    private Map<Object, Object> state;

    AzMorphContext(LivingEntity shape) {
        this.shape = new WeakReference<>(shape);
    }

    /** The morphed player. */
    public Player player() {
        return player;
    }

    /** The morph copy being animated. */
    public LivingEntity shape() {
        // Null once the copy has been garbage collected.
        return shape.get();
    }

    /** Player ticks this morph copy has been advanced. */
    public int morphTicks() {
        return morphTicks;
    }

    /** Player movement along X since its previous position, in blocks. */
    public double deltaX() {
        return deltaX;
    }

    public double deltaY() {
        return deltaY;
    }

    public double deltaZ() {
        return deltaZ;
    }

    /** Whether the player moved horizontally — the usual walk/idle gate. */
    public boolean isMovingHorizontally() {
        return deltaX * deltaX + deltaZ * deltaZ > MOVING_EPSILON_SQUARED;
    }

    public boolean isSprinting() {
        // Reads the live player rather than a value mirrored at the last drive.
        return player.isSprinting();
    }

    public boolean isOnGround() {
        return player.onGround();
    }

    /** Whether the player swung this tick (started, not merely in, a swing). */
    public boolean startedSwing() {
        return swinging && !wasSwinging;
    }

    /**
     * Animation state that must survive between frames, keyed by an identity the handler owns —
     * typically a constant {@code private static final Object KEY = new Object();}. Keyed rather than
     * typed so one context can carry state for more than one handler without either knowing about
     * the other.
     */
    @SuppressWarnings("unchecked")
    public <S> S state(Object key, Supplier<S> factory) {
        // Created lazily with a small capacity, because most contexts hold state for one handler
        // or none.
        if (state == null) state = new IdentityHashMap<>(2);
        // The factory runs only when the key is absent, and the cast is unchecked. Reusing a key
        // with another type fails at the caller.
        return (S) state.computeIfAbsent(key, ignored -> factory.get());
    }
}
