/*
 * Shows a one-button dialog whose description and button label come from public properties set
 * before it is shown; bindViews copies them into the inflated layout once the view is created.
 * Pressing the button runs onAllow and then dismisses; pressing back dismisses and then runs
 * onDismiss.
 */
package com.fenriro.sdk.core.ui

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.fenriro.sdk.core.R
import com.fenriro.sdk.core.ui.extensions.hideTitleAndBackground

/**
 * Alert dialog that can contain only one text with button.
 */
class InfoAlertDialog : DialogFragment() {

    var onAllow: () -> Unit = {}
    var onDismiss: () -> Unit = {}
    var canceledOnTouchOutside = true
    var alertDescription = ""
    var allowText = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_dialog_info_alert, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews()
    }

    private fun bindViews() {
        // The properties are read only here, so changes made after the view is created are not
        // shown.
        requireView().findViewById<TextView>(R.id.alertDescriptionText).text = alertDescription
        requireView().findViewById<TextView>(R.id.allowButton).text = allowText
        // onAllow runs before dismiss() is called.
        requireView().findViewById<TextView>(R.id.allowButton).setOnClickListener {
            onAllow()
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = object : Dialog(requireActivity(), theme) {
            // This override lets back still close the dialog although the fragment is made
            // non-cancelable below, and it calls onDismiss after the dismissal.
            override fun onBackPressed() {
                dismiss()
                onDismiss()
            }
        }
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside)

        dialog.window?.hideTitleAndBackground()
        isCancelable = false
        return dialog
    }

}
