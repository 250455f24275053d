// Stand-in for the mod loader (a host program): AzureLib's two platform services.
package loader;

import java.util.HashSet;
import java.util.Set;

import mod.azure.azurelib.platform.services.INetworkHelper;
import mod.azure.azurelib.platform.services.IPlatformHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public class LoaderServices implements IPlatformHelper, INetworkHelper {

    /** The ids of the loaded mods, filled by the host. */
    public static final Set<String> MODS = new HashSet<>();

    @Override
    public boolean isModLoaded(String modId) {
        return MODS.contains(modId);
    }

    @Override
    public void sendToServer(CustomPacketPayload payload) {
        Minecraft.getInstance().getConnection().send(payload);
    }
}
