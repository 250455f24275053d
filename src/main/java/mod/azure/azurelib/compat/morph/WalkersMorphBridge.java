package mod.azure.azurelib.compat.morph;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

import mod.azure.azurelib.AzureLib;
import mod.azure.azurelib.mixins.EntityRenderDispatcherAccessor;
import mod.azure.azurelib.platform.Services;
import mod.azure.azurelib.render.entity.AzEntityRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * Walkers support for the morph copies, wired by reflection so AzureLib does not link against Walkers.
 *
 * <p>Once Walkers is detected and the entity renderers exist, every entity type with an
 * {@link AzEntityRenderer} or an explicit {@link AzMorphCompat} handler (and not excluded) gets a proxy
 * {@code EntityUpdater} registered with Walkers. The proxy first runs any updater Walkers already had for
 * that type, then calls {@link AzMorphCompat#drive}. A crash in Walkers' own updater drops it for that
 * type instead of propagating.
 */
public final class WalkersMorphBridge {

    private static final String MOD_ID = "walkers";

    /** Packages probed, in order, for Walkers' updater API. */
    private static final String[] API_PACKAGES = {"dev.tocraft.walkers.api.model.", "tocraft.walkers.api.model."};

    /**
     * UNCHECKED means resolve on the next tick, and PENDING means waiting for the renderers. DONE
     * and DISABLED are final.
     */
    private enum State {UNCHECKED, PENDING, DONE, DISABLED}

    private static State state = State.UNCHECKED;

    private static Method registerMethod;
    @Nullable
    private static Method getUpdaterMethod;
    private static Method updateMethod;
    private static Class<?> updaterInterface;

    private WalkersMorphBridge() {
    }

    /** Client-tick entry: resolves the reflection once, then hooks the morphable types once. */
    public static void clientTick() {
        switch (state) {
            // After resolve succeeds, the state is PENDING and the same tick goes on to tryHook.
            case UNCHECKED -> resolve();
            case DONE, DISABLED -> {
                return;
            }
            default -> {
            }
        }
        if (state == State.PENDING) tryHook();
    }

    private static void resolve() {
        if (!Services.PLATFORM.isModLoaded(MOD_ID)) {
            state = State.DISABLED;
            return;
        }
        try {
            Class<?> updatersClass = null;
            for (String apiPackage : API_PACKAGES) {
                try {
                    updatersClass = Class.forName(apiPackage + "EntityUpdaters");
                    // Both names come from the same package. If the second lookup fails, the catch
                    // resets updatersClass so the next package is probed.
                    updaterInterface = Class.forName(apiPackage + "EntityUpdater");
                    break;
                } catch (ClassNotFoundException ignored) {
                    // not this build's package — probe the next
                    updatersClass = null;
                }
            }
            if (updatersClass == null) throw new ClassNotFoundException("Walkers EntityUpdaters in any known package");
            // getMethod needs these exact parameter types; a mismatch leaves the bridge DISABLED.
            registerMethod = updatersClass.getMethod("register", EntityType.class, updaterInterface);
            // Optional: lets the proxy chain to the updater Walkers already has for a type.
            getUpdaterMethod = findMethod(updatersClass, "getUpdater", 1);
            updateMethod = findMethod(updaterInterface, "update", 2);
            if (updateMethod == null) throw new NoSuchMethodException("EntityUpdater.update(Player, LivingEntity)");
        } catch (ReflectiveOperationException | LinkageError | RuntimeException exception) {
            state = State.DISABLED;
            AzureLib.LOGGER.warn("Walkers detected but its shape hook could not be found; morphs will not animate",
                    exception);
            return;
        }
        state = State.PENDING;
    }

    private static void tryHook() {
        // Renderers are not built yet; try again next tick.
        Map<EntityType<?>, EntityRenderer<?, ?>> renderers = ((EntityRenderDispatcherAccessor) Minecraft.getInstance()
                .getEntityRenderDispatcher()).azurelib$getRenderers();
        // While the map is empty, the state stays PENDING, so the hook runs again on the next
        // client tick.
        if (renderers.isEmpty()) return;

        int hooked = 0;
        try {
            for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
                if (AzMorphCompat.isExcluded(type)) continue;
                if (!(renderers.get(type) instanceof AzEntityRenderer) && !AzMorphCompat.hasExplicitHandler(type)) continue;
                // Read before registering, so the proxy can chain to whatever updater Walkers
                // held. It is null when getUpdater does not exist.
                Object previous = getUpdaterMethod == null ? null : getUpdaterMethod.invoke(null, type);
                registerMethod.invoke(null, type, createUpdater(previous));
                hooked++;
            }
        } catch (ReflectiveOperationException | LinkageError | RuntimeException exception) {
            // Types registered before the failure keep their proxies. The bridge is not retried.
            state = State.DISABLED;
            AzureLib.LOGGER.warn("Walkers detected but its shape hook could not be registered; morphs will not animate", exception);
            return;
        }
        state = State.DONE;

        AzureLib.LOGGER.info("Walkers detected: morph animations hooked for {} AzureLib entity types", hooked);
    }

    /** A Walkers updater that runs the previous updater first, then drives the shape's animation. */
    private static Object createUpdater(@Nullable Object previous) {
        // A one-element array so the handler can drop the previous updater. Once dropped, it stays
        // dropped for this proxy.
        Object[] chained = {previous};
        return Proxy.newProxyInstance(updaterInterface.getClassLoader(), new Class[]{updaterInterface},
                (proxy, method, args) -> {
                    return switch (method.getName()) {
                        case "update" -> {
                            // A call with an unexpected argument count is ignored.
                            if (args == null || args.length != 2) {
                                yield null;
                            }
                            if (chained[0] != null) {
                                try {
                                    updateMethod.invoke(chained[0], args);
                                } catch (InvocationTargetException | IllegalAccessException | RuntimeException exception) {
                                    // A crash in Walkers' own updater must not stop ours; drop theirs instead.
                                    AzureLib.LOGGER.warn("Walkers' own updater threw; dropping it for this type", exception);
                                    chained[0] = null;
                                }
                            }
                            // Drives only when the arguments really are a player and a living
                            // entity.
                            if (args[0] instanceof Player player && args[1] instanceof LivingEntity shape) {
                                AzMorphCompat.drive(player, shape);
                            }
                            yield null;
                        }
                        // equals and hashCode use identity, so the proxy behaves in hash-based
                        // collections. Other methods return null.
                        case "equals" -> args != null && args.length == 1 && proxy == args[0];
                        case "hashCode" -> System.identityHashCode(proxy);
                        case "toString" -> "AzureLib morph updater";
                        default -> null;
                    };
                });
    }

    @Nullable
    private static Method findMethod(Class<?> owner, String name, int parameterCount) {
        for (Method method : owner.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == parameterCount) return method;
        }
        return null;
    }
}
