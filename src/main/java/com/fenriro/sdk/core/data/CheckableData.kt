/*
 * Pairs any value with a checked flag, as an immutable data class.
 */
package com.fenriro.sdk.core.data

data class CheckableData<T>(
    val data: T,
    val checked: Boolean
)
