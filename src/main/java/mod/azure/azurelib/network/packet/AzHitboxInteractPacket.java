package mod.azure.azurelib.network.packet;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** A right click on the hitbox {@code index} of entity {@code entityId}. */
public record AzHitboxInteractPacket(int entityId, int index) implements CustomPacketPayload {}
