package com.fenriro.sdk.core.extensions

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewTreeLifecycleOwner

/**
 * Does nothing when the view has no lifecycle owner in its tree or the state is below the one
 * required.
 */
fun View.runWhenViewAtLeast(state: Lifecycle.State, block: () -> Unit) {
    val viewLifecycleOwnerState = ViewTreeLifecycleOwner.get(this)?.lifecycle?.currentState
    if (viewLifecycleOwnerState?.isAtLeast(state) == true) {
        block()
    }
}

/**
 * This is a kind of wrapper function for viewLifecycleOwner.lifecycle.currentState.isAtLeast.
 * But this function uses two main conditions instead one:
 * 1) check that Fragment has a View before getting the Fragment's View Lifecycle;
 * 2) check that the View Lifecycle is in an appropriate state.
 *
 * Using [runWhenFragmentAtLeast] helps to avoid an IllegalStateException
 * and lets _a developer_ use the State check & viewLifecycleOwner together.
 */
fun Fragment.runWhenFragmentAtLeast(
    state: Lifecycle.State,
    block: () -> Unit
) {
    // view is checked first because viewLifecycleOwner throws when the fragment has no view.
    if (view != null && viewLifecycleOwner.lifecycle.currentState.isAtLeast(state)) {
        block()
    }
}
