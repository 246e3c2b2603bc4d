/*
 * Makes substring search ignore letter case unless the caller passes false.
 */
package com.fenriro.sdk.core.extensions

import kotlin.text.contains as stringContains

fun CharSequence.contains(
    query: CharSequence,
    ignoreCase: Boolean = true,
) = this.stringContains(query, ignoreCase)
