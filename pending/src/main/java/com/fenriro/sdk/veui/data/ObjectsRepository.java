package com.fenriro.sdk.veui.data;

import java.io.File;

import com.fenriro.sdk.editor.model.StickerBundle;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Provides an interface for objects repository.
 */
public interface ObjectsRepository {

	/**
	 * Kotlin suspend functions as seen from Java. The result arrives through the Continuation, or
	 * the call returns it directly when it does not suspend.
	 */
	Object importFile(File src, String to, Continuation<? super Unit> c)
			throws EditorError.InvalidItem, EditorError.NotFound, EditorError.IoFailure;

	Object fetchItem(String id, int itemType, Continuation<? super StickerBundle> c)
			throws EditorError.InvalidItem, EditorError.NotFound, EditorError.IoFailure;
}
