/*
 * Immutable pair of image Data and a JSON string that blend receives as backend data; toString
 * prints both fields.
 */
package com.fenriro.sdk.celebrity_match;

import androidx.annotation.Keep;

import com.fenriro.sdk.types.Data;

@Keep
public final class CelebrityMatchBackendData {
    final Data image;
    final String json;

    public CelebrityMatchBackendData(Data image, String json) {
        this.image = image;
        this.json = json;
    }

    public Data getImage() {
        return this.image;
    }

    public String getJson() {
        return this.json;
    }

    @Override
    public String toString() {
        return "CelebrityMatchBackendData{image=" + this.image + ",json=" + this.json + "}";
    }
}
