package com.fenriro.sdk.makeup_transfer;

import androidx.annotation.Keep;

import com.fenriro.sdk.types.Data;

/* Output class for holding the result of photo processing */
@Keep
public final class MakeupTransferOutput {
    /* Width of output image */
    final int width;

    /* Height of output image */
    final int height;

    /* Channel count of output image */
    final int channels;

    /* Pixel data of output image */
    final Data image;

    /**
     * Values are stored as given; no check ties width, height and channels to the size of image.
     */
    public MakeupTransferOutput(
            int width,
            int height,
            int channels,
            Data image)
    {
        this.width = width;
        this.height = height;
        this.channels = channels;
        this.image = image;
    }

    public int getChannels() {
        return channels;
    }

    public int getHeight() {
        return height;
    }

    /* Pixel data of output image */
    public Data getImage() {
        return image;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public String toString() {
        // image is printed through its own toString, and a null image prints as "null".
        return "MakeupTransferOutput{" +
                "width=" + width +
                "," + "height=" + height +
                "," + "channels=" + channels +
                "," + "image=" + image +
                "}";
    }
}
