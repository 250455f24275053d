package mod.azure.azurelib.example;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import dev.tocraft.walkers.api.model.EntityUpdaters;
import loader.LoaderServices;

import mod.azure.azurelib.compat.morph.AzMorphCompat;
import mod.azure.azurelib.compat.morph.WalkersMorphBridge;
import mod.azure.azurelib.core.molang.MolangScope;
import mod.azure.azurelib.hitbox.AzHitbox;
import mod.azure.azurelib.hitbox.AzHitboxHolder;
import mod.azure.azurelib.hitbox.AzHitboxRole;
import mod.azure.azurelib.hitbox.client.AzHitboxClientHooks;
import mod.azure.azurelib.hitbox.client.AzHitboxDebugBox;
import mod.azure.azurelib.model.AzBakedModel;
import mod.azure.azurelib.model.AzBone;
import mod.azure.azurelib.model.AzCube;
import mod.azure.azurelib.network.packet.AzHitboxReportPacket;
import mod.azure.azurelib.render.entity.AzEntityRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * The start: does the part of Minecraft, the mod loader and Walkers with the stand-ins in {@code stubs/},
 * for a golem whose hitboxes ride its model's bones, and prints what came out.
 */
public final class AzureLibExample {

    /**
     * The golem's type. The renderer map, the morph handlers and Walkers' updaters are all keyed
     * by it.
     */
    public static final EntityType<Golem> GOLEM = new EntityType<>("example", "golem");

    /** The golem's hitboxes: head, body, a saddle to right click and an anchor at the body's pivot. */
    public static final List<AzHitbox> GOLEM_HITBOXES = List.of(
        new AzHitbox("head", "head", AzHitboxRole.COMBAT, 2.0F, 0, 0, 0, 0, 0, 0, 0, false),
        new AzHitbox("body", "body", AzHitboxRole.COMBAT, 1.0F, 0, 0, 0, 0, 0, 0, 1, false),
        new AzHitbox("saddle", "body", AzHitboxRole.INTERACT, 1.0F, 10, 2, 10, 2, 5, 0, 0, false),
        new AzHitbox("root", "body", AzHitboxRole.ANCHOR, 1.0F, 2, 2, 2, 0, 0, 0, 0, true)
    );

    private AzureLibExample() {
    }

    /** An entity of the example mod, with hitboxes. */
    public static class Golem extends LivingEntity implements AzHitboxHolder {

        public Golem(Level level) {
            super(GOLEM, level);
        }

        @Override
        public List<AzHitbox> getHitboxes() {
            return GOLEM_HITBOXES;
        }
    }

    /** The golem's model: a body bone pivoting at its bottom, with a head bone on it. */
    public static AzBakedModel golemModel() {
        // Pivot at 6 pixels with a cube from 6 to 18, so in blocks the body spans 0.375 to 1.125
        // above its feet.
        var body = new AzBone(null, "body", 0, 6, 0, List.of(cube(-4, 6, -3, 4, 18, 3)));
        // Built after its parent, since the constructor adds it to the body's children. Its cube
        // spans 18 to 24 pixels, which is 1.125 to 1.5 blocks.
        new AzBone(body, "head", 0, 18, 0, List.of(cube(-3, 18, -3, 3, 24, 3)));
        return new AzBakedModel(List.of(body));
    }

    /** A cube between two corners given in pixels, with its six faces. */
    private static AzCube cube(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        var corners = new ArrayList<AzCube.Vertex>();
        for (int i = 0; i < 8; i++) {
            // Bits 1, 2 and 4 of i choose the max corner on x, y and z. The division by 16 turns
            // pixels into blocks.
            corners.add(new AzCube.Vertex(new Vector3f((i & 1) == 0 ? minX : maxX, (i & 2) == 0 ? minY : maxY, (i & 4) == 0 ? minZ : maxZ).div(16)));
        }
        var quads = new ArrayList<AzCube.Quad>();
        // Each face lists four corners in an order that walks around the face. Face {0, 1, 3, 2}
        // is the min z face.
        for (int[] face : new int[][]{{0, 1, 3, 2}, {4, 5, 7, 6}, {0, 1, 5, 4}, {2, 3, 7, 6}, {0, 2, 6, 4}, {1, 3, 7, 5}}) {
            quads.add(new AzCube.Quad(List.of(corners.get(face[0]), corners.get(face[1]), corners.get(face[2]), corners.get(face[3]))));
        }
        // The transform is identity because the vertices are already placed in model space.
        return new AzCube(new AzCube.Transform(true, new Matrix4f()), quads);
    }

