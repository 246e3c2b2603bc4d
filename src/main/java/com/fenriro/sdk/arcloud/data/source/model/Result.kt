/*
 * Outcome wrapper that is either a Success carrying data or an Error carrying an exception, each
 * with a short readable toString.
 */
package com.fenriro.sdk.arcloud.data.source.model

internal sealed class Result<out R> {
    data class Success<out T>(val data: T) : Result<T>()
    data class Error(val exception: Exception) : Result<Nothing>()

    override fun toString(): String {
        return when (this) {
            is Success<*> -> "Success[data=$data]"
            is Error -> "Error[exception=$exception]"
        }
    }
}
