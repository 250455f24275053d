// Stand-in for Minecraft's custom payload (a host type): a marker.
package net.minecraft.network.protocol.common.custom;

public interface CustomPacketPayload {
}