    /**
     * Sets up the stand-in client as Minecraft and the loader would: Walkers loaded, a level with the
     * player at the origin, a connection, the golem's renderer, and a golem two blocks ahead, returned.
     */
    public static Golem setUp() {
        // Walkers counts as loaded, so the morph bridge does its work.
        LoaderServices.MODS.add("walkers");
        var minecraft = Minecraft.getInstance();
        minecraft.level = new Level();
        minecraft.player = new Player(minecraft.level);
        minecraft.connection = new ClientPacketListener();
        // The renderer is registered before any tick. The bridge only hooks types once renderers
        // exist.
        minecraft.getEntityRenderDispatcher().renderers.put(GOLEM, new AzEntityRenderer<Golem>(golemModel()));
        var golem = new Golem(minecraft.level);
        golem.setPosRaw(0, 0, 2);
        // zo matches z, so the first frame interpolates from where the golem stands rather than
        // from 0.
        golem.zo = 2;
        minecraft.level.entities.add(golem);
        return golem;
    }

    /** Turns {@code player} to look at {@code target}. */
    public static void aim(Player player, Vec3 target) {
        var look = target.subtract(player.getEyePosition());
        // In Minecraft, yaw 0 faces +z and grows toward -x. A target straight ahead on +z gives a
        // yaw of 0.
        player.yRot = (float) Math.toDegrees(Math.atan2(-look.x, look.z));
        // Pitch is negative when looking up and positive when looking down.
        player.xRot = (float) Math.toDegrees(-Math.atan2(look.y, Math.hypot(look.x, look.z)));
    }

    public static void main(String[] args) {
        var golem = setUp();
        var minecraft = Minecraft.getInstance();
        var player = minecraft.player;
        var level = minecraft.level;
        // A second golem behind the player: never drawn, so posed off-screen for its reports.
        var unseen = new Golem(level);
        unseen.setPosRaw(0, 0, -10);
        level.entities.add(unseen);
        // The example mod's morph handler: the golem's walk cycle follows the player's movement.
        AzMorphCompat.register(GOLEM, (shape, context) -> MolangScope.GLOBAL.set("v.walking", context.isMovingHorizontally() ? 1 : 0));
        // The morph copy that Walkers' updater mirrors the player onto, once per tick.
        var morphShape = new Golem(level);

        for (int tick = 0; tick <= 10; tick++) {
            level.gameTime = tick;
            player.tickCount = tick;
            // Taken before the move, so xo holds the last tick's x.
            player.xo = player.getX();
            // z stays 0 through tick 4, then grows 0.1 per tick, reaching 0.5 at tick 10.
            player.setPosRaw(0, 0, tick < 5 ? 0 : 0.1 * (tick - 5));
            // The bridge installs its updaters here, so getUpdater below finds one for GOLEM.
            WalkersMorphBridge.clientTick();
            AzHitboxClientHooks.tickOffscreen();
            EntityUpdaters.getUpdater(GOLEM).update(player, morphShape);
            minecraft.getEntityRenderDispatcher().render(golem, 1.0F);
        }

        // 1.3125 is 21/16 blocks, halfway up the head cube, which spans 18 to 24 pixels.
        aim(player, new Vec3(0, 1.3125, 2));
        AzHitboxClientHooks.onAttack(player, golem);
        // 17/16 blocks up at z 1.75, in front of the body cube's near face at z 1.8125. Only a box
        // wider than the body reaches this point.
        aim(player, new Vec3(0, 1.0625, 1.75));
        AzHitboxClientHooks.onInteract(player, golem);
        for (var payload : minecraft.getConnection().sent) {
            System.out.println("sent " + (payload instanceof AzHitboxReportPacket report
                ? "AzHitboxReportPacket[entityId=" + report.entityId() + ", tick=" + report.tick() + "]" : payload));
        }

        var context = AzMorphCompat.contextOf(morphShape);
        System.out.printf("morph copy: %d ticks, moving %s, at z %.1f%n", context.morphTicks(), context.isMovingHorizontally(), morphShape.getZ());

        var boxes = new ArrayList<AzHitboxDebugBox>();
        // Uses the same partial tick as the render calls above.
        AzHitboxClientHooks.collectDebugBoxes(golem, 1.0F, boxes);
        AzHitboxClientHooks.submitDebugBoxes(boxes, new CameraRenderState(), (poseStack, shape, renderType, color, lineWidth, depthTest) ->
            System.out.printf(Locale.ROOT, "outline %s color %08x at %s%n", shape, color, poseStack.last().getTranslation(new Vector3f())));

        // Written as v.speed and read as variable.speed. MolangParser.normalizeName maps the first
        // to the second.
        MolangScope.GLOBAL.set("v.speed", 0.5);
        System.out.println("molang: variable.speed = " + MolangScope.GLOBAL.get("variable.speed") + ", all " + MolangScope.GLOBAL.snapshot());
    }
}
