package com.fenriro.sdk.core.ui.extensions

import android.Manifest
import android.os.Build

/**
 * The permissions that reading the device's pictures and videos needs on this platform version.
 */
fun getStoragePermissions(): Array<String> =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
    } else {
        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
    }
