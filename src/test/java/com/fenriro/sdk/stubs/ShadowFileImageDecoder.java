package com.fenriro.sdk.stubs;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;

/**
 * Stands in for the device's image decoder for a picture opened from a file descriptor (a file or
 * content uri, as ImageView.setImageURI opens it): Robolectric's ShadowImageDecoder reads none
 * (from SDK 31 on the decoder came back null). The picture is read from the descriptor as a
 * stream, which that shadow decodes.
 */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false, minSdk = 31)
public class ShadowFileImageDecoder extends ShadowImageDecoder {

    @Implementation
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) {
        return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[4096], src);
    }
}
