/*
 * Shows a modal alert with a title that may carry an icon above it, an optional description, a
 * positive button and an optional negative button. The Builder collects the settings, packs them
 * into a parcelable Params in the fragment's arguments, and sets the click lambdas on the new
 * instance. onCreateDialog then applies the cancel rules and window styling, onViewCreated binds
 * text and listeners from Params, and onResume sizes the window to a share of the screen width.
 */
package com.fenriro.sdk.core.alertdialog

import android.app.Dialog
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.fenriro.sdk.core.ui.R

/**
 * Components which shows the dialog alert
 */
class AlertDialogFragment : DialogFragment() {

    /**
     * Resolved lazily on first use, after Builder has attached the arguments. requireArguments
     * throws if there are no arguments, and requireNotNull throws IllegalArgumentException if the
     * key is missing. NONE means access is not synchronized.
     */
    private val params by lazy(LazyThreadSafetyMode.NONE) {
        requireNotNull(requireArguments().getParcelable<Params>(EXTRA_ALERT_PARAMS)) { "'parcelable' data must be set!" }
    }

    /**
     * These lambdas are plain fields, not part of the arguments bundle, so they are set on the
     * instance after construction. bindContent captures positive and negative when the view is
     * created, so later assignments do not reach the buttons.
     */
    var positiveAction: () -> Unit = {}
    var negativeAction: () -> Unit = {}
    var backAction: () -> Unit = {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_dialog_alert, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindContent()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // DialogFragment shows the dialog in onStart, so this layout applies to a dialog that is
        // already showing, and it is applied again on each resume.
        setWidthPercent(params.screenWidthPercent)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // This override does not call the base, so Back always dismisses the dialog and then runs
        // backAction, whatever isCancelable holds.
        val dialog = object : Dialog(requireActivity(), theme) {
            override fun onBackPressed() {
                dismiss()
                backAction.invoke()
            }
        }

        dialog.setCancelable(params.isCancelable)
        dialog.setCanceledOnTouchOutside(params.isCanceledOnTouchOutside)
        dialog.window?.also { configureWindow(it) }

        return dialog
    }

    private fun bindContent() {
        params.titleData.run {
            requireView().findViewById<TextView>(R.id.alertTitleText).text = this.title
            // A zero icon resource means the title has no icon
            this.iconResId.takeIf { it != 0 }?.let { iconResId ->
                with(requireView().findViewById<TextView>(R.id.alertTitleText)) {
                    setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        ContextCompat.getDrawable(requireContext(), iconResId),
                        null,
                        null
                    )
                }
            }
        }
        with(requireView().findViewById<TextView>(R.id.alertDescriptionText)) {
            // An empty description is set to GONE, so it takes no space in the layout.
            visibility = if (params.description.isNotEmpty()) View.VISIBLE else View.GONE
            text = params.description
        }

        setupButton(requireView().findViewById(R.id.alertPositiveButton), params.positiveButtonText, positiveAction)

