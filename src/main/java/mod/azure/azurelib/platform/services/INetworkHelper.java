package mod.azure.azurelib.platform.services;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The mod loader's networking, as AzureLib's client uses it. */
public interface INetworkHelper {

    /** Sends {@code payload} from the client to the server. */
    void sendToServer(CustomPacketPayload payload);
}
