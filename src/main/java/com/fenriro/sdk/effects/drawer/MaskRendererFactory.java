/*
 * Makes mask renderers for a frame size and load mode, and reports whether they are supported.
 */
package com.fenriro.sdk.effects.drawer;

import com.fenriro.sdk.core.params.ExecutionMode;

public interface MaskRendererFactory {

	MaskRenderer createRenderer( int width, int height, ExecutionMode originMode );

	boolean isSupported();
}
