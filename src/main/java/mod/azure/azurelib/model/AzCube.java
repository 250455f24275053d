package mod.azure.azurelib.model;

import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** One baked cube of a bone: its faces, and the transform that places its vertices in model space. */
public record AzCube(Transform transform, List<Quad> quads) {

    /** The cube's own transform; {@code identity} when its vertices are already in model space. */
    public record Transform(boolean identity, Matrix4f pose) {}

    /** One face; a {@code null} entry in {@link #quads()} is a face left out. */
    public record Quad(List<Vertex> vertices) {}

    /** A vertex position in model space, in blocks. */
    public record Vertex(Vector3f position) {}
}
