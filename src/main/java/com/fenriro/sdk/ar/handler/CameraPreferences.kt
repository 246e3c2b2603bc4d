/*
 * Keeps two camera flags in a private SharedPreferences file: whether the drafts hint popup has
 * been shown, and whether the last facing was front.
 */
package com.fenriro.sdk.ar.handler

import android.content.Context
import android.content.SharedPreferences
import com.fenriro.sdk.core.extensions.getPreference
import com.fenriro.sdk.core.extensions.putPreference

class CameraPreferences(context: Context) {
    private val preferences: SharedPreferences = context.getSharedPreferences(
        PREFERENCE_CAMERA,
        Context.MODE_PRIVATE
    )

    /**
     * false is passed to getPreference together with the key.
     */
    fun isDraftsHintPopupShown(): Boolean {
        return preferences.getPreference(PREFERENCE_DRAFTS_HINT_POPUP_SHOWN, false)
    }

    fun setDraftsHintPopupShown(isShown: Boolean) {
        preferences.putPreference(PREFERENCE_DRAFTS_HINT_POPUP_SHOWN, isShown)
    }

    /**
     * cameraFacingFront is passed to getPreference with the facing key; CameraFacingProvider
     * supplies isStartFrontFacingFirst here.
     */
    fun getFacing(cameraFacingFront: Boolean): Boolean {
        return preferences.getPreference(PREFERENCE_FACING, cameraFacingFront)
    }

    fun setFacing(facingFront: Boolean) {
        preferences.putPreference(PREFERENCE_FACING, facingFront)
    }

    /**
     * Values are stored under these exact strings, so renaming one leaves anything saved under the
     * old name unread.
     */
    private companion object {
        private const val PREFERENCE_CAMERA = "CAMERA_PREFERENCE"
        private const val PREFERENCE_DRAFTS_HINT_POPUP_SHOWN = "PREFERENCE_DRAFTS_HINT_POPUP_SHOWN"
        private const val PREFERENCE_FACING = "PREFERENCE_FACING"
    }
}
