/*
 * Interface to a native celebrity-match engine. processPhoto turns image data into a list of
 * CelebrityMatchIndex values, and blend takes an index, backend data and a float point list and
 * produces an output. CppProxy forwards both calls to native methods through a long handle, and it
 * releases that handle at most once.
 */
package com.fenriro.sdk.celebrity_match;

import androidx.annotation.Keep;

import com.fenriro.sdk.types.FullImageData;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public interface CelebrityMatch {
    CelebrityMatchOutput blend(CelebrityMatchIndex index, CelebrityMatchBackendData masksIndex, ArrayList<Float> points);

    ArrayList<CelebrityMatchIndex> processPhoto(FullImageData fullImageData);

    @Keep
    public static final class CppProxy implements CelebrityMatch {
        /**
         * The first destroy sets this flag atomically, so nativeDestroy runs at most once, whether
         * it is reached by an explicit call or by finalize.
         */
        private final AtomicBoolean destroyed;
        private final long nativeRef;

        private native void nativeDestroy(long nativeRef);

        private native CelebrityMatchOutput native_blend(long nativeRef, CelebrityMatchIndex celebrityMatchIndex, CelebrityMatchBackendData celebrityMatchBackendData, ArrayList<Float> arrayList);

        private native ArrayList<CelebrityMatchIndex> native_processPhoto(long nativeRef, FullImageData fullImageData);

        public static native CelebrityMatch create(String str);

        /**
         * A zero handle is rejected with a RuntimeException, so every constructed proxy holds a
         * nonzero nativeRef.
         */
        private CppProxy(long nativeRef) {
            this.destroyed = new AtomicBoolean(false);
            if (nativeRef != 0) {
                this.nativeRef = nativeRef;
                return;
            }
            throw new RuntimeException("nativeRef is zero");
        }


        public void _djinni_private_destroy() {
            if (!this.destroyed.getAndSet(true)) {
                nativeDestroy(this.nativeRef);
            }
        }


        @Override
        public CelebrityMatchOutput blend(CelebrityMatchIndex index, CelebrityMatchBackendData masksIndex, ArrayList<Float> points) {
            // This destroyed check is an assert, so it runs only when Java assertions are enabled.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_blend(this.nativeRef, index, masksIndex, points);
        }


        @Override
        protected void finalize() throws Throwable {
            _djinni_private_destroy();
            super.finalize();
        }


        @Override
        public ArrayList<CelebrityMatchIndex> processPhoto(FullImageData fullImageData) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_processPhoto(this.nativeRef, fullImageData);
        }
    }
}
