package com.fenriro.sdk.core.alertdialog

import androidx.fragment.app.FragmentManager
import com.fenriro.sdk.core.media.AlertResources

/**
 * Unlike InfoAlertDialog, canceledOnTouchOutside defaults to false here, and every callback
 * defaults to a no-op.
 */
interface AlertDialogPresenter {
    /**
     * Show custom dialog with buttons.
     *
     * @param [resources] Resources object that contain all data required to show dialog
     * @param [onAllow] Action for allow button click
     * @param [onDismiss] Action for dialog dismiss
     */
    fun show(
        fragmentManager: FragmentManager,
        resources: AlertResources,
        canceledOnTouchOutside: Boolean = false,
        onAllow: () -> Unit = {},
        onDismiss: () -> Unit = {},
        onCancel: () -> Unit = {}
    )
}
