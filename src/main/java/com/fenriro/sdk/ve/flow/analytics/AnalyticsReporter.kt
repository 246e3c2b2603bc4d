/*
 * Turns analytics markers into an event key and a JSON string, and hands both to a ParamListener.
 * onEvent picks the key first, drops markers that have none, and then builds the payload. Export
 * results carry resolutions, effect names, durations and source clips; init and open events carry
 * device fields and the license type. Camera effect names come from SessionStorage.
 * Post-processing names come from each export info's effect stacks and music tracks, looked up
 * through EffectRegistry.
 */
package com.fenriro.sdk.ve.flow.analytics

import android.os.Build
import android.util.Log
import com.fenriro.sdk.config.VideoInfo
import com.fenriro.sdk.core.ParamListener
import com.fenriro.sdk.core.analytics.AppAnalytics
import com.fenriro.sdk.core.analytics.Marker
import com.fenriro.sdk.core.data.ResourceKeys
import com.fenriro.sdk.core.data.SessionStorage
import com.fenriro.sdk.core.extensions.TimeUnits
import com.fenriro.sdk.effect.registry.EffectRegistry
import com.fenriro.sdk.effect.track.TrackInfo
import com.fenriro.sdk.effects.mask.MaskDrawableEffect
import com.fenriro.sdk.effects.timeline.EffectStacks
import com.fenriro.sdk.effects.timeline.VisualEffect
import com.fenriro.sdk.export.result.ExportResult
import com.fenriro.sdk.token.storage.license.EditorLicenseManager
import org.json.JSONObject
import java.io.File

