/*
 * Holds a top offset and a render size as one immutable value.
 */
package com.fenriro.sdk.camera.viewmodel

import android.util.Size

data class ScreenSizeParams(val topOffset: Int, val renderSize: Size)
