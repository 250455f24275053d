// Stand-in for Minecraft's math helpers (a host type).
package net.minecraft.util;

public final class Mth {

    private Mth() {
    }

    /** Interpolates from {@code start} to {@code end} degrees the short way round. */
    public static float rotLerp(float delta, float start, float end) {
        var difference = (end - start) % 360.0F;
        if (difference >= 180.0F) difference -= 360.0F;
        if (difference < -180.0F) difference += 360.0F;
        return start + delta * difference;
    }
}
