/*
 * Declares a cube map made of six face strings that can be set together, read one by one, or
 * filled from a KTX file. It also declares a proxy that forwards each call to a native object
 * through a handle. The six getters and the six setFaces arguments follow the same order: X
 * positive, X negative, Y positive, Y negative, Z positive, Z negative. The proxy asserts it has
 * not been destroyed before each call and frees its native object at most once.
 */
package com.fenriro.sdk.scene;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public interface Cubemap {
  /**
   * Takes a path to a KTX file; whether it fills the six faces is up to the native side.
   */
  void loadKtx(@NonNull String path);

  @NonNull String getXPositive();

  @NonNull String getXNegative();

  @NonNull String getYPositive();

  @NonNull String getYNegative();

  @NonNull String getZPositive();

  @NonNull String getZNegative();

  /**
   * All six faces are set in one call, with parameters in the order +X, -X, +Y, -Y, +Z, -Z;
   * swapping two arguments swaps those faces.
   */
  void setFaces(@NonNull String X_pp,
                @NonNull String X_nn,
                @NonNull String Y_pp,
                @NonNull String Y_nn,
                @NonNull String Z_pp,
                @NonNull String Z_nn);

  @Keep final class CppProxy implements Cubemap {
    private final long nativeRef;

    private final AtomicBoolean destroyed = new AtomicBoolean(false);

    /**
     * A zero handle is rejected here, so every later native call gets a non-zero value.
     */
    private CppProxy(long nativeRef) {
      if (nativeRef == 0)
        throw new RuntimeException("nativeRef is zero");
      this.nativeRef = nativeRef;
    }

    private native void nativeDestroy(long nativeRef);

    public void _djinni_private_destroy() {
      // Returns the old flag value while setting it, so two destroy calls free the native object
      // only once.
      boolean destroyed = this.destroyed.getAndSet(true);
      if (!destroyed)
        nativeDestroy(this.nativeRef);
    }

    /**
     * Frees the native object if the proxy is collected without an explicit destroy; the flag
     * keeps this from repeating an earlier release.
     */
    protected void finalize() throws java.lang.Throwable {
      _djinni_private_destroy();
      super.finalize();
    }

    /**
     * The use-after-destroy assert only runs with assertions enabled; it is not a runtime guard
     * otherwise.
     */
    @Override
    public void loadKtx(@NonNull String path) {
      assert !this.destroyed.get() : "trying to use a destroyed object";
      native_loadKtx(this.nativeRef, path);
    }

    private native void native_loadKtx(long _nativeRef, @NonNull String path);

    @NonNull
    @Override
    public String getXPositive() {
      assert !this.destroyed.get() : "trying to use a destroyed object";
      return native_getXPositive(this.nativeRef);
    }

    private native String native_getXPositive(long _nativeRef);

    @NonNull
    @Override
    public String getXNegative() {
      assert !this.destroyed.get() : "trying to use a destroyed object";
      return native_getXNegative(this.nativeRef);
    }

    private native String native_getXNegative(long _nativeRef);

    @NonNull
    @Override
    public String getYPositive() {
      assert !this.destroyed.get() : "trying to use a destroyed object";
      return native_getYPositive(this.nativeRef);
    }

    private native String native_getYPositive(long _nativeRef);

    @NonNull
    @Override
    public String getYNegative() {
      assert !this.destroyed.get() : "trying to use a destroyed object";
      return native_getYNegative(this.nativeRef);
    }

    private native String native_getYNegative(long _nativeRef);

    @NonNull
    @Override
    public String getZPositive() {
      assert !this.destroyed.get() : "trying to use a destroyed object";
      return native_getZPositive(this.nativeRef);
    }

    private native String native_getZPositive(long _nativeRef);

    @NonNull
    @Override
    public String getZNegative() {
      assert !this.destroyed.get() : "trying to use a destroyed object";
      return native_getZNegative(this.nativeRef);
    }

    private native String native_getZNegative(long _nativeRef);

    /**
     * Forwards the six strings to native code in the same positional order they were received.
     */
    @Override
    public void setFaces(@NonNull String X_pp,
                         @NonNull String X_nn,
                         @NonNull String Y_pp,
                         @NonNull String Y_nn,
                         @NonNull String Z_pp,
                         @NonNull String Z_nn) {
      assert !this.destroyed.get() : "trying to use a destroyed object";
      native_setFaces(this.nativeRef,
                      X_pp,
                      X_nn,
                      Y_pp,
                      Y_nn,
                      Z_pp,
                      Z_nn);
    }

    private native void native_setFaces(long _nativeRef,
                                         @NonNull String X_pp,
                                         @NonNull String X_nn,
                                         @NonNull String Y_pp,
                                         @NonNull String Y_nn,
                                         @NonNull String Z_pp,
                                         @NonNull String Z_nn);
  }
}
