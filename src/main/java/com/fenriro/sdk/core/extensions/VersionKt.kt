/*
 * Picks the larger or smaller Rational; on a tie max returns a and min returns b.
 */
package com.fenriro.sdk.core.extensions

import com.fenriro.sdk.core.media.Rational

fun max(a: Rational, b: Rational): Rational = if (a < b) b else a

fun min(a: Rational, b: Rational): Rational = if (a > b) b else a
