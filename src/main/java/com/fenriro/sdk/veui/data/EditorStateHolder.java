package com.fenriro.sdk.veui.data;

import com.fenriro.sdk.export.ExportTaskParams;

/**
 * Provides an implementation for holding current state of editor
 */
public final class EditorStateHolder {
	/**
	 * Null until setState is called. Access is not synchronized.
	 */
	private ExportTaskParams state;

	public final ExportTaskParams getState() {
		return this.state;
	}

	public final void setState(
		ExportTaskParams state
	) {
		this.state = state;
	}
}
