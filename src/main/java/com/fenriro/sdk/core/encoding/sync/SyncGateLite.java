/*
 * One-flag variant: a single registration arms it, releaseFirst alone reopens it, releaseSecond
 * does nothing, and awaitRelease polls in 50 ms timed waits.
 */
package com.fenriro.sdk.core.encoding.sync;

import java.util.concurrent.atomic.AtomicInteger;

public class SyncGateLite implements SyncControl {

	private final Object monitor = new Object();
	private final AtomicInteger participants = new AtomicInteger(0);

	private volatile boolean blocked;

	public SyncGateLite() {
	}

	public void releaseFirst() {
		blocked = false;
		synchronized(monitor) {
			monitor.notify();
		}
	}

	public void block() {
		if(participants.get() < 1) {
			return;
		}
		blocked = true;
	}

	public void releaseSecond() {
		// No-op
	}

	public void register() {
		participants.incrementAndGet();
	}

	public void awaitRelease() {
		if(participants.get() < 1) {
			return;
		}
		while(blocked) {
			synchronized(monitor) {
				try {
					monitor.wait(50);
				}
				catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
