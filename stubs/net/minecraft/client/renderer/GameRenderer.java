// Stand-in for Minecraft's game renderer (a host renderer): the settings the debug pass reads.
package net.minecraft.client.renderer;

public class GameRenderer {

    public boolean improvedTransparency;
    private final GameRenderState gameRenderState = new GameRenderState();

    public GameRenderState gameRenderState() {
        return gameRenderState;
    }

    public boolean useImprovedTransparency() {
        return improvedTransparency;
    }

    public static class GameRenderState {
        public final WindowRenderState windowRenderState = new WindowRenderState();
    }

    public static class WindowRenderState {
        public float appropriateLineWidth = 1.0F;
    }
}
