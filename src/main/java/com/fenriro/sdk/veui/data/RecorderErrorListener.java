/*
 * Callback that receives a recorder failure as a Throwable.
 */
package com.fenriro.sdk.veui.data;

public interface RecorderErrorListener {
	void onError(Throwable e);
}
