package com.fenriro.sdk.core.ui.extensions

import android.view.View

fun View.applyPadding(left: Int, top: Int, right: Int, bottom: Int) = setPadding(left, top, right, bottom)
