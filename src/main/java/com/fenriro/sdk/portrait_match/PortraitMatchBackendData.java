/*
 * Holds an image payload and its associated JSON string as an immutable pair, which
 * PortraitMatch.blend takes as input. Both fields are final and set only in the constructor, and
 * toString concatenates them, including the whole json text.
 */
package com.fenriro.sdk.portrait_match;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.fenriro.sdk.types.Data;

/**
 * Describe image
 */
@Keep
public final class PortraitMatchBackendData {

    final Data image;
    /**
     * Associated json
     */
    final String json;

    public PortraitMatchBackendData(
            @NonNull Data image,
            @NonNull String json) {
        this.image = image;
        this.json = json;
    }

    @NonNull
    public Data getImage() {
        return image;
    }

    @NonNull
    public String getJson() {
        return json;
    }

    @Override
    public String toString() {
        return "PortraitMatchBackendData{" +
                "image=" + image +
                "," + "json=" + json +
                "}";
    }
}
