// Stand-in for Minecraft's shape factory (a host type).
package net.minecraft.world.phys.shapes;

public final class Shapes {

    private Shapes() {
    }

    /**
     * Flat boxes stay boxes here; Minecraft returns an empty shape.
     */
    public static VoxelShape create(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return new VoxelShape(minX, minY, minZ, maxX, maxY, maxZ);
    }
}
