/*
 * Feeds video frames to an external Renderer player that draws mask effects. A frame arrives
 * either as a GL texture or as a YUV byte buffer. renderExternalTexture draws the texture into a
 * small framebuffer and converts it to a YUV buffer, while setFrame splits the byte buffer into
 * plane views; both store the result as FullImageDataParams. render then hands the latest stored
 * image to the player and draws into the given framebuffer. setSource loads the mask by uri, and
 * the player's surface size follows the frame's aspect, capped by the preview height given at
 * construction.
 */
package com.fenriro.sdk.effects.drawer;

import android.graphics.ImageFormat;
import android.net.Uri;
import android.opengl.GLES20;
import android.util.Log;
import android.util.Size;

import com.fenriro.sdk.core.AspectRatio;
import com.fenriro.sdk.core.OutputResolution.ResolutionPreset;
import com.fenriro.sdk.core.Renderer;
import com.fenriro.sdk.core.SizeResolver;
import com.fenriro.sdk.core.effect.UriEffect;
import com.fenriro.sdk.core.extensions.VideoResolutions;
import com.fenriro.sdk.core.gl.Framebuffer;
import com.fenriro.sdk.core.gl.GlUtils;
import com.fenriro.sdk.core.gl.blur.GlDrawer;
import com.fenriro.sdk.core.params.CameraOrientation;
import com.fenriro.sdk.core.params.ExecutionMode;
import com.fenriro.sdk.core.params.FullImageDataParams;
import com.fenriro.sdk.core.params.TextOnMaskInfo;
import com.fenriro.sdk.effects.mask.MaskDrawableEffect;
import com.fenriro.sdk.ve.media.DecodeParams;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class MaskOnVideoRenderer implements MaskRenderer {

	/**
	 * Uri and text of the last loaded mask; setSource reloads only when one of them changes.
	 */
	private Uri sourceUri;
	private TextOnMaskInfo sourceText;

	private GlDrawer renderStateHelper;
	private Renderer effectPlayer;
	private Size currentSize;
	private YuvConverter converter;

	private Framebuffer outputTarget;
	/**
	 * Image description from the latest frame; render uses it and does nothing while it is null.
	 */
	private FullImageDataParams frameParams;
	private Size targetSize;
	/**
	 * Direct buffer that receives converted frames; yPlane, uPlane and vPlane are views into it,
	 * rebuilt whenever the target size changes.
	 */
	private ByteBuffer yuvBuffer;
	private ByteBuffer yPlane;
	private ByteBuffer uPlane;
	private ByteBuffer vPlane;
	private final int maxResolution;
	private final ExecutionMode loadMode;

	/**
	 * Texture id and size last given to the player, so the player is told again only when they
	 * change.
	 */
	private int textureId = 0;
	private int textureWidth = 0;
	private int textureHeight = 0;

	private boolean externalTextureEnabled = false;

	/**
	 * Counts renderExternalTexture calls over the object's life; release does not reset it.
	 */
	private long frameCount = 0;

	private final SizeResolver sizeProvider;

	public MaskOnVideoRenderer( final Renderer effectPlayer, final SizeResolver sizeResolver, final int previewHeight, final ExecutionMode loadMode ){
		this.maxResolution = previewHeight;
		this.sizeProvider = sizeResolver;
		// The starting size is for a 0.5625 (9:16) aspect at the preview height; updateSize
		// changes it once frames arrive.
		currentSize = sizeProvider.getSizeForAspect( VideoResolutions.findResolution( maxResolution ) , new AspectRatio( .5625d ) );
		this.loadMode = loadMode;

		// Player setup failures are logged and swallowed, so construction still completes.
		try {
			//init player
			this.effectPlayer = effectPlayer;
			this.effectPlayer.setCameraConfig( this.loadMode );
			// setup

			this.effectPlayer.surfaceCreated( currentSize.getWidth(), currentSize.getHeight() );
			this.effectPlayer.setEffectSize( currentSize.getWidth(), currentSize.getHeight() );

		} catch ( Exception e ) {
			Log.e( "MaskOnVideoRenderer", "Error while creating EffectPlayer. Size = " + currentSize.toString(), e);
		}

		GlUtils.checkGlError( "Mask Renderer Create" );
	}

	/**
	 * Paths marked as loaded, used to report loading only once per path.
	 */
	private final Set<String> loadedMasks = new HashSet<>();

	private CameraOrientation getOrientation( DecodeParams frameParams ){
		// Rotation 90 or 270 maps to DEG_180; any other value maps to DEG_0.
		boolean matchingRatio = ( frameParams.getRotation() == 90 || frameParams.getRotation() == 270 );
		return matchingRatio ? CameraOrientation.DEG_180 : CameraOrientation.DEG_0;
	}

	/**
	 * Returns a view of length bytes starting at offset that shares the source's content, and
	 * rewinds the source afterwards. offset plus length must fit within the source's limit, or
	 * limit throws IllegalArgumentException.
	 */
	private ByteBuffer sliceBuffer( ByteBuffer source, int offset, int length ){
		source.position( offset );
		ByteBuffer result = source.slice();
		source.rewind();
		result.limit( length );
		return result;
	}

	private void updateSize( int width, int height ){
		if( effectPlayer == null ){
			return;
		}

		// The resolution comes from the smaller of the preview height and the frame's shorter
		// side, so a 1920x1080 frame with a preview height of 720 uses 720; the player is resized
		// only when the result differs.
		int align = Math.min( width, height );
		final AspectRatio aspect = new AspectRatio( (double)width/(double)height );
		final Size newSize = sizeProvider.getSizeForAspect( VideoResolutions.findResolution( Math.min( maxResolution, align ) ), aspect );

		if( newSize.equals( currentSize ) == false ){
			currentSize = newSize;
			effectPlayer.surfaceChanged( currentSize.getWidth() , currentSize.getHeight() );
			effectPlayer.setEffectSize( currentSize.getWidth(), currentSize.getHeight() );
		}
	}

	private void updateBuffers( int texture, int width, int height ){

		final AspectRatio aspect = new AspectRatio( (double)width/(double)height );
		boolean textureParamsChanged;
		Size newSize;

		{
			// Created on the first frame.
			if( renderStateHelper == null ){
				renderStateHelper = new GlDrawer( true );
			}
		}

		{
			// The conversion target is sized by the VGA240 preset for the frame's aspect;
			// everything below is rebuilt only when that size changes.
			newSize = sizeProvider.getSizeForAspect( ResolutionPreset.VGA240, aspect );
			if( outputTarget == null || newSize.equals( targetSize ) == false ){
				targetSize = newSize;
				if( outputTarget != null ){
					outputTarget.release();
				}
				outputTarget = Framebuffer.create( targetSize.getWidth(), targetSize.getHeight(), false );


				if( converter != null ){
					converter.release();
				}
				converter =  new YuvConverter( targetSize.getWidth(), targetSize.getHeight() );

				//allocate: Y plane, then U and V planes placed after the stride-aligned Y area
				int align = 8;
				int strideY = targetSize.getWidth();
				int planarSize = strideY * targetSize.getHeight();
				// Rounds the row stride up to a multiple of 8: 426 becomes 433 & ~7 = 432.
				strideY += ( align  - 1 );
				strideY &= ~(align -1);
				int bufferSize = strideY * targetSize.getHeight();
				// Adds half again for chroma, so 432x240 gives 103680 + 51840 = 155520 bytes.
				bufferSize += (bufferSize /2);
				yuvBuffer = ByteBuffer.allocateDirect( bufferSize );

				// For 426x240, U starts at 103680 and V at 103680 + 432 / 2 = 103896, and each view
				// is 25560 bytes.
				yPlane =  sliceBuffer( yuvBuffer, (planarSize /4) * 0, planarSize );
				uPlane =  sliceBuffer( yuvBuffer, strideY * targetSize.getHeight(), (planarSize /4) * 1  );
				// U and V both use the full stride as their row stride, so each chroma row holds U
				// in its first half and V in its second.
				vPlane =  sliceBuffer( yuvBuffer, strideY * targetSize.getHeight() + ( strideY / 2 ), (planarSize /4) * 1  );
			}

			textureParamsChanged = ( width !=  this.textureWidth ) || ( height != this.textureHeight );
			if( effectPlayer != null && ( texture != this.textureId || textureParamsChanged ) ){
				this.textureId = texture;
				this.textureWidth = width;
				this.textureHeight = height;
				effectPlayer.setExternalCameraTexture( this.textureId, this.textureWidth, this.textureHeight );
			}
		}
	}



	@Override
	public boolean renderExternalTexture( final int cameraId, DecodeParams frameParams ){
		// Makes the buffers and the texture registration match this frame before drawing.
		updateBuffers( cameraId, frameParams.getWidth(), frameParams.getHeight() );
		{
			setExternalTexture( true );
			updateSize( frameParams.getWidth(), frameParams.getHeight() );
		}
		{

			// Draws the input texture into the small target, then reads it back as YUV into
			// yuvBuffer.
			GLES20.glBindFramebuffer( GLES20.GL_FRAMEBUFFER, outputTarget.getId() );
			GLES20.glViewport( 0, 0, targetSize.getWidth() , targetSize.getHeight() );
			GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT);

			renderStateHelper.draw(false, cameraId);


			// Rewound before conversion so writing starts at 0, and again after so readers start
			// at 0.
			yuvBuffer.rewind();
			converter.convert( outputTarget.getTexture(), yuvBuffer, GlUtils.getIdentityMatrix(), GlUtils.getIdentityMatrix() );
			yuvBuffer.rewind();

			// The same 8-aligned stride used for the plane views, applied to all three planes with
			// pixel stride 1.
			int targetsWidth =  ( targetSize.getWidth() + 7 ) & ~7;
			CameraOrientation orientation = getOrientation( frameParams );
			this.frameParams =  new FullImageDataParams(
					targetSize.getWidth(),
					targetSize.getHeight(),
					yPlane,
					uPlane,
					vPlane,
					targetsWidth,
					targetsWidth,
					targetsWidth,
					1,
					1,
					1,
					orientation,
					false,
					0,
					ImageFormat.YUV_420_888 );
		}

		// GLEffectsDrawer shows the plain input while this returns false.
		boolean firstTextureRendered = false;
		++frameCount;

		// the first frame is never reported as rendered
		if (frameCount > 1) {
			firstTextureRendered = true;
		}

		return firstTextureRendered;
	}

	@Override
	public void render( int texture, int target, FloatBuffer drawCoords, float offset, float alpha ) {

		// Does nothing until a frame has been stored, or once the player is gone.
		if( effectPlayer != null  && frameParams != null ){
			effectPlayer.setImage( frameParams );
			GLES20.glBindFramebuffer( GLES20.GL_FRAMEBUFFER, target );
			// The viewport is the player's current size, which is what getSize reports.
			GLES20.glViewport( 0, 0, currentSize.getWidth(), currentSize.getHeight() );
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			// repeat while the player returns -1
			while ( true ){
				long activeEffectID = effectPlayer.draw( );
				if( activeEffectID != -1l ){
					break;
				}
			}
			GLES20.glDisable( GLES20.GL_BLEND );
		}
	}

	@Override
	public void release() {

		// Playback is stopped only if a mask was loaded.
		if( sourceUri != null && effectPlayer != null ){
			effectPlayer.playbackStop();
		}
		if( effectPlayer != null ){
			effectPlayer.surfaceDestroyed();
			effectPlayer = null;
		}

		if( renderStateHelper != null ){
			renderStateHelper.release();
		}

		if( outputTarget != null ){
			outputTarget.release();
		}
		if( converter != null ){
			converter.release();
			converter = null;
		}
		loadedMasks.clear();
		listener = null;
	}

	@Override
	public Size getSize() {
		return currentSize;
	}

	private MaskLoadListener listener = null;

	/**
	 * Only a new, non-null uri or another text of the mask triggers a load (which then gets the
	 * mask's text, if it has one), so calling this every frame with the same mask costs nothing.
	 * Synchronous mode reports loading only for paths not loaded before and marks them after
	 * loadEffect returns; there, a repeat load gives no onMaskLoaded. Asynchronous mode
	 * marks the path from the player's callback on every load. Without a player, sourceUri stays
	 * unchanged and the next call tries again.
	 */
	@Override
	public void setSource( UriEffect effect ) {
		final Uri uri = effect.getUri();
		// Only a MaskDrawableEffect carries text; any other UriEffect gives null, so switching
		// from a text mask to a plain one at the same uri still counts as a change.
		final TextOnMaskInfo text = effect instanceof MaskDrawableEffect ? ( (MaskDrawableEffect) effect ).getText() : null;
		if( uri != null && ( uri.equals( sourceUri ) == false || Objects.equals( text, sourceText ) == false ) ){
			final String effectPath = uri.toString();
			if( effectPlayer != null ){

				if( loadMode == ExecutionMode.SYNCHRONOUS ){
					if (loadedMasks.contains(effectPath) == false){
						notifyLoading( effectPath );
						effectPlayer.loadEffect( effectPath );
						markLoaded(effectPath);
					} else {
						effectPlayer.loadEffect( effectPath );
					}
				}
				else {
					if (loadedMasks.contains(effectPath) == false){
						notifyLoading( effectPath );
					}
					effectPlayer.loadEffectWithListener( effectPath, path -> markLoaded( path ) );
				}
				// Playback starts after each load call, and text, when present, is applied after
				// that.
				effectPlayer.playbackPlay();
				if( text != null ){
					effectPlayer.setFrameParams( text );
				}
				sourceUri = uri;
				sourceText = text;
			}
		}
	}

	@Override
	public void setListener( MaskLoadListener listener ) {
		this.listener = listener;
	}

	private void setExternalTexture(boolean useExternal) {
		// The flag changes only when a player exists, so a call made without one is retried next
		// time.
		if (externalTextureEnabled != useExternal) {
			if ( effectPlayer != null) {
				effectPlayer.setUseExtCamTex(useExternal);
				externalTextureEnabled = useExternal;
			}
		}
	}

	@Override
	public void setFrame( ByteBuffer yuv, DecodeParams frameParams ) {

		setExternalTexture(false );
		updateSize( frameParams.getWidth(), frameParams.getHeight() );

		// Size of the Y plane at aligned dimensions; the chroma data follows it.
		int i = frameParams.getAlignedWidth() * frameParams.getAlignedHeight();
		CameraOrientation orientation = getOrientation( frameParams );
		// Format 19 has separate U and V planes: U right after Y and V a quarter of the Y size
		// later, each with half the row stride and pixel stride 1. For an aligned 1280x736 frame,
		// U starts at 942080 and V at 1177600.
		if ( frameParams.getColorFormat() == 19 ) {

			yuv.position( i );
			ByteBuffer u = yuv.slice();
			yuv.position( ( i * 5 ) / 4 );
			ByteBuffer v = yuv.slice();
			this.frameParams = new FullImageDataParams(frameParams.getWidth(),
					frameParams.getHeight(),
					yuv.rewind(),
					u,
					v,
					frameParams.getAlignedWidth(),
					frameParams.getAlignedWidth() / 2,
					frameParams.getAlignedWidth() / 2,
					1,
					1,
					1,
					orientation,
					false,
					0,
					35 // ImageFormat.YUV_420_888
			);
		} else {

			// Other formats have one interleaved chroma plane after Y, with U at its start and V
			// one byte later, both using the full row stride and pixel stride 2.
			yuv.position( i );
			ByteBuffer u = yuv.slice();
			yuv.position( i + 1 );
			ByteBuffer v = yuv.slice();
			this.frameParams = new FullImageDataParams(frameParams.getWidth(),
					frameParams.getHeight(),
					yuv.rewind(),
					u,
					v,
					frameParams.getAlignedWidth(),
					frameParams.getAlignedWidth(),
					frameParams.getAlignedWidth(),
					1,
					2,
					2,
					orientation,
					false,
					0,
					35 // ImageFormat.YUV_420_888
			);
		}
	}

	private void markLoaded( String masksPath ){
		loadedMasks.add( masksPath );
		if( listener != null ){
			listener.onMaskLoaded( masksPath );
		}
	}

	private void notifyLoading( String path ){
		if( listener != null ){
			listener.onMaskLoading( path );
		}
	}
}
