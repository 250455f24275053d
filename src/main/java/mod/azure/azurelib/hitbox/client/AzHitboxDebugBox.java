package mod.azure.azurelib.hitbox.client;

import org.joml.Quaternionf;

/**
 * One render ready hitbox for the debug pass: a world space center and half extents, a rotation
 * about that center (the bone's pose, for oriented boxes), and the ARGB color it is drawn in.
 */
public record AzHitboxDebugBox(
    double centerX,
    double centerY,
    double centerZ,
    float halfX,
    float halfY,
    float halfZ,
    Quaternionf rotation,
    int color
) {}
