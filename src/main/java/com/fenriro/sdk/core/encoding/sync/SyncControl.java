/*
 * Gate that callers register with, close, reopen in two halves and await.
 */
package com.fenriro.sdk.core.encoding.sync;

public interface SyncControl {

	void releaseFirst();
	void block();
	void releaseSecond();
	void register();
	void awaitRelease();

}
