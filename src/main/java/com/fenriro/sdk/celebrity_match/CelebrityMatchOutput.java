/*
 * The result of blend: a name, the image width, height and channel count, and a list of Data
 * images.
 */
package com.fenriro.sdk.celebrity_match;

import androidx.annotation.Keep;

import com.fenriro.sdk.types.Data;

import java.util.ArrayList;

@Keep
public final class CelebrityMatchOutput {
    final int channels;
    final int height;
    final ArrayList<Data> images;
    final String name;
    final int width;

    public CelebrityMatchOutput(String name, int width, int height, int channels, ArrayList<Data> images) {
        this.name = name;
        this.width = width;
        this.height = height;
        this.channels = channels;
        this.images = images;
    }

    public int getChannels() {
        return this.channels;
    }

    public int getHeight() {
        return this.height;
    }

    /**
     * Returns the stored list itself, not a copy, so any change a caller makes is seen by every
     * holder of this output.
     */
    public ArrayList<Data> getImages() {
        return this.images;
    }

    public String getName() {
        return this.name;
    }

    public int getWidth() {
        return this.width;
    }

    @Override
    public String toString() {
        return "CelebrityMatchOutput{name=" + this.name + ",width=" + this.width + ",height=" + this.height + ",channels=" + this.channels + ",images=" + this.images + "}";
    }
}
