/*
 * Turns an AlertResources entry into string and icon resources, builds an AlertDialogFragment, and
 * shows it under a fixed tag after removing any fragment already holding that tag. The caller's
 * three lambdas are assigned to the fragment after build, including the back action, which the
 * Builder does not set.
 */
package com.fenriro.sdk.core.alertdialog

import android.content.Context
import androidx.fragment.app.FragmentManager
import com.fenriro.sdk.core.extensions.resolveAttributeResourceId
import com.fenriro.sdk.core.media.AlertResources

internal class DefaultAlertDialogPresenter(private val context: Context) : AlertDialogPresenter {
    override fun show(
        fragmentManager: FragmentManager,
        alertType: AlertResources,
        cancelable: Boolean,
        doOnPositive: () -> Unit,
        doOnNegative: () -> Unit,
        doOnBack: () -> Unit
    ) {
        // dismiss dialog when it already exist to avoid duplicated
        fragmentManager.findFragmentByTag("EditorAlertDialogFragment")?.also {
            // commit schedules the removal instead of running it at once, and it is queued ahead
            // of the show transaction below.
            fragmentManager.beginTransaction().remove(it).commit()
        }

        val builder = AlertDialogFragment.Builder()

        context.getString(alertType.messageResId).let { title ->
            val titleData = AlertDialogTitleData(
                title,
                context.resolveAttributeResourceId(alertType.iconResId)
            )
            builder.setTitleData(titleData)
        }

        context.getString(alertType.descriptionResId).also {
            builder.setDescription(it)
        }

        context.getString(alertType.positiveTextResId).let {
            builder.setPositiveButton(it)
        }

        context.getString(alertType.negativeTextResId).let {
            // getString does not return null, so alerts from this presenter always show the
            // negative button.
            builder.setNegativeButton(it)
        }

        builder.setCancelable(cancelable)
        val fragment = builder.build()
        // The Builder received only its empty default listeners, so these assignments put the
        // caller's lambdas in place before the view binds them.
        fragment.positiveAction = doOnPositive
        fragment.negativeAction = doOnNegative
        fragment.backAction = doOnBack

        fragment.show(fragmentManager, "EditorAlertDialogFragment")
    }
}
