/*
 * An effect renderer for masks: it takes its mask from a UriEffect, receives frames as a texture
 * or a YUV buffer, and reports its output size.
 */
package com.fenriro.sdk.effects.drawer;

import android.util.Size;

import com.fenriro.sdk.core.effect.EffectRenderer;
import com.fenriro.sdk.core.effect.UriEffect;
import com.fenriro.sdk.ve.media.DecodeParams;

import java.nio.ByteBuffer;

public interface MaskRenderer extends EffectRenderer  {

	Size getSize();

	void setSource( UriEffect effect );

	void setListener( MaskLoadListener listener );

	void setFrame( ByteBuffer bytes, DecodeParams frameParams );

	boolean renderExternalTexture( int texture, DecodeParams frameParams );
}
