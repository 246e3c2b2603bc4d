/*
 * Fragment base that watches the window's layout passes while its view exists and reports the
 * keyboard height to subclasses. The listener is added to the decor view's tree observer in
 * onViewCreated and removed in onDestroyView. Each pass calls layoutListener, then calls
 * keyboardHeightListener only when the height has changed. Subclasses override those two
 * properties, which default to no-op objects.
 */
package com.fenriro.sdk.veui.ui

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import com.fenriro.sdk.core.ui.BaseLayoutFragment

abstract class BaseFragment : BaseLayoutFragment() {

    protected open val layoutListener: () -> Unit = NoOpAction

    /**
     * @param height The height of keyboard; 0 if hidden.
     */
    protected open val keyboardHeightListener: (height: Int) -> Unit = NoOpIntCallback

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {

        super.onViewCreated(v, savedInstanceState)

        // With no activity or window, nothing is registered.
        activity?.window?.decorView?.viewTreeObserver?.addOnGlobalLayoutListener(keyboardListener)
    }

    override fun onDestroyView() {

        activity?.window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(keyboardListener)

        super.onDestroyView()
    }

    /**
     * One stored instance, so the object removed in onDestroyView is the same one that was added.
     */
    private val keyboardListener = KeyboardHeightListener()

    private inner class KeyboardHeightListener : ViewTreeObserver.OnGlobalLayoutListener {

        // Starts at no height, so the first layout reports the keyboard height, 0 when hidden.
        private var lastKeyboardHeight = -1

        private fun computeKeyboardHeight(): Int {
            return view?.let { rootView ->
                val rect = Rect()
                rootView.getWindowVisibleDisplayFrame(rect)
                val screenHeight = rootView.height
                // The root view's height minus the bottom of the visible frame, e.g. 2000 - 1200 =
                // 800; with no view the result is 0.
                val keyboardHeight = screenHeight - rect.bottom

                keyboardHeight
            } ?: 0
        }

        override fun onGlobalLayout() {

            // Runs on every layout pass, even when the keyboard height is unchanged.
            layoutListener()

            val keyboardHeight = computeKeyboardHeight()

            // Avoiding unnecessary callback if the height of the keyboard has not changed.
            if (keyboardHeight == lastKeyboardHeight) {
                return
            } else {
                lastKeyboardHeight = keyboardHeight
                keyboardHeightListener(keyboardHeight)
            }
        }
    }

    companion object {
        private object NoOpIntCallback : (Int) -> Unit {
            override fun invoke(p1: Int) = Unit
        }

        private object NoOpAction : () -> Unit {
            override fun invoke() = Unit
        }
    }
}
