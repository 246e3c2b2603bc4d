/*
 * Wraps FragmentManager transactions: removing all fragments, adding or replacing one in a
 * container with an optional back stack entry under its tag, and showing an info dialog.
 */
package com.fenriro.sdk.core.ui.extensions

import android.annotation.SuppressLint
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.fenriro.sdk.core.ui.InfoAlertDialog

fun FragmentManager.removeAllFragments() {
    with(beginTransaction()) {
        fragments.forEach {
            remove(it)
        }
        // Allows the removal even after the host saved its state, though that change is then lost
        // on restore.
        commitAllowingStateLoss()
    }
}

fun FragmentManager.replaceFragment(
    fragment: Fragment,
    tag: String,
    @IdRes containerId: Int,
    addToBackStack: Boolean
) {
    with(beginTransaction()) {
        // Uses add, so fragments already in the container stay beneath the new one.
        add(containerId, fragment, tag)
        if (addToBackStack) {
            addToBackStack(tag)
        }
        commit()
    }
}

@SuppressLint("CommitTransaction")
fun FragmentManager.replaceFragmentWithOptions(
    fragment: Fragment,
    tag: String,
    @IdRes containerViewId: Int,
    addToBackStack: Boolean = false,
    commitNow: Boolean = false
) {
    with(beginTransaction()) {
        replace(containerViewId, fragment, tag)
        setReorderingAllowed(true)
        if (addToBackStack) {
            addToBackStack(tag)
        }
        if (commitNow) {
            // Runs synchronously; commitNow throws if the transaction was added to the back stack,
            // so both flags must not be true.
            commitNow()
        } else {
            commit()
        }
    }
}

fun FragmentManager.showInfoDialog(
    msg: String,
    btnTitle: String,
    cancelable: Boolean = true,
    onBtnClick: () -> Unit,
    onBack: () -> Unit = {}
) {
    InfoAlertDialog().apply {
        alertDescription = msg
        allowText = btnTitle
        onAllow = onBtnClick
        onDismiss = onBack
        canceledOnTouchOutside = cancelable
    }.show(this, "InfoAlertDialogFragment")
}
