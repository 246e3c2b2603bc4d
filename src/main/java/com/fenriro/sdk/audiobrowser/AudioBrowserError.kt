/*
 * Describes audio browser failures as a closed set of exceptions, each carrying a drawable and a
 * string resource ID that a screen can show. Every variant is a data class with default IDs, so
 * two instances with the same IDs compare equal. MubertErrorMapper builds the license, client,
 * server and unknown variants from Mubert API codes, with UnknownError as its fallback for any
 * unmatched code.
 */
package com.fenriro.sdk.audiobrowser

import com.fenriro.sdk.audiobrowser.R

/**
 * Extends Exception with no message or cause, so the two resource IDs are the only description a
 * variant carries.
 */
sealed class AudioBrowserError : Exception() {
    abstract val messageResId: Int
    abstract val iconResId: Int

    data class CategoriesNotFoundError(
        override val iconResId: Int = R.drawable.ic_music_error_empty_list,
        override val messageResId: Int = R.string.audio_browser_error_categories_not_found
    ) : AudioBrowserError()

    data class TracksNotFoundError(
        override val iconResId: Int = R.drawable.ic_music_error_empty_list,
        override val messageResId: Int = R.string.audio_browser_error_tracks_not_found
    ) : AudioBrowserError()

    /**
     * Connection, client and server errors default both IDs to 0, so no icon or text is set unless
     * the caller passes them.
     */
    data class ConnectionError(
        override val iconResId: Int = 0,
        override val messageResId: Int = 0
    ) : AudioBrowserError()

    data class ClientError(
        override val iconResId: Int = 0,
        override val messageResId: Int = 0
    ) : AudioBrowserError()

    data class ServerError(
        override val iconResId: Int = 0,
        override val messageResId: Int = 0
    ) : AudioBrowserError()

    data class UnknownError(
        override val iconResId: Int = R.drawable.ic_music_error_loading,
        override val messageResId: Int = R.string.track_loading_failed
    ) : AudioBrowserError()

    /**
     * Shares its message resource with EmptyLibraryError; only the class tells the two cases
     * apart.
     */
    data class EmptyCategoryError(
        override val iconResId: Int = R.drawable.ic_music_error_empty_list,
        override val messageResId: Int = R.string.audio_browser_error_empty_library
    ) : AudioBrowserError()

    data class EmptyLibraryError(
        override val iconResId: Int = R.drawable.ic_music_error_empty_list,
        override val messageResId: Int = R.string.audio_browser_error_empty_library
    ): AudioBrowserError()

    /**
     * MubertErrorMapper produces the five license variants from codes 106 and 300 to 303; all five
     * use the loading-error icon.
     */
    data class ApiLicenseWrongKey(
        override val iconResId: Int = R.drawable.ic_music_error_loading,
        override val messageResId: Int = R.string.audio_browser_error_license_wrong_key
    ): AudioBrowserError()

    data class ApiLicenseWrongApi(
        override val iconResId: Int = R.drawable.ic_music_error_loading,
        override val messageResId: Int = R.string.audio_browser_error_license_api_version
    ): AudioBrowserError()

    data class ApiLicenseNoAccess(
        override val iconResId: Int = R.drawable.ic_music_error_loading,
        override val messageResId: Int = R.string.audio_browser_error_license_access
    ): AudioBrowserError()

    data class ApiLicenseExpired(
        override val iconResId: Int = R.drawable.ic_music_error_loading,
        override val messageResId: Int = R.string.audio_browser_error_license_expired
    ): AudioBrowserError()

    data class ApiLicenseNotActive(
        override val iconResId: Int = R.drawable.ic_music_error_loading,
        override val messageResId: Int = R.string.audio_browser_error_license_not_active
    ): AudioBrowserError()
}
