package com.fenriro.sdk.veui.ui;

import androidx.lifecycle.ViewModel;

/**
 * Declares no members of its own; subclasses reach ViewModel through this type.
 */
public abstract class BaseViewModel extends ViewModel {
}
