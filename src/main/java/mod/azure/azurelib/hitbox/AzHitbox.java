package mod.azure.azurelib.hitbox;

/**
 * One hitbox on a bone. Size, offsets and inflate are in pixels; with no size given the box fits the
 * bone's cubes. {@code anchorAtPivot} centers it on the bone's pivot instead of on its cubes.
 */
public record AzHitbox(
    String name,
    String bone,
    AzHitboxRole role,
    float damageMultiplier,
    float sizeX,
    float sizeY,
    float sizeZ,
    float offsetX,
    float offsetY,
    float offsetZ,
    float inflate,
    boolean anchorAtPivot
) {

    /** Whether the box takes the bounds of the bone's cubes, having no explicit size. */
    public boolean fitsCubes() {
        // A size on any one axis turns off fitting for the whole box.
        return sizeX == 0 && sizeY == 0 && sizeZ == 0;
    }

    /** Whether a view ray may pick this box. */
    public boolean isPickable() {
        // Combat and interact boxes can be picked. Anchors only mark a point.
        return role != AzHitboxRole.ANCHOR;
    }
}
