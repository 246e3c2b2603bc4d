/*
 * Sends clicks through a ViewAnimator such as DebouncedClickGuard, which decides whether onClick
 * runs. A null animator drops every click.
 */
package com.fenriro.sdk.core.media

import android.view.View

fun View.setOnThrottledClickListener(animator: ViewAnimator?, onClick: (View) -> Unit) =
    setOnClickListener { animator.dispatchClick(onClick, it) }

private fun ViewAnimator?.dispatchClick(onClick: (View) -> Unit, view: View) {
    this?.animate(view, onClick)
}
