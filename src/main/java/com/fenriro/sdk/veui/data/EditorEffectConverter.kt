/*
 * Converts between the editor's in-memory effects and the parameter objects the editor model
 * stores: both ways for music tracks, and one way for object effects and timed drawables. Text and
 * pixelate effects carry bitmaps, which are first written through EditorStorage, and the returned
 * Uri goes into the params; if that save returns null, the effect is dropped. Music tracks keep
 * only their equalizer's filter graph and get their equalizer back by matching that graph against
 * a supplied list. Timed effects from the visual and speed stacks become flat records of class
 * name, start, duration, type and uri text.
 */
package com.fenriro.sdk.veui.data

import com.fenriro.sdk.core.effect.FilterGraphProvider
import com.fenriro.sdk.core.effect.UriEffect
import com.fenriro.sdk.editor.model.MusicEffectParams
import com.fenriro.sdk.editor.model.TimedEffectParams
import com.fenriro.sdk.editor.model.VisualEffectParams
import com.fenriro.sdk.effects.timeline.EffectStacks
import com.fenriro.sdk.effects.timeline.TimedEffect
import com.fenriro.sdk.effect.track.TrackInfo
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.ObjectEffect

internal object EditorEffectConverter {

    /**
     * Returns null for subtypes other than text, sticker and pixelate, and when saving a bitmap
     * yields no Uri; stickers need no storage because they already carry a uri.
     */
    fun toEffectModel(effect: ObjectEffect, sessionHelper: EditorStorage): VisualEffectParams? {
        return when (effect) {
            is ObjectEffect.TextEffect -> {
                // Text goes through saveBitmapForUuid with false as the third argument, while
                // pixelate uses savePreviewForUuid with true.
                val uri = sessionHelper.saveBitmapForUuid(effect.uuid, effect.bitmap, false) ?: return null
                VisualEffectParams.TextEffectParams(
                    uuid = effect.uuid,
                    coordinatesParams = effect.coordinatesParams,
                    startOnTimelineMs = effect.startOnTimelineMs,
                    effectDurationMs = effect.effectDurationMs,
                    timelineIndex = effect.timelineIndex,
                    creationTimestampMs = effect.creationTimestampMs,
                    bitmapUri = uri,
                    appearanceParams = effect.appearanceParams
                )
            }
            is ObjectEffect.StickerEffect -> {
                VisualEffectParams.StickerEffectParams(
                    uuid = effect.uuid,
                    coordinatesParams = effect.coordinatesParams,
                    startOnTimelineMs = effect.startOnTimelineMs,
                    effectDurationMs = effect.effectDurationMs,
                    timelineIndex = effect.timelineIndex,
                    creationTimestampMs = effect.creationTimestampMs,
                    uri = effect.uri,
                    title = effect.title,
                    isHiRes = effect.isHiRes,
                    hiResUrl = effect.hiResUrl
                )
            }
            is ObjectEffect.PixelateEffect -> {
                // Saves the mask bitmap rather than a rendered image, and stores the pixelate type
                // as its string form.
                val uri = sessionHelper.savePreviewForUuid(effect.uuid, effect.maskBitmap, true) ?: return null
                VisualEffectParams.PixelateEffectParams(
                    uuid = effect.uuid,
                    coordinatesParams = effect.coordinatesParams,
                    startOnTimelineMs = effect.startOnTimelineMs,
                    effectDurationMs = effect.effectDurationMs,
                    timelineIndex = effect.timelineIndex,
                    creationTimestampMs = effect.creationTimestampMs,
                    title = effect.title,
                    titleIndex = effect.titleIndex,
                    type = effect.type.toString(),
                    bitmapUri = uri,
                    squareSize = effect.squareSize
                )
            }
            else -> null
        }
    }

    /**
     * Drops every effect that toEffectModel rejects, so the result can be shorter than the input
     * while keeping its order.
     */
    fun toObjectEffectModels(
        sourceEffects: Iterable<ObjectEffect>,
        sessionHelper: EditorStorage
    ) = sourceEffects.mapNotNull { toEffectModel(it, sessionHelper) }

