package mod.azure.azurelib.network.packet;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** A left click that hit the combat box {@code index} of entity {@code entityId}. */
public record AzHitboxAttackPacket(int entityId, int index) implements CustomPacketPayload {}
