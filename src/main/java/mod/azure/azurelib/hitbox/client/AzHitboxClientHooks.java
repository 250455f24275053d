package mod.azure.azurelib.hitbox.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mod.azure.azurelib.AzureLib;
import mod.azure.azurelib.hitbox.AzHitbox;
import mod.azure.azurelib.hitbox.AzHitboxClientAccess;
import mod.azure.azurelib.hitbox.AzHitboxHolder;
import mod.azure.azurelib.hitbox.AzHitboxInteractions;
import mod.azure.azurelib.hitbox.AzHitboxRole;
import mod.azure.azurelib.hitbox.AzHitboxState;
import mod.azure.azurelib.hitbox.AzHitboxSync;
import mod.azure.azurelib.hitbox.AzHitboxes;
import mod.azure.azurelib.model.AzBakedModel;
import mod.azure.azurelib.model.AzBone;
import mod.azure.azurelib.network.packet.AzHitboxAttackPacket;
import mod.azure.azurelib.network.packet.AzHitboxInteractPacket;
import mod.azure.azurelib.platform.Services;
import mod.azure.azurelib.render.entity.AzEntityRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Client side driver for entity hitboxes:
 *
 * <ul>
 *   <li>{@link #afterEntityRender} reads the local space matrices the renderer just posed, so every
 *       hitbox follows its bone;</li>
 *   <li>{@link #collectDebugBoxes} turns the captured boxes into colored debug boxes, drawn by
 *       {@link #submitDebugBoxes};</li>
 *   <li>{@link #tickOffscreen} poses entities the renderer did not draw, so their hitboxes keep
 *       being reported;</li>
 *   <li>{@link #onAttack} and {@link #onInteract} turn the player's input into hit reports sent to
 *       the server.</li>
 * </ul>
 */
public final class AzHitboxClientHooks {

    /** Hitbox positions are reported for entities this close; farther ones report nothing. */
    private static final double REPORT_RANGE = 64.0;
    /**
     * Keyed by entity type and bone, so each missing bone is logged once; entries are never
     * removed.
     */
    private static final Set<String> WARNED_MISSING = new HashSet<>();

    /**
     * Reused for every hitbox and every call; their values are only valid until the next hitbox is
     * processed.
     */
    private static final Vector3f SCRATCH_CENTER = new Vector3f();
    private static final Vector3f SCRATCH_SCALE = new Vector3f();
    private static final Quaternionf SCRATCH_ROTATION = new Quaternionf();

    /**
     * Throwing also blocks instantiation through reflection.
     */
    private AzHitboxClientHooks() {
        throw new UnsupportedOperationException();
    }

    /** Capture the hitbox boxes right after {@code entity} was rendered with {@code model}. */
    public static void afterEntityRender(Entity entity, AzBakedModel model, float partialTick) {
        if (!(entity instanceof AzHitboxHolder)) {
            return;
        }
        var state = AzHitboxes.getOrCreateState(entity);
        if (state == null) {
            return;
        }
        capture(entity, model, state, partialTick);
        // Only a real render marks the state; afterOffscreenPose does not, so an entity posed
        // offscreen keeps qualifying for tickOffscreen until it is drawn again.
        AzHitboxClientAccess.markRendered(state, entity.level().getGameTime());
        report(entity, state);
    }

    /**
     * Resolve the given entity's current hitboxes into render ready debug boxes and append them to
     * {@code out}. Boxes are in world space, colored by role and damage multiplier.
     */
    public static void collectDebugBoxes(Entity entity, float partialTick, List<AzHitboxDebugBox> out) {
        var state = AzHitboxes.getLiveState(entity);
        if (state == null) {
            return;
        }
        // Shift the captured boxes by the interpolation offset so they follow the rendered position.
        var lerped = entity.getPosition(partialTick);
        double offsetX = lerped.x - entity.getX();
        double offsetY = lerped.y - entity.getY();
        double offsetZ = lerped.z - entity.getZ();

        var boxes = state.worldBoxes(entity);
        var set = state.set();
        // Indices match the hitbox set; null entries have no box and are skipped.
        for (int i = 0; i < boxes.length; i++) {
            var box = boxes[i];
            if (box == null) {
                continue;
            }
            var hitbox = set.get(i);
            float multiplier = hitbox.damageMultiplier();
            // Green is the default for combat boxes with a multiplier of exactly 1; role is
            // checked before multiplier, so interact and anchor boxes ignore it.
            float r = 0.2F;
            float g = 1.0F;
            float b = 0.2F;
            if (hitbox.role() == AzHitboxRole.INTERACT) {
                r = 0.2F;
                g = 0.9F;
                b = 0.9F;
            } else if (hitbox.role() == AzHitboxRole.ANCHOR) {
                r = 1.0F;
                g = 0.85F;
                b = 0.1F;
            } else if (multiplier > 1.0F) {
                r = 1.0F;
                g = 0.25F;
                b = 0.25F;
            } else if (multiplier < 1.0F) {
                r = 0.3F;
                g = 0.5F;
                b = 1.0F;
            }
            var sx = box.axisX();
            var sy = box.axisY();
            var sz = box.axisZ();
            // JOML's nine-float constructor is column-major, so the box axes become the columns of
            // the rotation matrix; setFromNormalized expects them orthonormal.
            var rotation = new Quaternionf().setFromNormalized(new Matrix3f((float) sx.x, (float) sx.y, (float) sx.z, (float) sy.x, (float) sy.y, (float) sy.z, (float) sz.x, (float) sz.y, (float) sz.z));
            out.add(new AzHitboxDebugBox(box.centerX() + offsetX, box.centerY() + offsetY, box.centerZ() + offsetZ, (float) box.halfExtentX(), (float) box.halfExtentY(), (float) box.halfExtentZ(), rotation, ARGB.colorFromFloat(1.0F, r, g, b)));
        }
    }

    /**
     * Submit collected debug boxes as line outlines through the given submit node collector.
     */
    public static void submitDebugBoxes(
        List<AzHitboxDebugBox> boxes,
        CameraRenderState camera,
        SubmitNodeCollector collector
    ) {
        // An empty list returns before the game renderer is touched.
        if (boxes.isEmpty()) {
            return;
        }
        var gameRenderer = Minecraft.getInstance().gameRenderer;
        float lineWidth = gameRenderer.gameRenderState().windowRenderState.appropriateLineWidth;
        // With improved transparency the lines are drawn without writing depth.
        RenderType renderType = gameRenderer.useImprovedTransparency() ? RenderTypes.linesTranslucentNoDepthWrite() : RenderTypes.linesTranslucent();
        var poseStack = new PoseStack();
        Vec3 cameraPos = camera.pos;
        for (var box : boxes) {
            poseStack.pushPose();
            // Positions are made relative to the camera before the outline is submitted.
            poseStack.translate(box.centerX() - cameraPos.x, box.centerY() - cameraPos.y, box.centerZ() - cameraPos.z);
            poseStack.rotate(box.rotation());
            // The outline is built axis-aligned around the origin; the pose stack's rotation turns
            // it to the bone's orientation.
            collector.submitShapeOutline(poseStack, Shapes.create(-box.halfX(), -box.halfY(), -box.halfZ(), box.halfX(), box.halfY(), box.halfZ()), renderType, box.color(), lineWidth, false);
            poseStack.popPose();
        }
    }

    /**
     * Capture the hitbox boxes after an {@code offscreen} pose, in place of the real render pass.
     */
    public static void afterOffscreenPose(Entity entity, AzBakedModel model, float partialTick) {
        var state = AzHitboxes.getOrCreateState(entity);
        if (state == null) {
            return;
        }
        capture(entity, model, state, partialTick);
        report(entity, state);
    }

    /**
     * Pose entities within report range that were not rendered since the previous tick and whose
     * report is due, so their hitboxes stay current.
     */
    public static void tickOffscreen() {
        var minecraft = Minecraft.getInstance();
        var level = minecraft.level;
        var player = minecraft.player;
        if (level == null || player == null || minecraft.getConnection() == null) {
            return;
        }
        long now = level.getGameTime();
        var dispatcher = minecraft.getEntityRenderDispatcher();
        for (var entity : level.entitiesForRendering()) {
            if (!(entity instanceof AzHitboxHolder) || entity.isRemoved()) {
                continue;
            }
            // Squared distances are compared, so 64 becomes 4096 and no square root is taken.
            if (player.distanceToSqr(entity) > REPORT_RANGE * REPORT_RANGE) {
                continue;
            }
            var state = AzHitboxes.getOrCreateState(entity);
            // Entities drawn this tick or the previous one already had their boxes captured by
            // afterEntityRender.
            if (state == null || AzHitboxClientAccess.wasRenderedSince(state, now - 1)) {
                continue;
            }
            // Posing is done only when a report is due, so offscreen poses follow the report
            // schedule rather than running every tick.
            if (AzHitboxSync.isReportDue(state, now) && dispatcher.getRenderer(entity) instanceof AzEntityRenderer<?> renderer) {
                poseOffscreen(renderer, entity);
            }
        }
    }

    /**
     * The renderer comes from the dispatcher for this same entity, so the unchecked casts line up
     * its type parameter with the entity; a partial tick of 0 is passed.
     */
    private static <E extends Entity> void poseOffscreen(AzEntityRenderer<?> renderer, Entity entity) {
        ((AzEntityRenderer<E>) renderer).poseOffscreen((E) entity, 0);
    }

    private static void capture(Entity entity, AzBakedModel model, AzHitboxState state, float partialTick) {
        var set = state.set();
        // Entries line up with the hitbox set by index and are kept per model UUID; a null entry
        // is fitted again on the next capture, including one whose fit returned null.
        float[][] fits = AzHitboxClientAccess.fitCache(state, model.getModelUUID());
        var switchedOn = new HashSet<AzBone>();
        for (int i = 0; i < set.size(); i++) {
            var hitbox = set.get(i);
            var bone = model.getBoneOrNull(hitbox.bone());
            if (bone == null) {
                warnMissing(entity, hitbox);
                AzHitboxClientAccess.setInactive(state, i);
                continue;
            }
            // The set holds bones whose tracking this pass switched on, so a later hitbox on the
            // same bone also stays inactive this frame instead of reading matrices that have not
            // been recorded yet.
            if (!bone.isTrackingMatrices() || switchedOn.contains(bone)) {
                // Switching recording on makes the local space matrices available from the next
                // frame on; until then the hitbox stays inactive.
                bone.setTrackingMatrices(true);
                switchedOn.add(bone);
                AzHitboxClientAccess.setInactive(state, i);
                continue;
            }
            var visibility = visibility(bone);
            if (visibility == Visibility.HIDDEN) {
                AzHitboxClientAccess.setInactive(state, i);
                continue;
            }
            // Returning without setInactive leaves the previous box in the state.
            if (visibility == Visibility.STALE) {
                // A bone skipped by LOD keeps its previous box until it is drawn again.
                continue;
            }
            if (fits[i] == null) {
                fits[i] = fitBoneSpaceBox(bone, hitbox);
            }
            float[] box = fits[i];
            if (box == null) {
                AzHitboxClientAccess.setInactive(state, i);
                continue;
            }
            var matrix = bone.getLocalSpaceMatrix();
            var center = matrix.transformPosition(box[0], box[1], box[2], SCRATCH_CENTER);
            var scale = matrix.getScale(SCRATCH_SCALE);
            // Normalizing strips the scale out of the rotation; the scale is applied to the half
            // extents instead.
            var rotation = matrix.getNormalizedRotation(SCRATCH_ROTATION);
            // The fitted half extents are scaled with the matrix scale, so a hitbox follows a grown
            // or shrunk bone; sizes are kept non-negative.
            AzHitboxClientAccess.setBox(
                state,
                i,
                center.x,
                center.y,
                center.z,
                box[3] * Math.abs(scale.x),
                box[4] * Math.abs(scale.y),
                box[5] * Math.abs(scale.z),
                rotation.x,
                rotation.y,
                rotation.z,
                rotation.w
            );
        }
        // The commit happens once after every hitbox was updated, tagged with the game time and
        // the interpolated yaw.
        AzHitboxClientAccess.commit(state, entity, entity.level().getGameTime(), renderYaw(entity, partialTick));
    }

    /** Fit a hitbox to a bone's cube bounds, all expressed in bone relative model units. */
    private static float[] fitBoneSpaceBox(AzBone bone, AzHitbox hitbox) {
        // Pivots are in pixels; dividing by 16 gives model units, e.g. a pivot of 8 becomes 0.5.
        float pivotX = bone.getPivotX() / 16.0F;
        float pivotY = bone.getPivotY() / 16.0F;
        float pivotZ = bone.getPivotZ() / 16.0F;
        // Starting at the infinities lets the first vertex set both bounds; with no vertex, min
        // stays above max and hasCubes is false.
        float minX = Float.POSITIVE_INFINITY;
        float minY = Float.POSITIVE_INFINITY;
        float minZ = Float.POSITIVE_INFINITY;
        float maxX = Float.NEGATIVE_INFINITY;
        float maxY = Float.NEGATIVE_INFINITY;
        float maxZ = Float.NEGATIVE_INFINITY;

        var cachedPoint = new Vector3f();
        for (var cube : bone.getCubes()) {
            var localSpaceTransform = cube.transform();
            for (var quad : cube.quads()) {
                if (quad == null) {
                    continue;
                }
                for (var vertex : quad.vertices()) {
                    cachedPoint.set(vertex.position());
                    // An identity transform is skipped, leaving the vertex position as stored.
                    if (!localSpaceTransform.identity()) {
                        localSpaceTransform.pose().transformPosition(cachedPoint);
                    }
                    // Bounds are taken relative to the bone's pivot.
                    minX = Math.min(minX, cachedPoint.x - pivotX);
                    minY = Math.min(minY, cachedPoint.y - pivotY);
                    minZ = Math.min(minZ, cachedPoint.z - pivotZ);
                    maxX = Math.max(maxX, cachedPoint.x - pivotX);
                    maxY = Math.max(maxY, cachedPoint.y - pivotY);
                    maxZ = Math.max(maxZ, cachedPoint.z - pivotZ);
                }
            }
        }

        boolean hasCubes = minX <= maxX;
        float centerX = 0;
        float centerY = 0;
        float centerZ = 0;
        // An anchorAtPivot hitbox, or a bone without cubes, stays centered on the pivot itself.
        if (hasCubes && !hitbox.anchorAtPivot()) {
            centerX = (minX + maxX) * 0.5F;
            centerY = (minY + maxY) * 0.5F;
            centerZ = (minZ + maxZ) * 0.5F;
        }

        float halfX;
        float halfY;
        float halfZ;
        if (hitbox.fitsCubes()) {
            if (!hasCubes) {
                AzureLib.LOGGER.warn("Hitbox '{}' fits bone '{}', which has no cubes; give it an explicit size", hitbox.name(), hitbox.bone());
                return null;
            }
            halfX = (maxX - minX) * 0.5F;
            halfY = (maxY - minY) * 0.5F;
            halfZ = (maxZ - minZ) * 0.5F;
        } else {
            // Sizes are full widths in pixels, so dividing by 32 converts to units and halves; a
            // size of 16 gives a half extent of 0.5.
            halfX = hitbox.sizeX() / 32.0F;
            halfY = hitbox.sizeY() / 32.0F;
            halfZ = hitbox.sizeZ() / 32.0F;
        }
        // The inflate is added to each half extent, so the full size grows by twice the inflate; 2
        // pixels add 0.125 per side. A negative inflate shrinks the box, clamped at 0.
        float inflate = hitbox.inflate() / 16.0F;
        halfX = Math.max(0, halfX + inflate);
        halfY = Math.max(0, halfY + inflate);
        halfZ = Math.max(0, halfZ + inflate);
        // Only an all-zero box is dropped; a box flat on one or two axes is kept.
        if (halfX == 0 && halfY == 0 && halfZ == 0) {
            return null;
        }

        // Offsets are given in pixels and converted to model units; the X offset is negated.
        return new float[]{
            centerX - hitbox.offsetX() / 16.0F,
            centerY + hitbox.offsetY() / 16.0F,
            centerZ + hitbox.offsetZ() / 16.0F,
            halfX,
            halfY,
            halfZ
        };
    }

    private enum Visibility {
        /** Drawn this frame; the local space matrices are current. */
        VISIBLE,

        /** Hidden or scaled to zero; the hitbox is inactive. */
        HIDDEN,

        /** Hidden by LOD; the previous box is kept. */
        STALE
    }

    private static Visibility visibility(AzBone bone) {
        if (bone.isHidden()) {
            // A bone hidden by LOD keeps its last box instead of being deactivated.
            return bone.getLodHidden() ? Visibility.STALE : Visibility.HIDDEN;
        }
        if (isZeroScale(bone)) {
            return Visibility.HIDDEN;
        }
        for (var parent = bone.getParent(); parent != null; parent = parent.getParent()) {
            // This reads as (hidden and hiding children) or zero scale, so a zero-scale ancestor
            // hides the subtree whether or not it is hidden.
            if (parent.isHidden() && parent.isHidingChildren() || isZeroScale(parent)) {
                // A bone hidden without hiding its children does not take its subtree with it, so
                // the ancestor check must skip those and keep climbing.
                return parent.getLodHidden() ? Visibility.STALE : Visibility.HIDDEN;
            }
        }
        return Visibility.VISIBLE;
    }

    private static boolean isZeroScale(AzBone bone) {
        // Only a scale of zero on all three axes counts; a bone flattened on one axis stays
        // visible.
        return bone.getScaleX() == 0 && bone.getScaleY() == 0 && bone.getScaleZ() == 0;
    }

    private static float renderYaw(Entity entity, float partialTick) {
        if (entity instanceof LivingEntity living) {
            // rotLerp wraps across 360 degrees, e.g. 350 to 10 at 0.5 gives 360 rather than 180.
            return Mth.rotLerp(partialTick, living.yBodyRotO, living.yBodyRot);
        }
        return entity.getYRot();
    }

    /** Report where this entity's boxes are, on the entity's own report schedule. */
    private static void report(Entity entity, AzHitboxState state) {
        var minecraft = Minecraft.getInstance();
        var player = minecraft.player;
        if (player == null || minecraft.getConnection() == null) {
            return;
        }
        // An entity in another level than the player is never reported.
        if (entity.level() != player.level()) {
            return;
        }
        if (player.distanceToSqr(entity) > REPORT_RANGE * REPORT_RANGE) {
            return;
        }
        if (!AzHitboxSync.shouldReport(state, entity.level().getGameTime())) {
            return;
        }
        var packet = AzHitboxSync.buildReport(entity, state);
        // buildReport can return null, in which case nothing is sent.
        if (packet != null) {
            Services.NETWORK.sendToServer(packet);
        }
    }

    /**
     * Turn a left click into a hit report, if the player's view ray within interaction range hits
     * one of the target's combat boxes.
     */
    public static void onAttack(Player player, Entity target) {
        if (!(target instanceof AzHitboxHolder) || Minecraft.getInstance().getConnection() == null) {
            return;
        }
        var eye = player.getEyePosition();
        double reach = player.entityInteractionRange();
        // The ray runs from the eye along the view direction for the player's full entity
        // interaction range.
        var end = eye.add(player.getViewVector(1.0F).scale(reach));
        // Only pickable boxes are tested, and a hit is reported only when the box found has the
        // COMBAT role.
        AzHitboxes.raycast(target, eye, end, AzHitbox::isPickable)
            .filter(hit -> hit.hitbox().role() == AzHitboxRole.COMBAT)
            .ifPresent(hit -> Services.NETWORK.sendToServer(new AzHitboxAttackPacket(target.getId(), hit.index())));
    }

    /**
     * Turn a right click into an interaction report for whichever box the player looks at, if
     * any.
     */
    public static void onInteract(Player player, Entity target) {
        if (!(target instanceof AzHitboxHolder) || Minecraft.getInstance().getConnection() == null) {
            return;
        }
        var hit = AzHitboxInteractions.findLookedAt(player, target);
        if (hit != null) {
            Services.NETWORK.sendToServer(new AzHitboxInteractPacket(target.getId(), hit.index()));
        }
    }

    private static void warnMissing(Entity entity, AzHitbox hitbox) {
        String key = entity.getType() + "/" + hitbox.bone();
        if (WARNED_MISSING.add(key)) {
            AzureLib.LOGGER.warn("Hitbox '{}' on {} references bone '{}', which is not in the model", hitbox.name(), entity.getType(), hitbox.bone());
        }
    }
}