    /**
     * Keeps only EditorMusicEffect tracks and skips other TrackInfo kinds; the equalizer is kept
     * as its filter graph alone, null when there is none.
     */
    fun toFilterModels(sourceEffects: Iterable<TrackInfo>) = sourceEffects
        .filterIsInstance<EditorMusicEffect>()
        .map {
            MusicEffectParams(
                uuid = it.uuid,
                sourceUri = it.sourceUri,
                playUri = it.playUri,
                equalizerEffectFilter = it.equalizerEffect?.filterGraph,
                effectDurationMs = it.effectDurationMs,
                startOnSourceMs = it.startOnSourceMs,
                startOnTimelineMs = it.startOnTimelineMs,
                volume = it.volume,
                timelineIndex = it.timelineIndex,
                sourceTitle = it.sourceTitle,
                sourceDurationMs = it.sourceDurationMs,
                type = it.type,
                normalSpeedEffectDurationMs = it.normalSpeedEffectDurationMs,
                initialUri = it.initialUri
            )
        }

    /**
     * The stored tracks as the timeline holds them, each with the equalizer of the given ones whose
     * filter graph it keeps; their waves are not stored.
     */
    fun toMusicEffects(sourceEffects: Iterable<MusicEffectParams>, equalizers: List<FilterGraphProvider>) = sourceEffects
        .map {
            // When several equalizers share the stored graph the first in the list is used, and a
            // graph with no match gives no equalizer.
            EditorMusicEffect(
                uuid = it.uuid,
                sourceUri = it.sourceUri,
                effectDurationMs = it.effectDurationMs,
                startOnSourceMs = it.startOnSourceMs,
                startOnTimelineMs = it.startOnTimelineMs,
                volume = it.volume,
                timelineIndex = it.timelineIndex,
                playUri = it.playUri,
                normalSpeedEffectDurationMs = it.normalSpeedEffectDurationMs,
                equalizerEffect = equalizers.firstOrNull { equalizer -> equalizer.filterGraph == it.equalizerEffectFilter },
                sourceTitle = it.sourceTitle,
                sourceDurationMs = it.sourceDurationMs,
                waveData = null,
                type = it.type,
                initialUri = it.initialUri
            )
        }

    /**
     * Appends the whole speed stack after the filtered visual stack, then maps each entry the same
     * way toDrawableModels does.
     */
    fun toDrawableInfos(effects: EffectStacks): List<TimedEffectParams> {
        // Effects of types 7, 2 and 0 are left out
        val visual = effects.getVisualStack().toList().filterNot {
            val effect = it.drawable
            effect.type == 7 ||
                effect.type == 2 ||
                effect.type == 0
        }
        // Speed effects are not filtered by type.
        val speeds = effects.getSpeedStack()
        val stack = visual + speeds

        return stack.map { timedEffect: TimedEffect<*> ->
            val effect = timedEffect.drawable
            // The record names the concrete runtime class of the drawable.
            val name = effect.javaClass.simpleName
            val startTime = timedEffect.startTotal
            // End minus start in the stack's total time; for example, startTotal 1000 and endTotal
            // 3500 give 2500, and both values are converted with toLong.
            val duration = timedEffect.endTotal - timedEffect.startTotal
            val type = effect.type
            // Only a UriEffect contributes its uri; any other effect records an empty string.
            val info = if (effect is UriEffect) effect.uri.toString() else ""
            TimedEffectParams(name, startTime.toLong(), duration.toLong(), type, info)
        }
    }

    /**
     * Same mapping as toDrawableInfos, but over a list the caller supplies, with no filtering and
     * no speed stack.
     */
    fun toDrawableModels(effects: List<TimedEffect<*>>): List<TimedEffectParams> {
        return effects.map { timedEffect: TimedEffect<*> ->
            val effect = timedEffect.drawable
            val name = effect.javaClass.simpleName
            val startTime = timedEffect.startTotal
            val duration = timedEffect.endTotal - timedEffect.startTotal
            val type = effect.type
            val info = if (effect is UriEffect) effect.uri.toString() else ""
            TimedEffectParams(name, startTime.toLong(), duration.toLong(), type, info)
        }
    }

}
