/*
 * Puts the delay first so a trailing lambda can be posted.
 */
package com.fenriro.sdk.core.ui.extensions

import android.os.Handler

inline fun Handler.postDelayed(delay: Long, crossinline action: () -> Unit) {
    postDelayed({ action() }, delay)
}
