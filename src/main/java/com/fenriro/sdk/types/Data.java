package com.fenriro.sdk.types;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

/**
 * Pixel data that the effect player returns; the buffer may be null.
 */
@Keep
public final class Data {
    final ByteBuffer data;

    public Data(@Nullable ByteBuffer data) {
        this.data = data;
    }

    @Nullable
    public ByteBuffer getData() {
        return data;
    }
}
