/*
 * Packs timing and looping fields into a 40-byte, native-order direct buffer that is rewound for
 * reading.
 */
package com.fenriro.sdk.core.effect;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@SuppressWarnings("unused")
public class EffectParamsBuffer {

	/**
	 * Layout: four longs at offsets 0, 8, 16 and 24, then the looping count at 32 and the
	 * preloaded flag as 1 or 0 at 36.
	 */
	private final ByteBuffer buffer = ByteBuffer
			.allocateDirect(40)
			.order(ByteOrder.nativeOrder());

	public EffectParamsBuffer(
			long startUs,
			long timestampUs,
			long playtimeUs,
			long targetDurationUs,
			int loopingCount,
			boolean isPreloaded
	) {
		buffer.putLong(startUs);
		buffer.putLong(timestampUs);
		buffer.putLong(playtimeUs);
		buffer.putLong(targetDurationUs);
		buffer.putInt(loopingCount);
		buffer.putInt(isPreloaded ? 1 : 0);

		((Buffer) buffer).rewind();
	}

	public ByteBuffer getBuffer() {
		return buffer;
	}
}