        // A null negative text hides the negative button, while any non-null text, even an empty
        // one, shows it.
        params.negativeButtonText?.let {
            setupButton(requireView().findViewById(R.id.alertNegativeButton), it, negativeAction)
        } ?: run {
            requireView().findViewById<TextView>(R.id.alertNegativeButton).visibility = View.GONE
        }
    }

    private fun setupButton(button: TextView, text: String, listener: () -> Unit) {
        button.text = text
        button.setOnClickListener {
            dismiss()
            listener.invoke()
        }
    }

    private fun configureWindow(window: Window) {
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // requestFeature has to come before content is set, and that holds here because this runs
        // from onCreateDialog. The transparent background leaves only the inflated layout visible.
        window.requestFeature(Window.FEATURE_NO_TITLE)
    }

    private fun setWidthPercent(percentage: Int) {
        val percent = percentage.toFloat() / 100
        // The width is a share of the full display width, not of the parent. For example, 85
        // percent of 1080 pixels gives 918.0, which is truncated to 918, and the height wraps
        // content.
        val percentWidth = Resources.getSystem().displayMetrics.widthPixels * percent
        dialog?.window?.setLayout(percentWidth.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Nothing here sets the cancelable field or the width, so every built dialog gets isCancelable
     * false and 85 percent width.
     */
    class Builder {

        private var titleData: AlertDialogTitleData? = null
        private var description: String = ""
        private var positiveText: String = ""
        private var negativeText: String? = null
        private var positiveAction: () -> Unit = {}
        private var negativeAction: () -> Unit = {}
        private var cancelable = false
        private var canceledOnTouchOutside = true
        private var screenWidthPercent: Int = 85

        fun setTitleData(titleData: AlertDialogTitleData) = apply {
            this.titleData = titleData
        }

        fun setDescription(description: String) = apply {
            this.description = description
        }

        fun setPositiveButton(buttonText: String, listener: () -> Unit = {}) = apply {
            this.positiveText = buttonText
            this.positiveAction = listener
        }

        fun setNegativeButton(text: String?, listener: () -> Unit = {}) = apply {
            this.negativeText = text
            this.negativeAction = listener
        }

        // Controls whether a touch outside the dialog dismisses it
        fun setCancelable(cancelable: Boolean) = apply {
            this.canceledOnTouchOutside = cancelable
        }

        fun build(): AlertDialogFragment {
            // Missing title data fails here with IllegalStateException instead of later, when the
            // fragment reads its arguments.
            val titleData = this.titleData
                ?: throw IllegalStateException("Title data must be set")

            return newInstance(
                Params(
                    titleData = titleData,
                    description = description,
                    positiveButtonText = positiveText,
                    negativeButtonText = negativeText,
                    screenWidthPercent = screenWidthPercent,
                    isCancelable = cancelable,
                    isCanceledOnTouchOutside = canceledOnTouchOutside,
                )
            ).also {
                // The lambdas cannot be parcelled, so they go straight onto the instance, and
                // backAction is left at its empty default.
                it.positiveAction = positiveAction
                it.negativeAction = negativeAction
            }
        }
    }

    private data class Params(
        val isCancelable: Boolean,
        val isCanceledOnTouchOutside: Boolean,
        val screenWidthPercent: Int,
        val titleData: AlertDialogTitleData,
        val description: String,
        val positiveButtonText: String,
        val negativeButtonText: String?,
    ) : Parcelable {

        /**
         * Fields are read in exactly the order writeToParcel writes them. Booleans travel as ints,
         * where any nonzero value reads as true, and the two required strings throw if they come
         * back null.
         */
        constructor(parcel: Parcel) : this(
            isCancelable = parcel.readInt() != 0,
            isCanceledOnTouchOutside = parcel.readInt() != 0,
            screenWidthPercent = parcel.readInt(),
            titleData = AlertDialogTitleData.CREATOR.createFromParcel(parcel),
            description = requireNotNull(parcel.readString()),
            positiveButtonText = requireNotNull(parcel.readString()),
            negativeButtonText = parcel.readString(),
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
            writeInt(if (isCancelable) 1 else 0)
            writeInt(if (isCanceledOnTouchOutside) 1 else 0)
            writeInt(screenWidthPercent)
            // Title data is written inline without a null marker, which matches the direct CREATOR
            // read on the other side.
            titleData.writeToParcel(parcel, flags)
            writeString(description)
            writeString(positiveButtonText)
            writeString(negativeButtonText)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<Params> {
            override fun createFromParcel(parcel: Parcel) = Params(parcel)
            override fun newArray(size: Int) = arrayOfNulls<Params>(size)
        }
    }

    companion object {
        private const val EXTRA_ALERT_PARAMS = "EXTRA_ALERT_PARAMS"

        /**
         * Creates the fragment only from the builder
         *
         * @param params the parameters from builder for current component
         */
        private fun newInstance(params: Params): AlertDialogFragment {
            val fragment = AlertDialogFragment()
            // Params is the only state kept in the arguments, so it is what the system restores
            // when it recreates the fragment.
            fragment.arguments = bundleOf(
                EXTRA_ALERT_PARAMS to params
            )

            return fragment
        }
    }
}
