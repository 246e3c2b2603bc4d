/*
 * Supplies the list of available aspect settings together with the default one.
 */
package com.fenriro.sdk.veui.data.aspect

interface AspectRatioRepository {
    fun provide(): AspectsData

    data class AspectsData(
        val allAspects: List<AspectSettings>,
        val default: AspectSettings
    )
}
