package com.fenriro.sdk.core.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.fenriro.sdk.core.ui.extensions.applyTopInsetToAll
import com.fenriro.sdk.core.ui.extensions.doOnApplyWindowInsets

abstract class BaseLayoutFragment: Fragment() {

    /**
     * Empty by default; subclasses may override it.
     */
    open fun onLayoutReady() {}

    /**
     * Fragment-specific code may attach its own listener for insets notification
     */
    protected open val insetsListener: ((WindowInsets) -> Unit) = {}

    /**
     * Layout resource that is inflated as the fragment view
     */
    @get:LayoutRes
    abstract val layoutId: Int

    /**
     * Views that receive the window insets
     */
    protected abstract val insetsTargets: Sequence<View?>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(layoutId, container, false)
    }

    /**
     * Subclasses must call super here, or the insets listener is never installed.
     */
    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // On the insets dispatch the fragment's own listener runs first, then the same insets
        // are applied to each target.
        view.doOnApplyWindowInsets { insets -> insetsListener(insets).also { insetsTargets.filterNotNull().applyTopInsetToAll(insets) } }
    }

    @CallSuper
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
