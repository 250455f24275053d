package mod.azure.azurelib.hitbox;

/** What a hitbox is for. */
public enum AzHitboxRole {
    /** Takes hits, scaled by its damage multiplier. */
    COMBAT,
    /** Answers right clicks. */
    INTERACT,
    /** Marks a point on the model; never picked. */
    ANCHOR
}
