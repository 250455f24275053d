/*
 * Tests the bridge that hooks AzureLib morph handling into Walkers' entity updaters. A one-time
 * setup builds the example client, registers Walkers updaters and AzureLib handlers for several
 * types, and runs the bridge's client tick twice: once with no renderers and once after they are
 * restored. Each test calls the updater Walkers holds, as Walkers would, and checks the calls
 * logged in CALLS.
 */
package mod.azure.azurelib.compat.morph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import dev.tocraft.walkers.api.model.EntityUpdaters;

import mod.azure.azurelib.example.AzureLibExample;
import mod.azure.azurelib.render.entity.AzEntityRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WalkersMorphBridgeTest {

    /**
     * Each "other" type covers one case: a handler, an excluded handler, a Walkers updater that
     * throws, and a handler that throws.
     */
    private static final EntityType<LivingEntity> HANDLED = new EntityType<>("other", "handled");
    private static final EntityType<LivingEntity> EXCLUDED = new EntityType<>("other", "excluded");
    private static final EntityType<LivingEntity> BROKEN_WALKERS = new EntityType<>("other", "broken_walkers");
    private static final EntityType<LivingEntity> FAILING = new EntityType<>("other", "failing");
    /**
     * PACK_TYPED has both a type and a namespace handler, PACK_MORPHABLE only the namespace one,
     * and SOLO_MORPHABLE neither, leaving its AzMorphable method.
     */
    private static final EntityType<Morphable> PACK_TYPED = new EntityType<>("pack", "typed");
    private static final EntityType<Morphable> PACK_MORPHABLE = new EntityType<>("pack", "morphable");
    private static final EntityType<Morphable> SOLO_MORPHABLE = new EntityType<>("solo", "morphable");
    /**
     * Every updater and handler appends here in call order; it is cleared before each test.
     */
    private static final List<String> CALLS = new ArrayList<>();
    private static Player player;
    private static boolean hookedBeforeRenderers;

    private static class Morphable extends LivingEntity implements AzMorphable {

        Morphable(EntityType<Morphable> type, Level level) {
            super(type, level);
        }

        @Override
        public void onMorphTick(AzMorphContext context) {
            CALLS.add("morphable");
        }
    }

    @BeforeAll
    static void hook() {
        AzureLibExample.setUp();
        player = Minecraft.getInstance().player;
        var renderers = Minecraft.getInstance().getEntityRenderDispatcher().renderers;
        // Removed so the first clientTick sees no renderer at all; it is put back below.
        var golemRenderer = renderers.remove(AzureLibExample.GOLEM);
        EntityUpdaters.register(AzureLibExample.GOLEM, (player, shape) -> CALLS.add("walkers"));
        // Throws on each call; the test expects Walkers' updater to run once and then be dropped
        // while ours keeps running.
        EntityUpdaters.register(BROKEN_WALKERS, (player, shape) -> {
            CALLS.add("broken");
            throw new IllegalStateException("broken");
        });
        AzMorphCompat.register(HANDLED, (shape, context) -> CALLS.add(context.startedSwing() ? "handled, swing started" : "handled"));
        AzMorphCompat.register(EXCLUDED, (shape, context) -> CALLS.add("excluded"));
        // Excluded after registering, so the type stays unhooked despite its handler.
        AzMorphCompat.exclude(EXCLUDED);
        AzMorphCompat.register(BROKEN_WALKERS, (shape, context) -> CALLS.add("ours"));
        // Throws each time; the test expects it to run once and be skipped on later ticks.
        AzMorphCompat.register(FAILING, (shape, context) -> {
            CALLS.add("failing");
            throw new IllegalStateException("failing");
        });
        AzMorphCompat.register(PACK_TYPED, (shape, context) -> CALLS.add("typed"));
        AzMorphCompat.registerNamespace("pack", (shape, context) -> CALLS.add("namespace"));

        WalkersMorphBridge.clientTick();
        hookedBeforeRenderers = EntityUpdaters.getUpdater(HANDLED) != null;
        renderers.put(AzureLibExample.GOLEM, golemRenderer);
        // This type has a renderer but no handler, and is still expected to be hooked by the next
        // clientTick.
        renderers.put(SOLO_MORPHABLE, new AzEntityRenderer<Morphable>(AzureLibExample.golemModel()));
        WalkersMorphBridge.clientTick();
    }

    @BeforeEach
    void clearCalls() {
        CALLS.clear();
        player.swinging = false;
    }

    /** Calls the updater Walkers holds for {@code shape}'s type, as Walkers would on player tick {@code tick}. */
    private static <T extends LivingEntity> void walkersTick(EntityType<T> type, T shape, int tick) {
        // Repeated calls with the same tickCount count as one tick, as the mirroring test checks.
        player.tickCount = tick;
        EntityUpdaters.getUpdater(type).update(player, shape);
    }

    @Test
    void hooksRenderedAndHandledTypesOnceRenderersExist() {
        assertFalse(hookedBeforeRenderers);
        var golem = new AzureLibExample.Golem(player.level());
        walkersTick(AzureLibExample.GOLEM, golem, 1);
        walkersTick(HANDLED, new LivingEntity(HANDLED, player.level()), 1);
        // The golem, hooked for its renderer, still runs the updater Walkers already had; HANDLED
        // runs its handler.
        assertEquals(List.of("walkers", "handled"), CALLS);
        assertTrue(AzMorphCompat.isMorphCopy(golem));
        assertNull(EntityUpdaters.getUpdater(EXCLUDED));
        assertNull(EntityUpdaters.getUpdater(EntityType.PLAYER));
    }

    @Test
    void morphCopyMirrorsThePlayerOncePerTick() {
        var shape = new LivingEntity(HANDLED, player.level());
        player.xo = 1;
        // x moves from xo 1 to 1.5, so the copy counts as moving horizontally.
        player.setPosRaw(1.5, 2, 3);
        player.setSprinting(true);
        player.setShiftKeyDown(true);
        player.swinging = true;
        walkersTick(HANDLED, shape, 7);
        // A second call on tick 7 must not run the handler or advance the copy again.
        walkersTick(HANDLED, shape, 7);

        var context = AzMorphCompat.contextOf(shape);
        assertEquals(List.of("handled, swing started"), CALLS);
        // One player tick has been seen: the copy's tickCount and morphTicks are both 1, and its
        // position and xo match the player's.
        assertEquals(1, shape.tickCount);
        assertEquals(1, context.morphTicks());
        assertEquals(1.5, shape.getX());
        assertEquals(1, shape.xo);
        assertTrue(shape.isSprinting() && shape.isShiftKeyDown());
        assertSame(player, context.player());
        assertTrue(context.isMovingHorizontally());

        // On tick 8 the player is still swinging, so the swing no longer counts as started.
        walkersTick(HANDLED, shape, 8);
        assertEquals(2, context.morphTicks());
        assertEquals(List.of("handled, swing started", "handled"), CALLS);
    }

    @Test
    void droppedMorphCopyIsNotKeptByItsContext() throws InterruptedException {
        // Only a weak reference is kept, so the context must not be what keeps the copy reachable.
        var shape = new WeakReference<>(new LivingEntity(HANDLED, player.level()));
        walkersTick(HANDLED, shape.get(), 1);
        for (int i = 0; i < 50 && shape.get() != null; i++) {
            System.gc();
            Thread.sleep(10);
        }
        assertNull(shape.get());
    }

    @Test
    void throwingWalkersUpdaterIsDroppedAndOursStillRuns() {
        var shape = new LivingEntity(BROKEN_WALKERS, player.level());
        walkersTick(BROKEN_WALKERS, shape, 1);
        walkersTick(BROKEN_WALKERS, shape, 2);
        // Tick 1 runs the throwing Walkers updater and then ours; tick 2 runs only ours.
        assertEquals(List.of("broken", "ours", "ours"), CALLS);
    }

    @Test
    void handlersRunByPrecedenceAndAFailingOneIsSkipped() {
        var level = player.level();
        walkersTick(PACK_TYPED, new Morphable(PACK_TYPED, level), 1);
        walkersTick(PACK_MORPHABLE, new Morphable(PACK_MORPHABLE, level), 1);
        walkersTick(SOLO_MORPHABLE, new Morphable(SOLO_MORPHABLE, level), 1);
        var failing = new LivingEntity(FAILING, level);
        walkersTick(FAILING, failing, 1);
        walkersTick(FAILING, failing, 2);
        // Precedence is type handler, then namespace handler, then the entity's AzMorphable; the
        // failing handler appears once because tick 2 skips it.
        assertEquals(List.of("typed", "namespace", "morphable", "failing"), CALLS);
    }
}
