/*
 * Defines effect management: getting the current effect, loading and unloading effects,
 * controlling the effect cache, adding and removing four kinds of listeners, and setting volume
 * and effect size. CppProxy implements every call by passing its long native handle and the
 * arguments to a matching native method. The static getEffectInfo needs no manager instance. The
 * proxy rejects a zero handle and releases the native object once, by _djinni_private_destroy or
 * at finalization. Each instance method asserts the proxy is not destroyed before forwarding.
 */
package com.fenriro.sdk.effect_player;

import androidx.annotation.Keep;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public interface EffectManager {
    public Effect current();

    public Effect load(String effect);

    public Effect loadAsync(String effect);

    public void unload(Effect effect);

    public void forceCacheReload();

    public void changeCacheQuota(int bytes, int maxCachedEffectsCount);

    public void addEffectActivatedListener(EffectActivatedListener listener);

    public void removeEffectActivatedListener(EffectActivatedListener listener);

    public void addEffectEventListener(EffectEventListener listener);

    public void removeEffectEventListener(EffectEventListener listener);

    public void addErrorListener(ErrorListener listener);

    public void removeErrorListener(ErrorListener listener);

    public void addHintListener(HintListener listener);

    public void removeHintListener(HintListener listener);

    public void setEffectVolume(float volume);

    public void setEffectSize(int width, int height);

    /**
     * Its constructor is private, so Java code outside EffectManager cannot create one with new.
     * Callers receive instances only as EffectManager values.
     */
    @Keep
    final static class CppProxy implements EffectManager
    {
        /**
         * Never changes after construction. It is the first argument of every native instance
         * call.
         */
        private final long nativeRef;

        /**
         * Flipped to true by the first destroy call and never reset.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle throws a RuntimeException, so every constructed proxy holds a nonzero
            // handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void _djinni_private_destroy()
        {
            // getAndSet lets only the first caller, explicit or via finalize, reach nativeDestroy.
            // Later calls do nothing.
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        @Override
        protected void finalize() throws Throwable
        {
            // Releases the native object if the owner never destroyed it. Otherwise it only runs
            // the superclass finalize.
            _djinni_private_destroy();
            super.finalize();
        }

        /**
         * Static and takes no handle, so effect info can be queried without a manager instance.
         */
        public static native EffectInfo getEffectInfo(String effect);

        @Override
        public Effect current()
        {
            // Like every other assertion here, this runs only with assertions enabled. Without
            // them, the handle is forwarded unchecked.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_current(this.nativeRef);
        }
        private native Effect native_current(long _nativeRef);

        @Override
        public Effect load(String effect)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // load and loadAsync take the same effect string and both return an Effect. In Java
            // they differ only in which native method they call.
            return native_load(this.nativeRef, effect);
        }
        private native Effect native_load(long _nativeRef, String effect);

        @Override
        public Effect loadAsync(String effect)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_loadAsync(this.nativeRef, effect);
        }
        private native Effect native_loadAsync(long _nativeRef, String effect);

        @Override
        public void unload(Effect effect)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The Effect is passed to native code as a Java object, not as its handle.
            native_unload(this.nativeRef, effect);
        }
        private native void native_unload(long _nativeRef, Effect effect);

        @Override
        public void forceCacheReload()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_forceCacheReload(this.nativeRef);
        }
        private native void native_forceCacheReload(long _nativeRef);

        @Override
        public void changeCacheQuota(int bytes, int maxCachedEffectsCount)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Neither limit is checked in Java, so zero or negative values reach native code as
            // given.
            native_changeCacheQuota(this.nativeRef, bytes, maxCachedEffectsCount);
        }
        private native void native_changeCacheQuota(long _nativeRef, int bytes, int maxCachedEffectsCount);

        @Override
        public void addEffectActivatedListener(EffectActivatedListener listener)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Java keeps no listener list. Each listener object goes straight to native code, so
            // duplicates and unknown listeners are handled there.
            native_addEffectActivatedListener(this.nativeRef, listener);
        }
        private native void native_addEffectActivatedListener(long _nativeRef, EffectActivatedListener listener);

        @Override
        public void removeEffectActivatedListener(EffectActivatedListener listener)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_removeEffectActivatedListener(this.nativeRef, listener);
        }
        private native void native_removeEffectActivatedListener(long _nativeRef, EffectActivatedListener listener);

        @Override
        public void addEffectEventListener(EffectEventListener listener)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_addEffectEventListener(this.nativeRef, listener);
        }
        private native void native_addEffectEventListener(long _nativeRef, EffectEventListener listener);

        @Override
        public void removeEffectEventListener(EffectEventListener listener)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_removeEffectEventListener(this.nativeRef, listener);
        }
        private native void native_removeEffectEventListener(long _nativeRef, EffectEventListener listener);

        @Override
        public void addErrorListener(ErrorListener listener)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_addErrorListener(this.nativeRef, listener);
        }
        private native void native_addErrorListener(long _nativeRef, ErrorListener listener);

        @Override
        public void removeErrorListener(ErrorListener listener)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_removeErrorListener(this.nativeRef, listener);
        }
        private native void native_removeErrorListener(long _nativeRef, ErrorListener listener);

        @Override
        public void addHintListener(HintListener listener)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_addHintListener(this.nativeRef, listener);
        }
        private native void native_addHintListener(long _nativeRef, HintListener listener);

        @Override
        public void removeHintListener(HintListener listener)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_removeHintListener(this.nativeRef, listener);
        }
        private native void native_removeHintListener(long _nativeRef, HintListener listener);

        @Override
        public void setEffectVolume(float volume)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The volume is forwarded with no range check in Java.
            native_setEffectVolume(this.nativeRef, volume);
        }
        private native void native_setEffectVolume(long _nativeRef, float volume);

        @Override
        public void setEffectSize(int width, int height)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Width and height are not validated here, so zero or negative sizes pass through.
            native_setEffectSize(this.nativeRef, width, height);
        }
        private native void native_setEffectSize(long _nativeRef, int width, int height);

        /**
         * Called only from _djinni_private_destroy, which guards it with the destroyed flag.
         */
        private native void nativeDestroy(long nativeRef);
    }
}
