package com.fenriro.sdk.stubs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowNativeBitmapFactory;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Stands in for the device's bitmap decode from a file descriptor, as the image-to-video job
 * (StoriesMaker) uses it: the descriptor stays open and keeps its offset. (Robolectric's own legacy
 * BitmapFactory closes it after reading.) Under NATIVE graphics Robolectric's native BitmapFactory
 * is picked. Registered in robolectric.properties.
 */
@Implements(value = BitmapFactory.class, shadowPicker = ShadowDescriptorBitmapFactory.Picker.class)
public class ShadowDescriptorBitmapFactory extends ShadowBitmapFactory {

    public static final class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(ShadowDescriptorBitmapFactory.class, ShadowNativeBitmapFactory.class);
        }
    }

    @Implementation
    protected static Bitmap decodeFileDescriptor(FileDescriptor fd, Rect outPadding, BitmapFactory.Options opts) {
        try {
            FileChannel channel = new FileInputStream(fd).getChannel();
            long start = channel.position();
            byte[] bytes = new FileInputStream(fd).readAllBytes();
            channel.position(start);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
        } catch (IOException e) {
            return null;
        }
    }
}
