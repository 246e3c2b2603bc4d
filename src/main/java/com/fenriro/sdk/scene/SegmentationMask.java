package com.fenriro.sdk.scene;

import androidx.annotation.Keep;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 *  Component that renders a segmentation mask of a given type.
**/
@Keep
public interface SegmentationMask {
  /** True if this component is active. */
  boolean isActive();
  /** Sets the component as active. */
  void setActive(boolean active);

  /** Gets the mask type */
  SegmentationMaskType getMaskType();
  /** Sets a mask type */
  void setMaskType(SegmentationMaskType maskType);

  /** This class is an internal detail of the API. You should not be instantiating it. */
  @Keep
  final class CppProxy implements SegmentationMask {
    /**
     * Ensures nativeDestroy runs once even if destroy and finalize overlap.
     */
    private final AtomicBoolean destroyed = new AtomicBoolean(false);

    private final long nativeRef;

    private CppProxy(long nativeRef) {
      // Zero is refused, so a proxy never wraps an empty handle.
      if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
      this.nativeRef = nativeRef;
    }

    private native void nativeDestroy(long nativeRef);

    public void _djinni_private_destroy() {
      // Only the first caller to flip the flag releases the native mask.
      if (!destroyed.getAndSet(true))
        nativeDestroy(this.nativeRef);
    }

    @Override
    protected void finalize() throws java.lang.Throwable {
      // Releases the native mask if the owner never did; harmless after an explicit destroy.
      _djinni_private_destroy();
      super.finalize();
    }

    @Override
    public SegmentationMaskType getMaskType() {
      // Enforced only with assertions enabled.
      assert !this.destroyed.get() : "trying to use a destroyed object";
      return native_getMaskType(this.nativeRef);
    }

    private native SegmentationMaskType native_getMaskType(long nativeRef);

    @Override
    public boolean isActive() {
      assert !this.destroyed.get() : "trying to use a destroyed object";
      return native_isActive(this.nativeRef);
    }

    private native boolean native_isActive(long nativeRef);

    @Override
    public void setActive(boolean active) {
      assert !this.destroyed.get() : "trying to use a destroyed object";
      native_setActive(this.nativeRef, active);
    }

    private native void native_setActive(long nativeRef, boolean active);

    @Override
    public void setMaskType(SegmentationMaskType maskType) {
      assert !this.destroyed.get() : "trying to use a destroyed object";
      native_setMaskType(this.nativeRef, maskType);
    }

    private native void native_setMaskType(long nativeRef, SegmentationMaskType maskType);
  }
}
