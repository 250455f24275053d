/*
 * Holds the library's one shared logger; the class itself is never instantiated.
 */
package mod.azure.azurelib;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** AzureLib's shared constants. */
public final class AzureLib {

    public static final Logger LOGGER = LoggerFactory.getLogger("AzureLib");

    private AzureLib() {
    }
}
