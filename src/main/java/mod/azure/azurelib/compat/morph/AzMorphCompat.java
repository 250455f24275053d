package mod.azure.azurelib.compat.morph;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import mod.azure.azurelib.AzureLib;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * Runtime state behind the morph compat.
 *
 * <p>Morph copies are driven by, in order:
 * <ol>
 *   <li>an {@link AzMorphHandler} registered for the copy's entity type,</li>
 *   <li>an {@link AzMorphHandler} registered for the entity type's namespace,</li>
 *   <li>the {@link AzMorphable} interface on the entity class itself.</li>
 * </ol>
 * A type with none of these is not animated by this compat.
 *
 * <p>Every handler call is fenced: a crash in any handler logs once for that type and never
 * propagates, because it runs inside the morph mod's own update hook.
 */
public final class AzMorphCompat {

    /** Types whose handler has failed; logged once, then skipped. */
    private static final Set<EntityType<?>> FAILED = ConcurrentHashMap.newKeySet();

    /** The live state of every active morph copy, weakly held so they evaporate with their entity. */
    private static final Map<LivingEntity, AzMorphContext> CONTEXTS = new WeakHashMap<>();
    private AzMorphCompat() {
    }

    /** Registers a handler for the morph copies of {@code type}. */
    public static <T extends LivingEntity> void register(EntityType<T> type, AzMorphHandler<? super T> handler) {
        // A second registration for the same type replaces the first.
        TYPE_HANDLERS.put(type, handler);
    }

    /** Registers a handler for every entity type in {@code namespace} that has no per-type handler. */
    public static void registerNamespace(String namespace, AzMorphHandler<LivingEntity> handler) {
        NAMESPACE_HANDLERS.put(namespace, handler);
    }

    /** Keeps {@code type} out of the morph hooks. */
    public static void exclude(EntityType<?> type) {
        EXCLUDED.add(type);
    }

    /** Whether {@code entity} is a morph copy currently driven by this compat. */
    public static boolean isMorphCopy(Entity entity) {
        return entity instanceof LivingEntity living && CONTEXTS.containsKey(living);
    }

    /** The morph context of {@code entity}, or {@code null} if it is not a driven morph copy. */
    @Nullable
    public static AzMorphContext contextOf(Entity entity) {
        return entity instanceof LivingEntity living ? CONTEXTS.get(living) : null;
    }

    static boolean isExcluded(EntityType<?> type) {
        return EXCLUDED.contains(type);
    }

    /** Whether {@code type} has a registered per-type or namespace handler. */
    static boolean hasExplicitHandler(EntityType<?> type) {
        return TYPE_HANDLERS.containsKey(type) || NAMESPACE_HANDLERS.containsKey(namespaceOf(type));
    }

    /**
     * Mirrors {@code player} onto its morph copy {@code shape} and, at most once per player tick,
     * advances the copy and runs its handler.
     */
    static void drive(Player player, LivingEntity shape) {
        // The context is created on the first drive of a copy, and only from then on do
        // isMorphCopy and contextOf see that copy.
        AzMorphContext context = CONTEXTS.computeIfAbsent(shape, AzMorphContext::new);
        // Reassigned on every call, so the context always refers to whichever player drove the
        // copy last.
        context.player = player;

        // Mirror the producing player before any handler hook runs. Animation-relevant fields only.
        applyFrameDefaults(context);

        // Advance the animation clock once per player tick, so several callers per tick don't speed the
        // morph up. Field mirrors above are idempotent; only the clock and per-tick events are gated.
        if (player.tickCount == context.lastPlayerTick) return;
        // Equality is the only test, so a player whose tickCount restarts still advances on the
        // first call with a new value.
        context.lastPlayerTick = player.tickCount;

        advanceTick(context);
        runHandler(context);
        // Updated after the handler runs, so during runHandler startedSwing() compares this tick
        // with the previous advanced tick.
        context.wasSwinging = context.swinging;
    }

    private static void applyFrameDefaults(AzMorphContext context) {
        Player player = context.player;
        LivingEntity shape = context.shape();
        // Per-tick movement, from the previous to the current position: xo 10.0 and x 10.3 give
        // deltaX 0.3.
        context.deltaX = player.getX() - player.xo;
        context.deltaY = player.getY() - player.yo;
        context.deltaZ = player.getZ() - player.zo;

        // xo/yo/zo mirror the player too, so partial-tick interpolation matches the player's.
        shape.xo = player.xo;
        shape.yo = player.yo;
        shape.zo = player.zo;
        shape.setPosRaw(player.getX(), player.getY(), player.getZ());
        shape.setOnGround(player.onGround());
        shape.setDeltaMovement(context.deltaX, context.deltaY, context.deltaZ);

        // Copy only animation-visible pose flags; health/hurt/death/AI/use-item stay untouched.
        shape.setSprinting(player.isSprinting());
        shape.setShiftKeyDown(player.isShiftKeyDown());
    }

    private static void advanceTick(AzMorphContext context) {
        Player player = context.player;
        LivingEntity shape = context.shape();

        // The copy's tickCount advances here, once per player tick.
        shape.tickCount++;
        shape.hurtTime = player.hurtTime;

        context.swinging = player.isSwinging();
        context.morphTicks++;
    }

    private static void runHandler(AzMorphContext context) {
        LivingEntity shape = context.shape();
        EntityType<?> type = shape.getType();
        // A type stays in FAILED for the rest of the process, so its handler is never called
        // again.
        if (FAILED.contains(type)) {
            return;
        }
        try {
            // In precedence order: the per-type handler, the namespace handler, then the `AzMorphable`
            // interface on the entity class.
            AzMorphHandler<LivingEntity> handler = (AzMorphHandler<LivingEntity>) TYPE_HANDLERS.get(type);
            // The namespace handler is consulted only when the type has no handler of its own.
            if (handler == null) handler = NAMESPACE_HANDLERS.get(namespaceOf(type));
            if (handler != null) {
                handler.onMorphTick(shape, context);
            } else if (shape instanceof AzMorphable morphable) {
                morphable.onMorphTick(context);
            }
        } catch (RuntimeException exception) {
            // This runs inside the morph mod's update hook, so a crash must never propagate into it.
            // The affected morphs fall back to default animation.
            FAILED.add(type);
            AzureLib.LOGGER.warn("Morph handler for {} failed; its morphs fall back to default animation", type, exception);
        }
    }

    private static String namespaceOf(EntityType<?> type) {
        // The namespace of the registry key, e.g. "minecraft" for vanilla types.
        return EntityType.getKey(type).getNamespace();
    }

    private static final Map<EntityType<?>, AzMorphHandler<?>> TYPE_HANDLERS = new ConcurrentHashMap<>();
    private static final Map<String, AzMorphHandler<LivingEntity>> NAMESPACE_HANDLERS = new ConcurrentHashMap<>();
    private static final Set<EntityType<?>> EXCLUDED = ConcurrentHashMap.newKeySet();
}
