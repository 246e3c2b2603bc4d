/*
 * Opens a dialog fragment under a tag, or navigates to a creator screen for an object effect.
 */
package com.fenriro.sdk.veui.ui;

import androidx.fragment.app.Fragment;

import com.fenriro.sdk.veui.domain.effects.ObjectEffect;

/**
 * Dialog and fragment navigator
 */
public interface DialogNavigator {
    void showDialog(Fragment dialog, String tag);
    void navigateTo(kotlin.reflect.KClass<? extends ObjectEffect> creatorClass, ObjectEffect effect);
}
