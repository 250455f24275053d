// Stand-in for Minecraft's camera render state (a host renderer): where the camera is.
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.phys.Vec3;

public class CameraRenderState {

    public Vec3 pos = new Vec3(0, 0, 0);
}
