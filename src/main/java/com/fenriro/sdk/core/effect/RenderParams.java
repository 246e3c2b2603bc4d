/*
 * Holds eight floats both in an array and in a direct, native-order FloatBuffer that getBuffer
 * hands out. setValues rewrites both, refilling and rewinding the buffer under the same lock
 * getBuffer takes. getValue builds a new instance from the array as a snapshot.
 */
package com.fenriro.sdk.core.effect;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import com.fenriro.sdk.core.ValueProvider;

public class RenderParams implements RenderParamsProvider, ValueProvider<RenderParams> {

	private final FloatBuffer buffer;
	private final float[] values = new float[8];

	public RenderParams() {
		this(0, 0, 0, 0, 0, 0, 0, 0);
	}

	public RenderParams(
			int a,
			int b,
			int c,
			int d,
			int e,
			int f,
			int g,
			int h
	) {
		this((float) a, (float) b, (float) c, (float) d, (float) e, (float) f, (float) g, (float) h);
	}

	public RenderParams(
			float a,
			float b,
			float c,
			float d,
			float e,
			float f,
			float g,
			float h
	) {
		values[0] = a;
		values[1] = b;
		values[2] = c;
		values[3] = d;
		values[4] = e;
		values[5] = f;
		values[6] = g;
		values[7] = h;

		// Eight floats at 4 bytes each. The put leaves the position at 8, hence the rewind, so
		// readers start at index 0.
		buffer = ByteBuffer
				.allocateDirect(4 * 8)
				.order(ByteOrder.nativeOrder())
				.asFloatBuffer();

		((Buffer) buffer.put(values)).rewind();
	}

	@Override
	public synchronized FloatBuffer getBuffer() {
		return buffer;
	}

	public void setValues(
			float a,
			float b,
			float c,
			float d,
			float e,
			float f,
			float g,
			float h
	) {
		values[0] = a;
		values[1] = b;
		values[2] = c;
		values[3] = d;
		values[4] = e;
		values[5] = f;
		values[6] = g;
		values[7] = h;

		synchronized(this) {
			((Buffer) buffer.put(values)).rewind();
		}
	}

	@Override
	public RenderParams getValue() {
		return new RenderParams(
				values[0],
				values[1],
				values[2],
				values[3],
				values[4],
				values[5],
				values[6],
				values[7]
		);
	}
}
