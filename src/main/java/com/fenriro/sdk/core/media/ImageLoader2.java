package com.fenriro.sdk.core.media;

import android.graphics.Bitmap;
import android.net.Uri;

import com.fenriro.sdk.core.media2.MediaInfo;

import kotlin.coroutines.Continuation;

public interface ImageLoader2 {

    void clear();

    /**
     * These are Kotlin suspend functions seen from Java: the MediaInfo result arrives through the
     * continuation, or is returned directly.
     */
    Object loadFromBitmap(Bitmap bitmap, Continuation<? super MediaInfo> mediaInfoContinuation);

    Object loadFromUri(Uri uri, Continuation<? super MediaInfo> mediaInfoContinuation);
}
