package mod.azure.azurelib.platform.services;

/** What AzureLib asks of the mod loader. */
public interface IPlatformHelper {

    /** Whether the mod {@code modId} is loaded. */
    boolean isModLoaded(String modId);
}
