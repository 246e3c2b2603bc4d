/*
 * Window validator that accepts only window 0 and returns the time unchanged, throwing
 * InvalidParameterException for any other window.
 */
package com.fenriro.sdk.effects.drawer;

import java.security.InvalidParameterException;

public final class DefaultWindowValidator implements GLEffectsDrawer.WindowValidator {

	public static final DefaultWindowValidator INSTANCE = new DefaultWindowValidator();

	private DefaultWindowValidator(){}

	@Override
	public final int validateWindow( int window, int timeMs ) {
		if( window != 0 ){
			throw new InvalidParameterException( "window should be equal 0" );
		}
		return timeMs;
	}
}
