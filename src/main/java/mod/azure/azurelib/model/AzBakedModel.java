package mod.azure.azurelib.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/** A baked model: its root bones and every bone by name. */
public final class AzBakedModel {

    /**
     * Random for each instance, so even a model with the same bones gets a new UUID and empties
     * the fit caches.
     */
    private final UUID modelUUID = UUID.randomUUID();
    private final List<AzBone> topLevelBones;
    private final Map<String, AzBone> bonesByName = new HashMap<>();

    public AzBakedModel(List<AzBone> topLevelBones) {
        this.topLevelBones = topLevelBones;
        // Indexes the whole tree once. Bones added later are not found by name.
        topLevelBones.forEach(this::index);
    }

    private void index(AzBone bone) {
        // With duplicate names, the bone indexed later in this depth-first walk wins.
        bonesByName.put(bone.getName(), bone);
        bone.getChildBones().forEach(this::index);
    }

    /** Identifies this bake; a rebaked model gets a new one. */
    public UUID getModelUUID() {
        return modelUUID;
    }

    public List<AzBone> getTopLevelBones() {
        return topLevelBones;
    }

    @Nullable
    public AzBone getBoneOrNull(String name) {
        return bonesByName.get(name);
    }
}
