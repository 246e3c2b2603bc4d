package com.fenriro.sdk.veui.domain.effects;

/**
 * Track types
 */
public enum TrackType {

    /**
     * Listed first, so its ordinal is 0; reordering constants shifts all ordinals.
     */
    TRACK,

    /**
     * Voice track
     */
    VOICE,

    /**
     * Camera track
     */
    CAMERA_TRACK
}
