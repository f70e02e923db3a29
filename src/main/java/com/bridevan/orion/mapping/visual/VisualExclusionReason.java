package com.bridevan.orion.mapping.visual;

/**
 * Reasons why a block is excluded from the visual palette.
 */
public enum VisualExclusionReason {

    /** Block is transparent or semi-transparent. */
    TRANSPARENT,

    /** Block emits light. */
    EMITS_LIGHT,

    /** Block is affected by gravity (sand, gravel). */
    GRAVITY_AFFECTED,

    /** Block is a liquid. */
    LIQUID,

    /** Block has an animated texture. */
    ANIMATED_TEXTURE,

    /** Block's texture noise score exceeded the threshold. */
    HIGH_NOISE,

    /** Block has no renderable item form. */
    NO_ITEM_FORM,

    /** Manually excluded by a curator. */
    CURATOR_OVERRIDE
}
