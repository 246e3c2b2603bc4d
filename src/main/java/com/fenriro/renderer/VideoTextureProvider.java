/*
 * Keeps a static SparseArray that maps GL texture ids to SurfaceTexture/Surface pairs, and hands
 * each Surface back to the caller as a frame target. onFrameAvailable only raises a per-holder
 * flag under the holder's lock. update or updateAll later call updateTexImage under the same lock,
 * so frames are latched on whichever thread calls those methods, and that thread must hold the GL
 * context.
 */
package com.fenriro.renderer;

import android.graphics.SurfaceTexture;
import android.util.SparseArray;
import android.view.Surface;

import androidx.annotation.Keep;

@Keep
public class VideoTextureProvider
{

	private static class TextureHolder implements SurfaceTexture.OnFrameAvailableListener
	{
		SurfaceTexture surfaceTexture;

		Surface surface;
		/**
		 * Set by the first latched frame and never cleared here, so it records whether this
		 * texture has shown any frame yet.
		 */
		boolean updated = false;

		boolean newFrame = false;

		/**
		 * Latches at most one pending frame per call and does nothing when no frame arrived since
		 * the last latch, so it can run on every draw.
		 */
		public void updateTexture() {
			synchronized (this){
				if(newFrame) {
					surfaceTexture.updateTexImage();
					newFrame = false;
					updated = true;
				}
			}
		}

		@Override
		public void onFrameAvailable(SurfaceTexture surfaceTexture) {
			synchronized (this){
				newFrame = true;
			}
		}
	}

	private static SparseArray<TextureHolder> currentTextures = new SparseArray<>();

	/**
	 * True only when every registered texture has latched at least one frame; with nothing
	 * registered the loop never runs and the result is true.
	 */
	public static boolean checkValidAll()
	{
		boolean res = true;
		for (int i = 0, arraySize = currentTextures.size(); i < arraySize; i++) {
			res &= currentTextures.valueAt(i).updated;
		}
		return res;
	}

	/**
	 * The id serves both as the SurfaceTexture's GL texture and as the registry key; registering
	 * an id already present replaces its holder in the map.
	 */
	public static Surface createSurfaceTexture(int texture) {

		TextureHolder holder = new TextureHolder();
		holder.surfaceTexture = new SurfaceTexture(texture);
		holder.surface = new Surface(holder.surfaceTexture);
		holder.surfaceTexture.setOnFrameAvailableListener(holder);

		currentTextures.append(texture, holder);
		return holder.surface;
	}

	public static void removeSurfaceTexture(int texture) {

		TextureHolder textureHolder = currentTextures.get(texture);
		if(textureHolder != null) {
			textureHolder.surface.release();
			textureHolder.surfaceTexture.release();
			currentTextures.remove(texture);
		}
	}

	public static void update(int texture) {
		TextureHolder textureHolder = currentTextures.get(texture);
		if(textureHolder != null) {
			textureHolder.updateTexture();
		}
	}


	public static void updateAll()
	{
		for (int i = 0, arraySize = currentTextures.size(); i < arraySize; i++) {
			currentTextures.valueAt(i).updateTexture();
		}
	}
}
