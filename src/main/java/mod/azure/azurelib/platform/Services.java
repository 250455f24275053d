/*
 * Looks up the loader-supplied platform and network implementations through Java's ServiceLoader
 * once, at class initialization, and keeps each in a constant.
 */
package mod.azure.azurelib.platform;

import java.util.ServiceLoader;

import mod.azure.azurelib.platform.services.INetworkHelper;
import mod.azure.azurelib.platform.services.IPlatformHelper;

/** The mod loader's services, each loaded once from the implementation the loader supplies. */
public final class Services {

    public static final IPlatformHelper PLATFORM = load(IPlatformHelper.class);

    public static final INetworkHelper NETWORK = load(INetworkHelper.class);

    private Services() {
    }

    private static <T> T load(Class<T> type) {
        // Takes the first provider found; with none, it throws an IllegalStateException naming the
        // interface, which fails class initialization.
        return ServiceLoader.load(type)
            .findFirst()
            .orElseThrow(() -> new IllegalStateException("No implementation of " + type.getName()));
    }
}
