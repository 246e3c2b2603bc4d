/*
 * Renders one video frame through a list of timed GL effects. Each draw entry point first puts the
 * frame into render target 0, going through the mask renderer when a type 4 effect is active.
 * drawInternal then runs the active chain effects through render targets 1..n, draws overlay
 * effects on top with blending, and draws the result into the caller's framebuffer. setEffects
 * turns VisualEffects into TimedGlEffects, sharing one EffectRenderer per cache key, and frees
 * renderers the new list no longer uses. Every method issues GLES20 calls, so each needs a current
 * GL context.
 */
package com.fenriro.sdk.effects.drawer;

import android.opengl.GLES20;
import android.util.Log;
import android.util.Size;

import com.fenriro.sdk.core.effect.Effect3;
import com.fenriro.sdk.core.effect.EffectRenderer;
import com.fenriro.sdk.core.effect.UriEffect;
import com.fenriro.sdk.core.gl.Framebuffer;
import com.fenriro.sdk.core.gl.GlUtils;
import com.fenriro.sdk.core.gl.Viewport;
import com.fenriro.sdk.core.gl.blur.GlDrawer;
import com.fenriro.sdk.core.gl.blur.QuadRenderer;
import com.fenriro.sdk.core.media2.Releasable;
import com.fenriro.sdk.core.params.ExecutionMode;
import com.fenriro.sdk.editor.info.TimeBundle;
import com.fenriro.sdk.effect.render.FrameRenderer;
import com.fenriro.sdk.effect.render.TimedGlEffect;
import com.fenriro.sdk.effects.timeline.TimeSpan;
import com.fenriro.sdk.effects.timeline.TimedEffect;
import com.fenriro.sdk.effects.timeline.VisualEffect;
import com.fenriro.sdk.ve.media.DecodeParams;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class GLEffectsDrawer implements Releasable {

	private final WindowValidator windowValidator;

	/**
	 * Maps a window and a time in milliseconds to one comparable time; computeTimeOffset subtracts
	 * two such results.
	 */
	public interface WindowValidator {
		int validateWindow( int window, int timeMs );
	}

	/**
	 * Effects from the last setEffects call, in list order; where only one effect of a type is
	 * used, later entries win.
	 */
	private final List<TimedGlEffect> effects;

	/**
	 * Renderers keyed by the drawable's cache key, so effects with the same key share one
	 * renderer; the mask renderer sits under a fixed key and may be null.
	 */
	private final Map<String , EffectRenderer > effectRenderers = new HashMap<>();
	private final int width;
	private final int height;
	/**
	 * Index 0 holds the prepared input frame, and chain step i writes to index i + 1; targets are
	 * added on demand and kept until release.
	 */
	private final List<Framebuffer> renderTargets = new ArrayList<>();

	/**
	 * Framebuffers for mask output and raw buffer uploads, one per distinct size.
	 */
	private final Map<Size, Framebuffer> sizedTargets;
	private final GlDrawer glStateHelper;
	private final FrameRenderer primaryDrawer;
	private final FrameRenderer secondaryDrawer;
	private final QuadRenderer quadRenderer;
	private final MaskRenderer maskRenderer;
	/**
	 * Reused on every frame; drawInternal clears both first.
	 */
	private final List<TimedGlEffect> matchedEffects = new ArrayList<>(  );
	private final List<TimedGlEffect> chainEffects = new ArrayList<>(  );

	private boolean previewMode;
	private RendererErrorListener errorListener;

	/**
	 * Returns milliseconds since the effect's start and is never negative: a start of 1500 and a
	 * current time of 4000 give 2500, which callers turn into 2.5 seconds, while a current time
	 * before the start gives 0.
	 */
	private int computeTimeOffset( TimeSpan drawing, TimeBundle current ){
		int from =  windowValidator.validateWindow( drawing.getStartWindow(), drawing.getStartTime() );
		int to =  windowValidator.validateWindow( current.getWindow(), current.getTime() );
		return Math.max( to - from, 0 );
	}

	private Framebuffer getRenderTarget( int index ){
		// Grows the list up to the requested index, so a chain of any length has a target.
		while( renderTargets.size() <= index ){
			renderTargets.add( Framebuffer.create( width, height ) );
		}
		return renderTargets.get( index );
	}

	private Framebuffer getSizedTarget( Size size ){
		if( !sizedTargets.containsKey( size )){
			sizedTargets.put( size, Framebuffer.create( size ) );
		}
		return sizedTargets.get( size );
	}

	/**
	 * The mask renderer is made for the same frame size as the drawer.
	 */
	public static GLEffectsDrawer create( MaskRendererFactory renderFactory, ExecutionMode effectLoaderMode, WindowValidator windowValidator, List<VisualEffect> effects, int width, int height, boolean previewMode ){
		return new GLEffectsDrawer( windowValidator, effects, width, height, renderFactory.createRenderer( width, height, effectLoaderMode ), previewMode );
	}

	public static GLEffectsDrawer create( List<VisualEffect> effects, int width, int height ){
		// Builds a drawer with no mask renderer and the default validator, which accepts only
		// window 0.
		return new GLEffectsDrawer( DefaultWindowValidator.INSTANCE, effects, width, height, null, false );
	}

	private GLEffectsDrawer(
			WindowValidator windowValidator,
			List<VisualEffect> effects,
			int width,
			int height,
			MaskRenderer maskRenderer,
			boolean previewMode
	) {
		this.windowValidator = windowValidator;
		this.effects = new ArrayList<>(  );
		this.width = width;
		this.height = height;
		// Target 0 must exist before any draw call reads it.
		renderTargets.add( Framebuffer.create( width, height ) );
		sizedTargets = new HashMap<>(  );
		glStateHelper = new GlDrawer( false );
		primaryDrawer = new FrameRenderer( true, this.width, this.height);
		secondaryDrawer = new FrameRenderer( false, this.width, this.height);
		quadRenderer = new QuadRenderer();
		this.maskRenderer = maskRenderer;
		// A fixed key means releaseUnusedRenderers never drops it, and release frees it.
		effectRenderers.put( "MASK_SHADER_KEY", this.maskRenderer );
		this.previewMode = previewMode;
		if( effects != null ){
			try{
				// No error listener can be set yet, so a renderer failure rethrows; release first
				// frees the framebuffers and drawers already made.
				setEffects( effects );
			}
			catch ( RuntimeException error ){
				release();
				throw error;
			}
		}
	}

	private void drawInternal( float timeSec, TimeBundle timeBundle, Viewport viewport, Framebuffer renderingSource, int renderingTarget, boolean enableAlpha ){

		matchedEffects.clear();
		chainEffects.clear();

		// Keeps every effect active at this time, in list order.
		for ( int i = 0; i < effects.size(); i++ ){
			final TimedGlEffect effect = effects.get( i );
			if( effect.isWithin( timeBundle ) ){
				matchedEffects.add( effect );
			}
		}

		//render shader chain

		final Framebuffer chainRenderOutput;

		if( matchedEffects.size() > 0 ){

			// Walking backwards while inserting at the front keeps list order but lets the last
			// active type 1 and the last active type 0 win; every active type 6 and 8 is kept. For
			// matched [A:1, B:0, C:1, D:6] the chain is B, C, D.
			boolean addedShader = false;
			boolean addedColor = false;

			//всегда один шейдер и одна цветовая коррекция
			for( int i = matchedEffects.size() - 1; i >= 0; i-- ){
				TimedGlEffect effect = matchedEffects.get( i );
				if( effect.getType() == 1 && !addedShader ){
					chainEffects.add( 0, effect );
					addedShader = true; 
				}
				if( effect.getType() == 0 && !addedColor ){
					chainEffects.add( 0, effect );
					addedColor = true; 
				}

				if( effect.getType() == 6 ){
					chainEffects.add( 0, effect );
				}
				if( effect.getType() == 8 ){
					chainEffects.add( 0, effect );
				}
			}

			Framebuffer source = renderingSource;
			// Each step reads the previous step's texture and writes to its own target, so no step
			// reads and writes the same framebuffer; the first step reads the input frame.
			for( int i =0; i < chainEffects.size(); i++ ){

				final TimedGlEffect effect = chainEffects.get( i );
				final Framebuffer chainRenderTarget = getRenderTarget( i + 1 );
				GLES20.glBindFramebuffer( GLES20.GL_FRAMEBUFFER, chainRenderTarget.getId() );
				GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT );

				// Time since this effect's own start, passed in seconds.
				final int offset = computeTimeOffset( effect, timeBundle );
				effect.renderFrame( source.getTexture(), chainRenderTarget.getId(), (float) ( offset )/1000.f, timeSec );
				source = chainRenderTarget;
			}

			chainRenderOutput = source;

			GLES20.glEnable( GLES20.GL_BLEND );
			// Overlays draw after the chain with blending on: type 5 always, types 2 and 7 only in
			// preview mode. They get texture 0, target 0 and a zero offset.
			for ( int i = 0; i < matchedEffects.size(); i++ ){

				final TimedGlEffect effect = matchedEffects.get( i );


				if ( ( previewMode && ( effect.getType() == 2 || effect.getType() == 7 ) ) ||
					( effect.getType() == 5 ) ){
					effect.renderFrame( 0, 0, 0.f, timeSec );
				}
			}
			GLES20.glDisable( GLES20.GL_BLEND );
		}
		else {
			// With no active effect, the input frame goes straight to the output.
			chainRenderOutput = renderingSource;
		}

		// Final pass: bind the caller's framebuffer and viewport, clear, then draw the chain
		// output with or without alpha.
		GLES20.glBindFramebuffer( GLES20.GL_FRAMEBUFFER, renderingTarget );
		viewport.apply();
		GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT );
		GlUtils.logGlError( "DRAW INTERNAL CLEAR" );
		final int oesTexture = chainRenderOutput.getTexture();
		glStateHelper.draw( enableAlpha, oesTexture );
	}

	/**
	 * Frees renderers whose cache key no new effect uses. Keys are collected first and removed
	 * after the loop, because removing while iterating the entry set would throw
	 * ConcurrentModificationException.
	 */
	private void releaseUnusedRenderers( List<VisualEffect> newEffects ){

		final Set<String> usedEffects = new HashSet<>( );

		for( VisualEffect effect: newEffects ){
			usedEffects.add( effect.getDrawable().getCacheKey() );
		}

		Set<String> removed = new HashSet<>();
		for( Map.Entry<String, EffectRenderer> existing: effectRenderers.entrySet() ){
			final String key = existing.getKey();
			EffectRenderer renderer = existing.getValue();

			if( key.equals( "MASK_SHADER_KEY" ) == true ){
				continue;
			}

			if( usedEffects.contains( key ) == false ){
				removed.add( key );
				renderer.release();
			}
		}

		for( String removedKey: removed ){
			effectRenderers.remove( removedKey );
		}
	}

	private Framebuffer getMaskTarget(){

		return getSizedTarget( maskRenderer.getSize() );
	}

	public void drawFrame(
			float timeSec,
			int inputTexture,
			TimeBundle timeBundle,
			Viewport viewport,
			DecodeParams frameParams,
			int renderingTarget,
			boolean enableAlpha ){

		TimedGlEffect maskEffect = null;
		// Searches from the end, so the last active type 4 effect becomes the mask.
		for ( int i = effects.size() - 1; i >= 0; i-- ){
			final TimedGlEffect effect = effects.get( i );
			if( effect.isWithin( timeBundle ) && effect.getType() == 4 ){
				maskEffect = effect;
				break;
			}
		}

		final Framebuffer cameraInput = renderTargets.get( 0 );
		if( maskEffect == null ){
			primaryDrawer.drawFrame( inputTexture, cameraInput.getId(), true, frameParams );
		}
		else {
			maskRenderer.setSource( (UriEffect) maskEffect.getDrawable() );
			// The renderer returns false on its first frame, so that frame shows the plain input
			// instead of the mask output.
			boolean maskOnInput = !maskRenderer.renderExternalTexture( inputTexture, frameParams );
			final Framebuffer maskTarget = getMaskTarget();
			float maskTime = (float)( computeTimeOffset( maskEffect, timeBundle) )/1_000.f;
			// The mask effect draws into a target sized to the mask renderer's output.
			maskEffect.renderFrame( 0, maskTarget.getId(), maskTime, timeSec );
			GlUtils.logGlError( "DRAW" );

			if ( !maskOnInput ){
				secondaryDrawer.drawFrame( maskTarget.getTexture(), cameraInput.getId(), false, frameParams );
			}
			else {
				primaryDrawer.drawFrame( inputTexture, cameraInput.getId(), true, frameParams );
			}
		}

		drawInternal( timeSec, timeBundle, viewport,  cameraInput, renderingTarget, enableAlpha );
	}

	public void drawWithMatrices(
			float timeSec,
			int texture,
			TimeBundle timeBundle,
			Viewport viewport,
			float[] mvpMatrix,
			float[] texMatrix,
			int renderingTarget,
			boolean alphaChannel ){

		// Draws the texture with the given matrices into target 0 at the drawer's full size, then
		// runs the shared pipeline.
		final Framebuffer cameraInput = renderTargets.get( 0 );
		GLES20.glBindFramebuffer( GLES20.GL_FRAMEBUFFER, cameraInput.getId() );
		GLES20.glViewport( 0, 0, width, height );
		GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT );
		glStateHelper.draw( true, texture, mvpMatrix, texMatrix );

		drawInternal( timeSec, timeBundle, viewport, cameraInput, renderingTarget, alphaChannel );
	}

	public void drawFromBuffer(
			float timeSec,
			DecodeParams frameParams,
			int[] planeStrides,
			ByteBuffer buffer,
			TimeBundle timeBundle,
			Viewport viewport,
			int renderingTarget,
			boolean enableAlpha
	){


		TimedGlEffect maskEffect = null;
		for ( int i = effects.size() - 1; i >= 0; i-- ){
			final TimedGlEffect effect = effects.get( i );
			if( effect.isWithin( timeBundle ) && effect.getType() == 4 ){
				maskEffect = effect;
				break;
			}
		}

		final Framebuffer cameraInput = renderTargets.get( 0 );

		// With a mask, the raw YUV buffer goes to the mask renderer, and its output becomes target
		// 0.
		if( maskEffect != null ){

			maskRenderer.setSource( (UriEffect) maskEffect.getDrawable() );
			maskRenderer.setFrame( buffer, frameParams );
			final Framebuffer maskTarget = getMaskTarget();
			float maskTime = (float) ( computeTimeOffset( maskEffect, timeBundle ) ) /1_000.f;
			maskEffect.renderFrame( 0, maskTarget.getId(), maskTime, timeSec );
			secondaryDrawer.drawFrame( maskTarget.getTexture(), cameraInput.getId(), false, frameParams );
		}
		else{
			// Without a mask, quadRenderer draws with the given strides into a framebuffer of the
			// frame's own size, which secondaryDrawer then draws into target 0.
			final Framebuffer bitmap = getSizedTarget( frameParams.getSize() );
			GLES20.glBindFramebuffer( GLES20.GL_FRAMEBUFFER, bitmap.getId() );
			GLES20.glViewport( 0, 0, frameParams.getWidth(), frameParams.getHeight() );
			GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT );
			quadRenderer.draw( frameParams.getColorFormat(), false, planeStrides, GlUtils.getIdentityMatrix(), GlUtils.getIdentityMatrix() );
			secondaryDrawer.drawFrame( bitmap.getTexture(), cameraInput.getId(), true, frameParams  );
		}


		drawInternal( timeSec, timeBundle, viewport, cameraInput, renderingTarget, enableAlpha );
	}

	public void setErrorListener( RendererErrorListener listener ){
		errorListener = listener;
	}

	/**
	 * Ignored when the drawer was made without a mask renderer.
	 */
	public void setMaskListener( MaskLoadListener listener ){
		if( maskRenderer != null ){
			maskRenderer.setListener( listener );
		}
	}

	public void setPreviewMode( boolean previewMode ){
		this.previewMode = previewMode;
	}

	/**
	 * When an error listener is set, effects whose renderer cannot be made are skipped and the
	 * listener gets their id. Without a listener the error is logged and rethrown, leaving the
	 * list with only the effects handled so far.
	 */
	public void setEffects( List<VisualEffect> newEffects ){

		effects.clear();
		// Runs before the loop, so the cache holds only renderers the new list can reuse.
		releaseUnusedRenderers( newEffects );
		for( TimedEffect timedEffect: newEffects ){
			final Effect3 drawable = (Effect3) timedEffect.getDrawable();
			final String cacheKey = drawable.getCacheKey();
			EffectRenderer createdRenderer = effectRenderers.get( cacheKey );

			// Only the first effect with a given cache key creates a renderer; duplicates reuse
			// it.
			if( createdRenderer == null ){
				try{
					createdRenderer = drawable.createEffectRenderer( new Size( width, height ) );
					effectRenderers.put( cacheKey, createdRenderer );
				}
				catch ( IllegalArgumentException error ){
					if( errorListener == null ){
						Log.e( "GLEffectsDrawer", "Error while create effect renderer", error );
						throw error;
					}
					else {
						errorListener.onRendererError( timedEffect.getUuid() );
					}
				}
			}

			if( createdRenderer != null ){
				effects.add( new TimedGlEffect( drawable, createdRenderer, timedEffect, drawable.getRenderParamsProvider() ) );
			}
		}
	}

	@Override
	public void release(){
		// Frees every cached renderer, framebuffer and drawer; the lists and maps still hold the
		// released objects afterwards.
		errorListener = null;

		for( Map.Entry<String, EffectRenderer> renderer: effectRenderers.entrySet() ){
			// the mask entry holds null when no mask renderer was given
			if( renderer.getValue() != null ){
				renderer.getValue().release();
			}
		}

		for( Framebuffer target: renderTargets ){
			target.release();
		}
		primaryDrawer.release();
		secondaryDrawer.release();
		quadRenderer.release();
		glStateHelper.release();
		for( Framebuffer bitmapTarget: sizedTargets.values() ){
			bitmapTarget.release();
		}
	}

	/**
	 * Receives the id of an effect that was skipped because its renderer could not be created.
	 */
	public interface RendererErrorListener {
		void onRendererError (
				UUID effectUuid
		);
	}
}
