package mod.azure.azurelib.network.packet;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Where an entity's hitboxes were at game tick {@code tick}: per hitbox, its box in model space (center,
 * half extents, rotation x, y, z, w) or {@code null} when inactive, turned by body yaw {@code yaw}.
 */
public record AzHitboxReportPacket(int entityId, long tick, float yaw, float[][] boxes) implements CustomPacketPayload {}
