/*
 * Reads theme attributes and styled dimensions from a Context, shows top-aligned toasts and
 * snackbars, and checks runtime permissions. showToast keeps a weak file-level reference to the
 * last toast, so each new one cancels its predecessor. The dimension helpers first resolve a theme
 * attribute to a style id, then read a pixel size from that style with a fallback.
 */
package com.fenriro.sdk.core.ui.extensions

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import com.fenriro.sdk.core.ui.DimenRes
import com.google.android.material.snackbar.Snackbar
import java.lang.ref.WeakReference

/**
 * Returns 0 when the attribute is not in the theme, since the TypedValue keeps its default
 * resourceId.
 */
fun Context.getThemeResourceId(attr: Int): Int {
    val outValue = TypedValue()
    theme.resolveAttribute(attr, outValue, true)
    return outValue.resourceId
}

fun Context.getStyledInt(attribute: Int, defaultValue: Int): Int {
    val attr = obtainStyledAttributes(intArrayOf(attribute))
    val value = attr.getInt(0, defaultValue)
    // The TypedArray must be recycled after reading, so the value is copied out first.
    attr.recycle()
    return value
}

fun Context.getThemeDimension(themeAttrId: Int, dimenAttrId: Int, defaultValue: Int): Int =
    getDimensionFromThemeStyle(getThemeResourceId(themeAttrId), dimenAttrId, defaultValue)

val Context.layoutInflater: LayoutInflater get() = LayoutInflater.from(this)

private fun Context.makeTopToast(text: String, verticalOffset: Int): Toast {
    // The fixed top margin plus the caller's offset, e.g. a 16px margin and offset 10 give 26px
    // from the top.
    val offset = resources.getDimensionPixelSize(DimenRes.top_toast_margin) + verticalOffset
    return Toast.makeText(this, text, Toast.LENGTH_SHORT).apply { setGravity(Gravity.TOP, 0, offset) }
}

fun Context.showToast(@StringRes textResId: Int, verticalOffset: Int = 0) =
    showToast(getString(textResId), verticalOffset)

fun Context.showToast(text: String, verticalOffset: Int = 0) =
    makeTopToast(text, verticalOffset).apply {
        // Cancels the previous toast if it is still reachable, so toasts don't queue up; the weak
        // reference lets a shown toast be collected.
        currentToast?.get()?.cancel()
        currentToast = WeakReference(this)
    }.show()

fun showSnackbar(
    view: View,
    @StringRes resId: Int,
    duration: Int = Snackbar.LENGTH_SHORT
) = Snackbar
    .make(view, resId, duration)
    .show()

fun showSnackbar(
    view: View,
    text: CharSequence,
    duration: Int = Snackbar.LENGTH_SHORT
) = Snackbar
    .make(view, text, duration)
    .show()

/**
 * True if any permission needs a rationale; an empty array gives false.
 */
fun Activity.shouldShowRationale(permissions: Array<out String>): Boolean =
    permissions
        .map { shouldShowRequestPermissionRationale(it) }
        .contains(true)

/**
 * True only if every permission is granted; an empty array gives true.
 */
fun Context.hasPermissions(permissions: Array<out String>): Boolean =
    permissions.map {
        ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
    }.contains(false).not()

fun Context.getDimensionFromThemeStyle(style: Int, attr: Int, defaultValue: Int): Int {
    val outValue = TypedValue()
    // Resolves attr inside the given style. The attribute is then read from the style as a pixel size,
    // falling back to defaultValue.
    ContextThemeWrapper(this, style).theme.resolveAttribute(attr, outValue, true)
    // Stays defaultValue if the style lacks the attribute.
    var dimensionPixelSize = defaultValue
    with(obtainStyledAttributes(style, intArrayOf(attr))) {
        dimensionPixelSize = getDimensionPixelSize(0, defaultValue)
        recycle()
    }
    return dimensionPixelSize
}

fun Context.getDimensionFromThemeAttr(themeTypeId: Int, attrId: Int, defaultValue: Int): Int {
    val style = getThemeResourceId(themeTypeId)
    // Reads from a theme with the style applied over this context's theme, rather than from the
    // style resource alone.
    val typedArray = ContextThemeWrapper(this, style).obtainStyledAttributes(intArrayOf(attrId))
    var dimensionPixelSize = defaultValue
    with(typedArray) {
        dimensionPixelSize = getDimensionPixelSize(0, defaultValue)
        recycle()
    }
    return dimensionPixelSize
}

val cameraAndAudioPermissions = arrayOf(
    Manifest.permission.CAMERA,
    Manifest.permission.RECORD_AUDIO
)

val storagePermissions: Array<String> = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE).let {
    // ACCESS_MEDIA_LOCATION is only added above Android 9, that is API 29 and up.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
        it.plus(Manifest.permission.ACCESS_MEDIA_LOCATION)
    } else it
}

/**
 * Shared by all showToast calls; only the most recent toast is tracked.
 */
private var currentToast: WeakReference<Toast>? = null
