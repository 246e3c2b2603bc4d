package com.fenriro.sdk.core.ui.widget.blur

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * Backdrop of the wait dialog, shown and hidden with the dialog's content.
 */
class BlurView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle)
