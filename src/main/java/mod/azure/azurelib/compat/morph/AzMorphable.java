package mod.azure.azurelib.compat.morph;

/** An entity class that animates its own morph copies when no {@link AzMorphHandler} is registered. */
public interface AzMorphable {

    /** Called once per player tick, after the player was mirrored onto this morph copy. */
    void onMorphTick(AzMorphContext context);
}
