/*
 * Checks that WalkersMorphBridge.clientTick hooks no updater for the example golem's type when its
 * first run finds Walkers absent, even after the walkers id is added and a second tick runs.
 */
package mod.azure.azurelib.compat.morph;

import static org.junit.jupiter.api.Assertions.assertNull;

import dev.tocraft.walkers.api.model.EntityUpdaters;
import loader.LoaderServices;

import mod.azure.azurelib.example.AzureLibExample;

import org.junit.jupiter.api.Test;

class WalkersNotLoadedTest {

    @Test
    void hooksNothingWithoutWalkers() {
        AzureLibExample.setUp();
        LoaderServices.MODS.clear();
        WalkersMorphBridge.clientTick();
        LoaderServices.MODS.add("walkers");
        WalkersMorphBridge.clientTick();
        assertNull(EntityUpdaters.getUpdater(AzureLibExample.GOLEM));
    }
}
