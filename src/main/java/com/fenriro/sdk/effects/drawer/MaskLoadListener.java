/*
 * Callbacks for when a mask path starts loading and when it finishes.
 */
package com.fenriro.sdk.effects.drawer;

public interface MaskLoadListener {

	void onMaskLoaded( String imagePath );

	void onMaskLoading( String imagePath );
}
