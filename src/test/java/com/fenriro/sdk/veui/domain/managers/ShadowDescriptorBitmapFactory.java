package com.fenriro.sdk.veui.domain.managers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Decodes from a descriptor as a device does: the descriptor stays open and keeps its offset.
 * (Robolectric's own BitmapFactory closes it after reading.)
 */
@Implements(BitmapFactory.class)
public class ShadowDescriptorBitmapFactory extends ShadowBitmapFactory {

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
