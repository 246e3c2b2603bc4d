/*
 * Contract for applying an object effect, typed by its class, to video ranges through a weakly
 * held fragment, plus a check for whether the handler is ready.
 */
package com.fenriro.sdk.veui.data;

import androidx.fragment.app.Fragment;

import com.fenriro.sdk.editor.info.VideoRangeList;
import com.fenriro.sdk.veui.domain.effects.ObjectEffect;

import java.lang.ref.WeakReference;

import kotlin.reflect.KClass;

/**
 * Provides an interface for objects effects.
 */
public interface ObjectEffectHandler {

	void apply(
		WeakReference<Fragment> fragment,
		KClass<? extends ObjectEffect> paramsClass,
		ObjectEffect objectEffect,
		VideoRangeList videoRangeList
	);

	boolean isReady();
}
