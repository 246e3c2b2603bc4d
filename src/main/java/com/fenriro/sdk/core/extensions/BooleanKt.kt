package com.fenriro.sdk.core.extensions

/**
 * true gives 1 and false gives 0.
 */
fun Boolean.toInt(): Int = if (this) 1 else 0
