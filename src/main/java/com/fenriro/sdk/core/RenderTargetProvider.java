/*
 * Hands out a default Renderer or one for a given size, and reports whether it is ready.
 */
package com.fenriro.sdk.core;

import android.util.Size;

public interface RenderTargetProvider {
    Renderer getDefaultRenderer();
    Renderer getRendererForSize(Size aspectRatio);
    boolean isReady();
}
