package com.fenriro.sdk.core.uikit.extensions

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.StringRes
import com.google.android.material.snackbar.Snackbar

fun Context.getLayoutInflater(): LayoutInflater = LayoutInflater.from(this)

fun View.setOnClick(action: (View) -> Unit) = setOnClickListener { action(it) }

fun View.showSnackbar(@StringRes resId: Int, duration: Int = Snackbar.LENGTH_SHORT) =
    Snackbar.make(this, resId, duration).show()
