package mod.azure.azurelib.hitbox;

import java.util.Arrays;
import java.util.Objects;

import mod.azure.azurelib.network.packet.AzHitboxReportPacket;

import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

/** When an entity's hitboxes are reported to the server, and what the report holds. */
public final class AzHitboxSync {

    /** Game ticks between two reports of one entity. */
    public static final int REPORT_INTERVAL = 5;

    private AzHitboxSync() {
    }

    /**
     * Due from nextReport onward.
     */
    public static boolean isReportDue(AzHitboxState state, long now) {
        return now >= state.nextReport;
    }

    /** Whether a report is due at {@code now}; if so, the next one is due an interval later. */
    public static boolean shouldReport(AzHitboxState state, long now) {
        if (!isReportDue(state, now)) return false;
        // Each report pushes the next one five ticks out: a report at tick 3 makes the next one
        // due at tick 8.
        state.nextReport = now + REPORT_INTERVAL;
        return true;
    }

    /** A report of the committed boxes, or {@code null} when none is active. */
    @Nullable
    public static AzHitboxReportPacket buildReport(Entity entity, AzHitboxState state) {
        var boxes = state.committed;
        // Nothing committed, or every box inactive, means no packet.
        if (boxes == null || Arrays.stream(boxes).allMatch(Objects::isNull)) return null;
        // Sends the committed array itself, with its inner arrays.
        return new AzHitboxReportPacket(entity.getId(), state.committedTick, state.committedYaw, boxes);
    }
}
