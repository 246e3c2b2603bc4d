package com.fenriro.sdk.core.media;

import android.net.Uri;

import kotlin.coroutines.Continuation;

public interface UriInspector {

    /**
     * A Kotlin suspend function seen from Java; the PcmData result comes back through the
     * continuation.
     */
    Object inspect(Uri uri, boolean full, Continuation<? super PcmData> continuation);

    long getSize(Uri uri);

}
