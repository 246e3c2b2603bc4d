/*
 * Converts nullable Booleans to 1 or 0, and returns values unchanged.
 */
package com.fenriro.sdk.core.extensions

inline val Boolean?.toInt: Int get() = if (this == true) 1 else 0

fun <T> T.identity(): T = this
