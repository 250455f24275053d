// Stand-in for Minecraft's client connection (a host type): there is no server, so it keeps what is sent.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public class ClientPacketListener {

    public final List<CustomPacketPayload> sent = new ArrayList<>();

    public void send(CustomPacketPayload payload) {
        sent.add(payload);
    }
}
