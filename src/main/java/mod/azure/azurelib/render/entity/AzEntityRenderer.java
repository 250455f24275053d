package mod.azure.azurelib.render.entity;

import mod.azure.azurelib.hitbox.client.AzHitboxClientHooks;
import mod.azure.azurelib.model.AzBakedModel;
import mod.azure.azurelib.model.AzBone;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;

import org.joml.Matrix4f;

/**
 * Renders an entity with its baked model. Posing walks the bones parent first and records the local
 * space matrices of the bones that track them; the entity's yaw is not part of them.
 */
public class AzEntityRenderer<T extends Entity> extends EntityRenderer<T, EntityRenderState> {

    private final AzBakedModel model;

    public AzEntityRenderer(AzBakedModel model) {
        this.model = model;
    }

    @Override
    public void render(T entity, float partialTick) {
        // Posing comes first, so the hooks read this frame's matrices.
        pose();
        AzHitboxClientHooks.afterEntityRender(entity, model, partialTick);
    }

    /** Poses {@code entity} without drawing it, so its hitboxes are captured off-screen. */
    public void poseOffscreen(T entity, float partialTick) {
        // The same posing as render. Only the hook called afterward differs.
        pose();
        AzHitboxClientHooks.afterOffscreenPose(entity, model, partialTick);
    }

    private void pose() {
        for (var bone : model.getTopLevelBones()) {
            // Top-level bones start from identity with a parent pivot of 0, so their offset is
            // their pivot in blocks.
            pose(bone, new Matrix4f(), 0, 0, 0);
        }
    }

    private static void pose(AzBone bone, Matrix4f parentMatrix, float parentPivotX, float parentPivotY, float parentPivotZ) {
        // Moves by the pivot's offset from the parent's pivot, divided by 16. The golem body moves
        // 0.375 from the root, and the head 0.75 from the body.
        var matrix = new Matrix4f(parentMatrix)
            .translate((bone.getPivotX() - parentPivotX) / 16.0F, (bone.getPivotY() - parentPivotY) / 16.0F, (bone.getPivotZ() - parentPivotZ) / 16.0F)
            .rotateZ(bone.getRotZ())
            .rotateY(bone.getRotY())
            .rotateX(bone.getRotX())
            .scale(bone.getScaleX(), bone.getScaleY(), bone.getScaleZ());
        // Untracked bones are still posed for their children, but their own matrix is not written.
        if (bone.isTrackingMatrices()) {
            bone.getLocalSpaceMatrix().set(matrix);
        }
        for (var child : bone.getChildBones()) {
            pose(child, matrix, bone.getPivotX(), bone.getPivotY(), bone.getPivotZ());
        }
    }
}
