package mod.azure.azurelib.model;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

/**
 * One bone of a baked model: its pivot (in pixels), its current pose (rotation in radians, scale), its
 * visibility, and the local space matrix the renderer records while {@link #isTrackingMatrices()}.
 */
public final class AzBone {

    private final String name;
    @Nullable
    private final AzBone parent;
    private final float pivotX;
    private final float pivotY;
    private final float pivotZ;
    private final List<AzCube> cubes;
    private final List<AzBone> children = new ArrayList<>();
    /**
     * One matrix, overwritten in place. Callers holding it see later poses.
     */
    private final Matrix4f localSpaceMatrix = new Matrix4f();
    private float rotX;
    private float rotY;
    private float rotZ;
    /**
     * Scale starts at 1 and rotation at 0, so an untouched bone adds only its pivot offset.
     */
    private float scaleX = 1;
    private float scaleY = 1;
    private float scaleZ = 1;
    private boolean hidden;
    private boolean hidingChildren;
    private boolean lodHidden;
    private boolean trackingMatrices;

    /** Makes a bone and adds it to {@code parent}'s children. */
    public AzBone(@Nullable AzBone parent, String name, float pivotX, float pivotY, float pivotZ, List<AzCube> cubes) {
        this.parent = parent;
        this.name = name;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.pivotZ = pivotZ;
        this.cubes = cubes;
        // Children must be built after their parent. Each constructed bone appends itself to its
        // parent's children.
        if (parent != null) parent.children.add(this);
    }

    public String getName() {
        return name;
    }

    @Nullable
    public AzBone getParent() {
        return parent;
    }

    public List<AzBone> getChildBones() {
        return children;
    }

    public List<AzCube> getCubes() {
        return cubes;
    }

    public float getPivotX() {
        return pivotX;
    }

    public float getPivotY() {
        return pivotY;
    }

    public float getPivotZ() {
        return pivotZ;
    }

    public float getRotX() {
        return rotX;
    }

    public float getRotY() {
        return rotY;
    }

    public float getRotZ() {
        return rotZ;
    }

    /**
     * In radians. The renderer applies Z first, then Y, then X.
     */
    public void setRotation(float rotX, float rotY, float rotZ) {
        this.rotX = rotX;
        this.rotY = rotY;
        this.rotZ = rotZ;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getScaleZ() {
        return scaleZ;
    }

    /**
     * Applied about the pivot, after rotation, and inherited by the children.
     */
    public void setScale(float scaleX, float scaleY, float scaleZ) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.scaleZ = scaleZ;
    }

    public boolean isHidden() {
        return hidden;
    }

    /** Whether hiding this bone hides its children too. */
    public boolean isHidingChildren() {
        return hidingChildren;
    }

    /** Hides or shows this bone, and with {@code hidingChildren} its subtree. */
    public void setHidden(boolean hidden, boolean hidingChildren) {
        // Both flags are stored as given. The subtree is not visited here.
        this.hidden = hidden;
        this.hidingChildren = hidingChildren;
    }

    /** Whether the bone is hidden by a level-of-detail pass rather than by its animation. */
    public boolean getLodHidden() {
        return lodHidden;
    }

    public void setLodHidden(boolean lodHidden) {
        // Kept apart from hidden, so clearing one flag leaves the other set.
        this.lodHidden = lodHidden;
    }

    public boolean isTrackingMatrices() {
        return trackingMatrices;
    }

    public void setTrackingMatrices(boolean trackingMatrices) {
        // The renderer writes the local space matrix only while this is true. Once false, the
        // matrix keeps its last pose.
        this.trackingMatrices = trackingMatrices;
    }

    /** Model space from this bone's pivot, as last posed; current only while tracking matrices. */
    public Matrix4f getLocalSpaceMatrix() {
        // Returns the bone's own matrix, not a copy.
        return localSpaceMatrix;
    }
}
