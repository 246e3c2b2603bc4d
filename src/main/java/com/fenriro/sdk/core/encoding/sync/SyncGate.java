/*
 * Two-party gate. Once at least two parties have registered, block closes both halves, and
 * awaitRelease waits until releaseFirst and releaseSecond have each reopened one. With fewer than
 * two, block and awaitRelease return at once, and registrations are never removed.
 */
package com.fenriro.sdk.core.encoding.sync;

import java.util.concurrent.atomic.AtomicInteger;

public class SyncGate implements SyncControl {

	private final Object monitor = new Object();
	private final AtomicInteger participants = new AtomicInteger(0);

	private volatile boolean firstBlocked;
	private volatile boolean secondBlocked;

	public SyncGate() {
	}

	public void releaseFirst() {
		firstBlocked = false;
		synchronized(monitor) {
			monitor.notify();
		}
	}

	public void block() {
		if(participants.get() < 2) {
			return;
		}
		firstBlocked = true;
		secondBlocked = true;
	}

	public void releaseSecond() {
		secondBlocked = false;
		synchronized(monitor) {
			monitor.notify();
		}
	}

	public void register() {
		participants.incrementAndGet();
	}

	public void awaitRelease() {
		if(participants.get() < 2) {
			return;
		}
		while(firstBlocked || secondBlocked) {
			synchronized(monitor) {
				try {
					// The 50 ms timeout rechecks the flags even if a notify is missed; an
					// interrupt is only printed, and waiting resumes.
					monitor.wait(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
