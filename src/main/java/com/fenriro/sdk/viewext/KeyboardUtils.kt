@file:JvmName("KeyboardUtils")

package com.fenriro.sdk.viewext

import android.content.Context
import android.view.inputmethod.InputMethodManager

/**
 * The system input method manager of the context, or null where the service is not available.
 */
fun getInputMethodManager(context: Context): InputMethodManager? =
    context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
