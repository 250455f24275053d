/*
 * Exercises AzHitboxClientHooks against the stub host. Each test draws the example golem through
 * the dispatcher with an AzEntityRenderer, then reads the live world boxes, the payloads the stub
 * connection captured, or the debug outlines given to a collector lambda. A box is still null
 * after the first draw and present from the second, so most tests draw twice before asserting.
 */
package mod.azure.azurelib.hitbox.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;

import mod.azure.azurelib.example.AzureLibExample;
import mod.azure.azurelib.hitbox.AzHitbox;
import mod.azure.azurelib.hitbox.AzHitboxRole;
import mod.azure.azurelib.hitbox.AzHitboxState;
import mod.azure.azurelib.hitbox.AzHitboxSync;
import mod.azure.azurelib.hitbox.AzHitboxes;
import mod.azure.azurelib.model.AzBone;
import mod.azure.azurelib.network.packet.AzHitboxAttackPacket;
import mod.azure.azurelib.network.packet.AzHitboxInteractPacket;
import mod.azure.azurelib.network.packet.AzHitboxReportPacket;
import mod.azure.azurelib.render.entity.AzEntityRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AzHitboxClientHooksTest {

    private static final Vec3 HEAD = new Vec3(0, 1.3125, 2);
    /**
     * A point inside box 2: x 0 lies within 0.125 ± 0.3125, y matches its center and z 1.75 lies
     * within 2 ± 0.3125.
     */
    private static final Vec3 SADDLE = new Vec3(0, 1.0625, 1.75);

    private final Minecraft minecraft = Minecraft.getInstance();
    private AzureLibExample.Golem golem;
    private ClientPacketListener connection;
    private AzBone body;
    private AzBone head;

    @BeforeEach
    void setUp() {
        golem = AzureLibExample.setUp();
        // Kept because one test sets minecraft.connection to null and must still read this
        // listener's sent list.
        connection = minecraft.connection;
        var model = AzureLibExample.golemModel();
        body = model.getBoneOrNull("body");
        head = model.getBoneOrNull("head");
        // Without this entry the stub dispatcher's getRenderer gives null and every draw fails.
        minecraft.getEntityRenderDispatcher().renderers.put(AzureLibExample.GOLEM, new AzEntityRenderer<>(model));
    }

    /** The host's draw of {@code entity}, {@code times} frames at the current game tick. */
    private void draw(Entity entity, int times) {
        for (int i = 0; i < times; i++) {
            minecraft.getEntityRenderDispatcher().render(entity, 0);
        }
    }

    private AzHitboxState.WorldBox box(Entity entity, int index) {
        // Indexes follow the entity's getHitboxes order; null means that hitbox got no box from
        // the latest draw.
        return AzHitboxes.getLiveState(entity).worldBoxes(entity)[index];
    }

    private static void assertBox(double x, double y, double z, double halfX, double halfY, double halfZ, AzHitboxState.WorldBox box) {
        // Rounding to four decimals absorbs float noise: 1.31249997 becomes 13125 / 1e4 = 1.3125.
        assertEquals(List.of(x, y, z, halfX, halfY, halfZ),
            List.of(box.centerX(), box.centerY(), box.centerZ(), box.halfExtentX(), box.halfExtentY(), box.halfExtentZ()).stream()
                .map(value -> Math.round(value * 1e4) / 1e4).toList());
    }

    @Test
    void boxesFollowARotatedBone() {
        draw(golem, 1);
        assertNull(box(golem, 0));
        // The quarter turn about X moves box 0's center from (0, 1.3125, 2) to (0, 1.125, 1.8125),
        // 0.1875 down and 0.1875 toward smaller z, while its half extents stay 0.1875.
        head.setRotation((float) Math.PI / 2, 0, 0);
        draw(golem, 1);
        assertBox(0, 1.125, 1.8125, 0.1875, 0.1875, 0.1875, box(golem, 0));
    }

    @Test
    void boxesFitCubesOrTakeTheirSizeWithInflateOffsetsAndAnchor() {
        draw(golem, 2);
        assertBox(0, 1.3125, 2, 0.1875, 0.1875, 0.1875, box(golem, 0));
        assertBox(0, 0.75, 2, 0.3125, 0.4375, 0.25, box(golem, 1));
        assertBox(0.125, 1.0625, 2, 0.3125, 0.0625, 0.3125, box(golem, 2));
        assertBox(0, 0.375, 2, 0.0625, 0.0625, 0.0625, box(golem, 3));

        // This hitbox names a bone the test expects the golem model to lack; the hitbox after it
        // still gets its box, so one unmatched bone does not drop the rest.
        var missing = new AzHitbox("tail", "tail", AzHitboxRole.COMBAT, 1.0F, 0, 0, 0, 0, 0, 0, 0, false);
        var tailless = new AzureLibExample.Golem(golem.level()) {
            @Override
            public List<AzHitbox> getHitboxes() {
                return List.of(missing, AzureLibExample.GOLEM_HITBOXES.get(0));
            }
        };
        draw(tailless, 2);
        assertNull(box(tailless, 0));
        assertNotNull(box(tailless, 1));
    }

    @Test
    void hiddenOrZeroScaleBonesLoseTheirBoxesAndLodKeepsThem() {
        draw(golem, 2);
        // With the second argument false only the body box goes; with it true the head box goes as
        // well.
        body.setHidden(true, false);
        draw(golem, 1);
        assertNull(box(golem, 1));
        assertNotNull(box(golem, 0));
        body.setHidden(true, true);
        draw(golem, 1);
        assertNull(box(golem, 0));
        body.setHidden(false, false);
        body.setScale(0, 0, 0);
        draw(golem, 1);
        assertNull(box(golem, 0));
        assertNull(box(golem, 1));

        body.setScale(1, 1, 1);
        draw(golem, 1);
        head.setHidden(true, false);
        // Hidden plus LOD-hidden, box 0 stays and keeps its unrotated center, so the quarter turn
        // set next does not show in it.
        head.setLodHidden(true);
        head.setRotation((float) Math.PI / 2, 0, 0);
        draw(golem, 1);
        assertBox(0, 1.3125, 2, 0.1875, 0.1875, 0.1875, box(golem, 0));
    }

    @Test
    void reportsOnScheduleAndPosesUnseenEntities() {
        var level = minecraft.level;
        draw(golem, 1);
        // Nothing is reported at tick 0 or REPORT_INTERVAL - 1; the first report comes at
        // REPORT_INTERVAL with the golem's id, that tick and all 4 boxes.
        level.gameTime = AzHitboxSync.REPORT_INTERVAL - 1;
        draw(golem, 1);
        assertEquals(List.of(), connection.sent);
        level.gameTime = AzHitboxSync.REPORT_INTERVAL;
        draw(golem, 1);
        var report = (AzHitboxReportPacket) connection.sent.get(0);
        assertEquals(List.of(golem.getId(), AzHitboxSync.REPORT_INTERVAL, 4), List.of(report.entityId(), (int) report.tick(), report.boxes().length));

        var unseen = new AzureLibExample.Golem(level);
        level.entities.add(unseen);
        // At tick REPORT_INTERVAL this pass adds a report only for the unseen golem, the drawn one
        // having reported at that tick already; at twice the interval it reports both, golem
        // first.
        AzHitboxClientHooks.tickOffscreen();
        level.gameTime = 2L * AzHitboxSync.REPORT_INTERVAL;
        AzHitboxClientHooks.tickOffscreen();
        assertEquals(List.of(golem.getId(), unseen.getId(), golem.getId(), unseen.getId()),
            connection.sent.stream().map(packet -> ((AzHitboxReportPacket) packet).entityId()).toList());
    }

    @Test
    void reportsNothingOutOfRangeOrWithoutConnection() {
        golem.setPosRaw(0, 0, 100);
        draw(golem, 2);
        golem.setPosRaw(0, 0, 2);
        // At the report tick below there is no connection, so neither the draw nor the off-screen
        // pass may send; the stub's sendToServer would call send on null.
        minecraft.connection = null;
        minecraft.level.gameTime = AzHitboxSync.REPORT_INTERVAL;
        draw(golem, 1);
        AzHitboxClientHooks.tickOffscreen();
        assertEquals(List.of(), connection.sent);
    }

    @Test
    void debugBoxesAreColoredByRoleAndOutlined() {
        draw(golem, 2);
        var boxes = new ArrayList<AzHitboxDebugBox>();
        AzHitboxClientHooks.collectDebugBoxes(golem, 0, boxes);
        assertEquals(List.of(0xFFFF3F3F, 0xFF33FF33, 0xFF33E5E5, 0xFFFFD819), boxes.stream().map(AzHitboxDebugBox::color).toList());

        var camera = new CameraRenderState();
        camera.pos = new Vec3(0, 1, 0);
        var outlines = new ArrayList<String>();
        AzHitboxClientHooks.submitDebugBoxes(boxes, camera, (poseStack, shape, renderType, color, lineWidth, depthTest) ->
            outlines.add(renderType.name() + " " + shape.maxY() + " at " + poseStack.last().m31()));
        // Each shape's maxY equals its box's Y half extent and m31 is the pose's y translation,
        // center minus camera: head 1.3125 - 1 = 0.3125, body 0.75 - 1 = -0.25.
        assertEquals(List.of("lines_translucent 0.1875 at 0.3125", "lines_translucent 0.4375 at -0.25",
            "lines_translucent 0.0625 at 0.0625", "lines_translucent 0.0625 at -0.625"), outlines);
    }

    @Test
    void attackOnACombatBoxSendsItsIndex() {
        draw(golem, 2);
        AzureLibExample.aim(minecraft.player, HEAD);
        AzHitboxClientHooks.onAttack(minecraft.player, golem);
        assertEquals(List.of(new AzHitboxAttackPacket(golem.getId(), 0)), connection.sent);
    }

    @Test
    void attackSendsNothingWhenTheRayMissesOrHitsNoCombatBox() {
        draw(golem, 2);
        // This point lies above every box top, the highest being 1.3125 + 0.1875 = 1.5; SADDLE
        // then hits box 2, which the attack ignores.
        AzureLibExample.aim(minecraft.player, new Vec3(0, 3, 2));
        AzHitboxClientHooks.onAttack(minecraft.player, golem);
        AzureLibExample.aim(minecraft.player, SADDLE);
        AzHitboxClientHooks.onAttack(minecraft.player, golem);
        assertEquals(List.of(), connection.sent);
    }

    @Test
    void interactOnALookedAtBoxSendsItsIndex() {
        draw(golem, 2);
        AzureLibExample.aim(minecraft.player, SADDLE);
        // Interact takes the looked-at box whatever its role, so SADDLE yields index 2 though
        // attack sends nothing for it.
        AzHitboxClientHooks.onInteract(minecraft.player, golem);
        assertEquals(List.of(new AzHitboxInteractPacket(golem.getId(), 2)), connection.sent);
    }
}
