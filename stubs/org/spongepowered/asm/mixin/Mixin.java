// Stand-in for the Mixin runtime's annotation (not served on Maven Central): declaration only.
package org.spongepowered.asm.mixin;

public @interface Mixin {

    /**
     * Required in this stub; in the Mixin runtime, value defaults to an empty array.
     */
    Class<?>[] value();
}
