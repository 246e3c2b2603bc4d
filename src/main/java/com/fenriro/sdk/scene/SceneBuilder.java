/*
 * Exposes a native scene builder to Java. The static create call returns a CppProxy that wraps a
 * native handle, and each append method forwards to its native counterpart and hands back a
 * SceneBuilder so calls can be chained. getResult then returns the composed Scene. Every proxy
 * method passes the stored nativeRef as the first argument of its native call. All methods share
 * the destroyed flag, and the native object is released once, through _djinni_private_destroy or
 * when the garbage collector finalizes the proxy.
 */
package com.fenriro.sdk.scene;

import androidx.annotation.Keep;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 *  SceneBuilder is a helper class to create a Scene by chaining append calls
 *  and taking the result with {@link SceneBuilder#getResult()}.
 */
@Keep
public interface SceneBuilder {
  /** Appends a Beauty scene. */
  SceneBuilder appendBeautyScene(int hue);

  /** Appends a demo Incredibles scene. */
  SceneBuilder appendIncrediblesScene(String path);

  /** Appends a demo Transylvania scene. */
  SceneBuilder appendTransylvaniaScene(String path);

  /** Appends a demo Spider debug scene. */
  SceneBuilder appendSpiderDebugScene(String path, int faceIndex);

  /** Appends a demo Trolls scene. */
  SceneBuilder appendTrollsScene(String path);

  /** Appends a demo Anime Style scene. */
  SceneBuilder appendAnimeStyleScene(String path);

  /** Appends a default scene. */
  SceneBuilder appendDefaultScene();

  /** Appends a face tracker debug scene. */
  SceneBuilder appendFaceTrackerDebugScene(int faceIndex, Vec3 scale);

  /**
   * Get resulting {@link Scene}.
   * */
  Scene getResult();

  /** This class is an internal detail of the API. You should not be instantiating it. */
  @Keep
  final class CppProxy implements SceneBuilder
  {
    /**
     * Set once by _djinni_private_destroy; being atomic, an explicit destroy racing with finalize
     * still lets only one caller through to nativeDestroy.
     */
    private final AtomicBoolean destroyed = new AtomicBoolean(false);

    /**
     * Opaque handle to the native builder; the constructor rejects zero, so every native call
     * receives a nonzero value.
     */
    private final long nativeRef;

    private CppProxy(long nativeRef)
    {
      if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
      this.nativeRef = nativeRef;
    }

    /**
     * Static factory implemented natively; callers chain append calls on the returned builder and
     * finish with getResult.
     */
    public static native SceneBuilder create(String path);

    private native void nativeDestroy(long nativeRef);
    public void _djinni_private_destroy()
    {
      // getAndSet returns the old value, so the first call sees false and frees the native object,
      // while every later call, including the one from finalize after an explicit destroy, sees
      // true and does nothing.
      if (!destroyed.getAndSet(true))
        nativeDestroy(this.nativeRef);
    }
    @Override
    protected void finalize() throws java.lang.Throwable
    {
      _djinni_private_destroy();
      super.finalize();
    }

    @Override
    public SceneBuilder appendAnimeStyleScene(String path)
    {
      // Checked only when the JVM runs with assertions enabled; without them a call after destroy
      // goes straight to the native method.
      assert !this.destroyed.get() : "trying to use a destroyed object";
      // The returned builder comes from native code, which allows chains such as
      // create(p).appendDefaultScene().appendAnimeStyleScene(q).getResult().
      return native_appendAnimeStyleScene(this.nativeRef, path);
    }
    private native SceneBuilder native_appendAnimeStyleScene(long nativeRef, String path);

    @Override
    public SceneBuilder appendBeautyScene(int hue)
    {
      assert !this.destroyed.get() : "trying to use a destroyed object";
      return native_appendBeautyScene(this.nativeRef, hue);
    }
    private native SceneBuilder native_appendBeautyScene(long nativeRef, int hue);

    @Override
    public SceneBuilder appendDefaultScene()
    {
      assert !this.destroyed.get() : "trying to use a destroyed object";
      return native_appendDefaultScene(this.nativeRef);
    }
    private native SceneBuilder native_appendDefaultScene(long nativeRef);

    @Override
    public SceneBuilder appendFaceTrackerDebugScene(int faceIndex, Vec3 scale)
    {
      assert !this.destroyed.get() : "trying to use a destroyed object";
      return native_appendFaceTrackerDebugScene(this.nativeRef, faceIndex, scale);
    }
    private native SceneBuilder native_appendFaceTrackerDebugScene(long nativeRef, int faceIndex, Vec3 scale);

    @Override
    public SceneBuilder appendIncrediblesScene(String path)
    {
      assert !this.destroyed.get() : "trying to use a destroyed object";
      return native_appendIncrediblesScene(this.nativeRef, path);
    }
    private native SceneBuilder native_appendIncrediblesScene(long nativeRef, String path);

    @Override
    public SceneBuilder appendSpiderDebugScene(String path, int faceIndex)
    {
      assert !this.destroyed.get() : "trying to use a destroyed object";
      return native_appendSpiderDebugScene(this.nativeRef, path, faceIndex);
    }
    private native SceneBuilder native_appendSpiderDebugScene(long nativeRef, String path, int faceIndex);

    @Override
    public SceneBuilder appendTransylvaniaScene(String path)
    {
      assert !this.destroyed.get() : "trying to use a destroyed object";
      return native_appendTransylvaniaScene(this.nativeRef, path);
    }
    private native SceneBuilder native_appendTransylvaniaScene(long nativeRef, String path);

    @Override
    public SceneBuilder appendTrollsScene(String path)
    {
      assert !this.destroyed.get() : "trying to use a destroyed object";
      return native_appendTrollsScene(this.nativeRef, path);
    }
    private native SceneBuilder native_appendTrollsScene(long nativeRef, String path);

    @Override
    public Scene getResult()
    {
      assert !this.destroyed.get() : "trying to use a destroyed object";
      // Per the interface contract this is the last call of a chain.
      return native_getResult(this.nativeRef);
    }
    private native Scene native_getResult(long nativeRef);
  }
}
