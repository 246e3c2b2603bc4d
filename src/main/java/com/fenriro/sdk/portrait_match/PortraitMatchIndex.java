/*
 * Immutable result pairing an image path with a float distance; PortraitMatch.processPhoto returns
 * an ArrayList of these. Fields are package-private and final, set once in the constructor and
 * read through getters, and toString renders them as PortraitMatchIndex{path=...,distance=...}.
 */
package com.fenriro.sdk.portrait_match;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * Describe a result from image comparison
 */
@Keep
public final class PortraitMatchIndex {
    /**
     * Image path
     */
    final String path;
    /**
     * Distance to found image
     */
    final float distance;

    public PortraitMatchIndex(
            @NonNull String path,
            float distance) {
        this.path = path;
        this.distance = distance;
    }

    public float getDistance() {
        return distance;
    }

    @NonNull
    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return "PortraitMatchIndex{" +
                "path=" + path +
                "," + "distance=" + distance +
                "}";
    }
}
