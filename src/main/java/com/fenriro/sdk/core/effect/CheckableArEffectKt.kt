package com.fenriro.sdk.core.effect

import android.webkit.URLUtil

/**
 * Return true if effect is local
 */
fun CheckableArEffect.isLocal(): Boolean = !URLUtil.isNetworkUrl(arEffect.uri)
