/*
 * Wraps a native instance that places a Mesh geometry with a Material, per-instance Parameter
 * objects, a visibility flag and animation playback. The nested CppProxy keeps only a native
 * handle and a released flag. Each method asserts the proxy is live, then passes the handle and
 * arguments to a private native method of the same name. Animation times cross the boundary as
 * long nanosecond counts, and Mesh, Material and Parameter arguments are passed as Java objects.
 * Release happens once, either explicitly or from the finalizer.
 */
package com.fenriro.sdk.scene;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The class is a instance of the mesh resource
 */
@Keep
public interface MeshInstance {
    /**
     * Animation control: animationChange selects an animation by name together with an
     * AnimationMode, and the next three forward play, pause and seek requests.
     */
    public void animationChange(String value, AnimationMode mode);
    public void animationPause();
    public void animationPlay();
    /**
     * A signed 64-bit nanosecond count reaches about 9.2e18 ns, roughly 292 years, so long
     * positions and offsets cannot overflow in practical use.
     */
    public void animationSeek(long position_ns);
    public String getAnimation();
    public long getAnimationDurationNs();
    public AnimationMode getAnimationMode();
    public long getAnimationPositionNs();
    public long getAnimationTimeOffsetNs();
    public int getGeometryIndex();
    public Material getMaterial();
    public Mesh getMesh();
    public ArrayList<Parameter> getParameters();
    public boolean isAnimationPlaying();
    public boolean isVisible();
    public void addParameter(Parameter param);
    public void removeParameter(Parameter param);
    public void setAnimationTimeOffsetNs(long offset_ns);
    public void setMaterial(Material material);
    /**
     * Mesh.getGeometriesNum reports how many geometries a mesh holds. getGeometryIndex reads the
     * index back as an int from native code.
     */
    public void setMesh(Mesh mesh, int geometry_index);
    public void setVisible(boolean value);

    @Keep
    static final class CppProxy implements MeshInstance
    {
        /**
         * Non-zero native handle; it is the only link between this Java object and its native
         * instance.
         */
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // Only the first caller, from any thread, frees the native instance. Repeat calls from
            // user code or the finalizer find the flag already set.
            if (!this.destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            // Ensures that an instance never released explicitly is freed when the garbage
            // collector finalizes the proxy.
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public void addParameter(Parameter param)
        {
            // Passes the Parameter as a Java object; this side makes no duplicate check.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_addParameter(this.nativeRef, param);
        }
        private native void native_addParameter(long _nativeRef, Parameter param);

        @Override
        public void animationChange(String value, AnimationMode mode)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The animation name and mode go to native code unchecked; Java does not catch a null
            // name or mode.
            native_animationChange(this.nativeRef, value, mode);
        }
        private native void native_animationChange(long _nativeRef, String value, AnimationMode mode);

        @Override
        public void animationPause()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_animationPause(this.nativeRef);
        }
        private native void native_animationPause(long _nativeRef);

        @Override
        public void animationPlay()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_animationPlay(this.nativeRef);
        }
        private native void native_animationPlay(long _nativeRef);

        @Override
        public void animationSeek(long position_ns)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // position_ns is passed as given. Java neither clamps it to getAnimationDurationNs nor
            // rejects negative values.
            native_animationSeek(this.nativeRef, position_ns);
        }
        private native void native_animationSeek(long _nativeRef, long position_ns);

        @Override
        public String getAnimation()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getAnimation(this.nativeRef);
        }
        private native String native_getAnimation(long _nativeRef);

        @Override
        public long getAnimationDurationNs()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Duration, position and time offset are all long nanosecond values read from native
            // code on each call, not cached in Java.
            return native_getAnimationDurationNs(this.nativeRef);
        }
        private native long native_getAnimationDurationNs(long _nativeRef);

        @Override
        public AnimationMode getAnimationMode()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getAnimationMode(this.nativeRef);
        }
        private native AnimationMode native_getAnimationMode(long _nativeRef);

        @Override
        public long getAnimationPositionNs()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getAnimationPositionNs(this.nativeRef);
        }
        private native long native_getAnimationPositionNs(long _nativeRef);

        @Override
        public long getAnimationTimeOffsetNs()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getAnimationTimeOffsetNs(this.nativeRef);
        }
        private native long native_getAnimationTimeOffsetNs(long _nativeRef);

        @Override
        public int getGeometryIndex()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getGeometryIndex(this.nativeRef);
        }
        private native int native_getGeometryIndex(long _nativeRef);

        @Override
        public Material getMaterial()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Returns the Material object produced by the native call; the Java proxy keeps no
            // reference to it.
            return native_getMaterial(this.nativeRef);
        }
        private native Material native_getMaterial(long _nativeRef);

        @Override
        public Mesh getMesh()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getMesh(this.nativeRef);
        }
        private native Mesh native_getMesh(long _nativeRef);

        @Override
        public ArrayList<Parameter> getParameters()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The returned ArrayList comes straight from the native call, with no copy made in
            // Java. Changes to the instance's parameters go through addParameter and
            // removeParameter.
            return native_getParameters(this.nativeRef);
        }
        private native ArrayList<Parameter> native_getParameters(long _nativeRef);

        @Override
        public boolean isAnimationPlaying()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_isAnimationPlaying(this.nativeRef);
        }
        private native boolean native_isAnimationPlaying(long _nativeRef);

        @Override
        public boolean isVisible()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_isVisible(this.nativeRef);
        }
        private native boolean native_isVisible(long _nativeRef);

        @Override
        public void removeParameter(Parameter param)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_removeParameter(this.nativeRef, param);
        }
        private native void native_removeParameter(long _nativeRef, Parameter param);

        @Override
        public void setAnimationTimeOffsetNs(long offset_ns)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The offset is a long in nanoseconds, passed through unchanged; Java neither reads
            // nor adjusts it.
            native_setAnimationTimeOffsetNs(this.nativeRef, offset_ns);
        }
        private native void native_setAnimationTimeOffsetNs(long _nativeRef, long offset_ns);

        @Override
        public void setMaterial(Material material)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setMaterial(this.nativeRef, material);
        }
        private native void native_setMaterial(long _nativeRef, Material material);

        @Override
        public void setMesh(Mesh mesh, int geometry_index)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Mesh and geometry index travel together in a single native call, so Java never sets
            // one without the other.
            native_setMesh(this.nativeRef, mesh, geometry_index);
        }
        private native void native_setMesh(long _nativeRef, Mesh mesh, int geometry_index);

        @Override
        public void setVisible(boolean value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Visibility is held natively; isVisible asks native code again rather than reading a
            // Java field.
            native_setVisible(this.nativeRef, value);
        }
        private native void native_setVisible(long _nativeRef, boolean value);
    }
}
