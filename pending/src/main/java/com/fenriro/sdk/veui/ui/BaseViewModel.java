package com.fenriro.sdk.veui.ui;

import androidx.lifecycle.u0;

/**
 * Declares no members of its own; subclasses reach u0 through this type.
 */
public abstract class BaseViewModel extends u0 {
}
