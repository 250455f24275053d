// Stand-in for Minecraft's color helpers (a host type).
package net.minecraft.util;

public final class ARGB {

    private ARGB() {
    }

    /** Packs channels from 0 to 1 into an ARGB int. */
    public static int colorFromFloat(float alpha, float red, float green, float blue) {
        return channel(alpha) << 24 | channel(red) << 16 | channel(green) << 8 | channel(blue);
    }

    private static int channel(float value) {
        return (int) Math.floor(value * 255.0F);
    }
}
