/*
 * Wraps a call's outcome as either non-null data or an AudioBrowserError.
 */
package com.fenriro.sdk.audiobrowser

sealed class BrowserResult<out T> {
    data class Data<out T : Any>(val data: T) : BrowserResult<T>()
    data class Failure(val exception: AudioBrowserError) : BrowserResult<Nothing>()
}
