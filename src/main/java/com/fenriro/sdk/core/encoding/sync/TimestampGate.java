/*
 * Lets a thread wait for the first timestamp another thread publishes, and records the target it
 * waited for so isReached can test later timestamps. Zero means "nothing yet" for both fields.
 */
package com.fenriro.sdk.core.encoding.sync;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public final class TimestampGate {

	private final ReentrantLock lock = new ReentrantLock();
	private final Condition condition = lock.newCondition();

	private volatile long lastTimestamp;
	private volatile long targetTimestamp;

	/**
	 * Only a call made before anything is published records the target and blocks; after that it
	 * returns its argument at once without storing it.
	 */
	public final long awaitTimestamp(final long targetTimestamp) {
		if (lastTimestamp == 0) {
			this.targetTimestamp = targetTimestamp;
			lock.lock();
			try {
				// The loop also keeps the waiter blocked if 0 is published.
				while (lastTimestamp == 0) {
					condition.await();
				}
				return lastTimestamp; // unexpected, but not forbidden.
			} catch (InterruptedException e) {
				throw sneakyThrow(e);
			} finally {
				lock.unlock();
			}
		} else {
			return targetTimestamp;
		}
	}

	public final boolean isReached(long timestamp) {
		// After a target of 5000 is recorded, isReached(4999) is false and isReached(5000) is
		// true.
		return targetTimestamp != 0 && targetTimestamp <= timestamp;
	}

	public final void publishTimestamp(long timestamp) {
		lastTimestamp = timestamp;
		lock.lock();
		try {
			condition.signal();
		} finally {
			lock.unlock();
		}
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
