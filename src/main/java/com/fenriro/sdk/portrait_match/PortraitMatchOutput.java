/*
 * Immutable image result returned by PortraitMatch.blend and processPortrait, carrying width,
 * height, channel count, an optional face rectangle and the pixel data. All five fields are final
 * and set only by the constructor.
 */
package com.fenriro.sdk.portrait_match;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.types.Data;
import com.fenriro.sdk.types.PixelRect;

/**
 * Describe image
 */
@Keep
public final class PortraitMatchOutput {
    /**
     * Width of image
     */
    final int width;
    /**
     * Height of image
     */
    final int height;
    /**
     * Channels in image
     */
    final int channels;
    /**
     * Rect of face
     */
    final PixelRect faceRect;
    /**
     * Image data
     */
    final Data image;

    /**
     * faceRect is the only nullable field, so callers of getFaceRect must handle null; the
     * constructor stores each argument as given.
     */
    public PortraitMatchOutput(
            int width,
            int height,
            int channels,
            @Nullable PixelRect faceRect,
            @NonNull Data image) {
        this.width = width;
        this.height = height;
        this.channels = channels;
        this.faceRect = faceRect;
        this.image = image;
    }

    public int getChannels() {
        return channels;
    }

    @Nullable
    public PixelRect getFaceRect() {
        return faceRect;
    }

    public int getHeight() {
        return height;
    }

    @NonNull
    public Data getImage() {
        return image;
    }

    public int getWidth() {
        return width;
    }

    /**
     * An absent face rectangle prints as null, because string concatenation turns a null reference
     * into the text null.
     */
    @Override
    public String toString() {
        return "PortraitMatchOutput{" +
                "width=" + width +
                "," + "height=" + height +
                "," + "channels=" + channels +
                "," + "faceRect=" + faceRect +
                "," + "image=" + image +
                "}";
    }
}
