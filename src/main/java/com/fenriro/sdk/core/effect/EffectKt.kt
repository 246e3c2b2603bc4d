package com.fenriro.sdk.core.effect

import android.webkit.URLUtil

/**
 * Return true if effect uri is a network url
 */
fun Effect2.isNetworkEffect(): Boolean = URLUtil.isNetworkUrl(effectUri.toString())

/**
 * Return true if effect uri is not a network url
 */
fun Effect2.isNotNetwork(): Boolean = !isNetworkEffect()