internal class AnalyticsReporter(
    private val sender: ParamListener,
    private val sessionSerializer: SessionStorage
) : AppAnalytics.AnalyticsReporter {

    companion object {
        private const val EVENT_KEY_INIT = "init"
        private const val EVENT_KEY_EXPORT = "export"
        private const val EVENT_KEY_VE_PRESENT = "present"
        private const val APP_TAG = "FenriroAnalyticsReporter"
    }

    /**
     * The key is resolved before the payload, so an unmapped marker is only logged as a warning
     * and never reaches the sender.
     */
    override fun onEvent(event: Marker) {
        val eventKey = eventKey(event)
        if (eventKey.isNullOrEmpty()) {
            Log.w(APP_TAG, "Key for $event is missing!")
            return
        }
        val eventPayload = eventPayload(event)
        Log.d(APP_TAG, "Report: $eventKey - $eventPayload")
        sender.onParamChanged(eventKey, eventPayload)
    }

    /**
     * EditorInit is a singleton, so it is matched by equality; any other marker type yields null.
     */
    private fun eventKey(event: Marker): String? = when (event) {
        AnalyticsEvent.EditorInit -> EVENT_KEY_INIT
        is ExportResult.ExportFinished -> EVENT_KEY_EXPORT
        is AnalyticsEvent.VideoEditorOpened -> EVENT_KEY_VE_PRESENT
        else -> null
    }

    /**
     * The branches mirror eventKey. The else branch would serialise an empty map, but onEvent
     * never calls this for a marker without a key.
     */
    private fun eventPayload(event: Marker): String {
        val jsonMap = when (event) {
            is ExportResult.ExportFinished -> {
                // Lists are gathered across every VideoInfo in the result and deduplicated with
                // distinct, so two infos of the same size report one resolution.
                val sourceInfo = event.info
                // export_duration sums exportTaskDurationMs over all infos. video_duration takes
                // only the last info's value and falls back to 0 when the list is empty.
                // video_count counts infos before any deduplication.
                mapOf(
                    "export_success" to event.exportSuccess,
                    "video_resolutions" to sourceInfo.map { it.size.toString() }.distinct(),
                    "camera_effects" to sessionSerializer.deserializeCameraEffects().distinct(),
                    "post_processing_effects" to sourceInfo.flatMap { source ->
                        listOf(
                            effectNamesOf(source.effects),
                            effectNames(source.musicEffects)
                        ).flatten()
                    }.distinct(),
                    "export_duration" to TimeUnits.microsToMillisExact(sourceInfo.sumOf(VideoInfo::exportTaskDurationMs)),
                    "video_duration" to TimeUnits.microsToMillisExact(sourceInfo.lastOrNull()?.exportedVideoDurationMs ?: 0L),
                    "video_count" to sourceInfo.size,
                    "video_sources" to sourceInfo.flatMap { it.sources }.distinct().map { sourceVideo ->
                        with(sourceVideo) {
                            // Sources are deduplicated before mapping, so equal source objects
                            // yield one entry; start and end are widened to Long before
                            // conversion.
                            mapOf(
                                "title" to title,
                                "type" to type,
                                "startTime" to TimeUnits.millisToNanos(startMs.toLong()),
                                "endTime" to TimeUnits.millisToNanos(endMs.toLong())
                            )
                        }
                    }
                ) + deviceParams()
            }
            is AnalyticsEvent.EditorInit -> deviceParams() + tokenParams()
            is AnalyticsEvent.VideoEditorOpened -> {
                // The screen enum's name is lowercased, so a constant named MAIN would be reported
                // as "main".
                mapOf("entry_point" to event.entryPoint.name.lowercase()) + deviceParams() + tokenParams()
            }
            else -> emptyMap()
        }
        return JSONObject(jsonMap).toString()
    }

    /**
     * Concatenates the visual and speed stacks and folds them into one mutable list of names in
     * stack order; entries with an unlisted type code add nothing.
     */
    private fun effectNamesOf(stacks: EffectStacks) =
        (stacks.getVisualStack() + stacks.getSpeedStack()).fold(mutableListOf<String>()) { acc, ve ->
            // Report names by the drawable's type code
            when (ve.drawable.type) {
                // The drawable is cast to MaskDrawableEffect, and its uri's last path segment
                // (empty when the uri is null) is wrapped by ResourceKeys.maskKey.
                4 -> with(ve as VisualEffect) {
                    acc.add(ResourceKeys.maskKey((drawable as MaskDrawableEffect).uri?.lastPathSegment.orEmpty()))
                }
                1,
                3,
                8 -> {
                    // The registry is looked up by the drawable class's simple name, and a null
                    // result is skipped rather than reported.
                    EffectRegistry.getResourceNameBySimpleName(ve.drawable::class.java.simpleName)
                        ?.let { resourceName ->
                            acc.add(resourceName)
                        }
                }
                0 -> with(ve as VisualEffect) {
                    // Keeps only the cache key's part before the first separator, so "lut/v2"
                    // gives "lut" where the separator is "/"; a key without a separator is kept
                    // whole.
                    acc.add(this.drawable.cacheKey.substringBefore(File.separator))
                }
                else -> {
                    //don't report other effects
                }
            }
            acc
        }

    /**
     * Music tracks with a null source, or whose source class has no registry name, are skipped.
     */
    private fun effectNames(tracks: List<TrackInfo>) =
        tracks.fold(mutableListOf<String>()) { acc, track ->
            track.source
                ?.let { EffectRegistry.getResourceNameBySimpleName(it::class.java.simpleName) }
                ?.let { acc.add(it) }
            acc
        }

    /**
     * Reads the license from EditorLicenseManager on each call and reports only its client type
     * name, in lowercase.
     */
    private fun tokenParams(): Map<String, String> {
        val license = EditorLicenseManager.license
        val tokenType = license.clientType
        return mapOf("token" to tokenType.name.lowercase())
    }

    /**
     * Device fields are rebuilt for every payload, and the SDK version is a fixed literal.
     */
    private fun deviceParams(): Map<String, String> = mapOf(
        "os_version" to Build.VERSION.RELEASE,
        "sdk_version" to "1.23.0"
    )
}
