/*
 * Accepts analytics pairs and discards them, so nothing is sent.
 */
package com.fenriro.sdk.ve.flow.analytics

import com.fenriro.sdk.core.ParamListener

internal class NoOpAnalyticsSender : ParamListener {
    override fun onParamChanged(key: String, value: String) { /* NOP */ }
}
