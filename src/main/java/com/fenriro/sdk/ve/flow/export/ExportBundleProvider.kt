/*
 * Gathers the saved editor session into the Bundle returned when an export finishes.
 * requestResults runs on an IO coroutine and fills three entries. The first is an analytics JSON
 * string built from the exported videos and the stored object and camera effects. The second is a
 * Parcelable array of music tracks, and the third is a JSON array of pixelate regions whose
 * on-screen boxes become percentages of the frame. Effect data is re-read from the session cache
 * directory on every request, and the Bundle goes back paired with the caller's input.
 */
package com.fenriro.sdk.ve.flow.export

import android.os.Bundle
import android.os.Parcelable
import androidx.core.os.bundleOf
import com.fenriro.sdk.core.AppDispatchers
import com.fenriro.sdk.core.data.ResourceKeys
import com.fenriro.sdk.core.data.SessionStorage
import com.fenriro.sdk.core.effect.Effect3
import com.fenriro.sdk.core.effect.RenderParams
import com.fenriro.sdk.core.extensions.TimeUnits
import com.fenriro.sdk.editor.model.VisualEffectParams
import com.fenriro.sdk.effect.registry.EffectRegistry
import com.fenriro.sdk.effects.mask.MaskDrawableEffect
import com.fenriro.sdk.config.VideoInfo
import com.fenriro.sdk.effects.timeline.EffectStacks
import com.fenriro.sdk.effects.timeline.VisualEffect
import com.fenriro.sdk.export.ResultSource
import com.fenriro.sdk.k.n.palette.SystemFontProvider
import com.fenriro.sdk.veui.data.EditorStorage
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import kotlin.math.hypot
import kotlin.math.max

class ExportBundleProvider(
    private val sessionHelper: EditorStorage,
    private val sessionSerializer: SessionStorage
) : ResultSource {

    private val scope = CoroutineScope(AppDispatchers.getIoDispatcher())

    /**
     * Returns a Deferred at once, and the Bundle is ready when the caller awaits it. A null input
     * is passed through as is under export_input.
     */
    override fun requestResults(input: Parcelable?, videosInfo: List<VideoInfo>): Deferred<Bundle> {
        return scope.async {
            val bundle = Bundle().apply {
                putString("analytics", buildAnalyticsJson(videosInfo))
                putParcelableArray("music", loadMusicEffects().toTypedArray())
                putString("pixelate", buildPixelateJson(videosInfo))
            }
            bundleOf("export_input" to input, "export_output" to bundle)
        }
    }

    /**
     * Created on the first fontName call, with no locking around its creation.
     */
    private val fontProvider by lazy(LazyThreadSafetyMode.NONE) { SystemFontProvider() }

    /** The name of the system font that a text effect's typeface index points at. */
    private fun fontName(typefaceIndex: Int): String =
        fontProvider.getEffects().getOrNull(typefaceIndex)?.name ?: typefaceIndex.toString()

    /**
     * Reads the stored music effects from the cache directory and keeps only the title, track type
     * and uri of each, so the list can travel as Parcelables.
     */
    private fun loadMusicEffects(): List<MusicEffectExportData> {
        return SessionJsonSerializer.loadMusicEffects(sessionHelper.getCacheDirectory()).map {
            MusicEffectExportData(
                title = it.sourceTitle,
                type = it.type,
                uri = it.sourceUri
            )
        }
    }

    /**
     * Duration comes only from the first VideoInfo and is 0 when the list is empty. Sources are
     * deduplicated across all videos, so video_count counts distinct sources, not videos.
     */
    private fun buildAnalyticsJson(videosInfo: List<VideoInfo>): String {
        val objectEffects =
            SessionJsonSerializer.loadAllObjectEffects(sessionHelper.getCacheDirectory())
        // These params are matched by uuid in collectEffectNames, where only sticker and text
        // params yield a name.
        val emojiEffects = objectEffects.filterIsInstance<VisualEffectParams>()
        val videoInfo = videosInfo.firstOrNull()
        val sources = videosInfo.flatMap { info -> info.sources }.distinct()
        val json = mapOf(
            "video_duration" to TimeUnits.microsToMillisExact(
                videoInfo?.exportedVideoDurationMs ?: 0
            ),
            "video_resolutions" to videosInfo.map { info -> info.size.toString() }.distinct(),
            "camera_effects" to sessionSerializer.deserializeCameraEffects().distinct(),
            "post_processing_effects" to videosInfo.map { info ->
                collectEffectNames(info.effects, emojiEffects)
            }
                .flatten()
                .distinct(),
            "video_count" to sources.size,
            "video_sources" to sources.map { sources ->
                mapOf(
                    "title" to sources.title,
                    "type" to sources.type,
                    "duration" to sources.duration,
                    "startTime" to TimeUnits.millisToMicros(sources.startMs.toLong()),
                    "endTime" to TimeUnits.millisToMicros(sources.endMs.toLong())
                )
            }
        )
        return JSONObject(json).toString()
    }

    /**
     * Maps each visual and speed effect to a resource key by its drawable's type code. An
     * unhandled code or a failed lookup gives null, which mapNotNull drops, and the caller removes
     * duplicates.
     */
    private fun collectEffectNames(
        effects: EffectStacks,
        emojiEffects: List<VisualEffectParams>
    ): List<String> {
        return (effects.getVisualStack() + effects.getSpeedStack()).mapNotNull { effect ->
            // Resource key for each drawable type code
            when (effect.drawable.type) {
                // Keyed by the cached file's name without extension, so a cacheKey of
                // /cache/abc.png gives abc.
                0 ->
                    ResourceKeys.colorKey(File((effect as VisualEffect).drawable.cacheKey).nameWithoutExtension)

                // Codes 1, 3 and 8 all look up the drawable's class simple name in EffectRegistry
                // and differ only in the key builder. A name with no registry entry produces no
                // key.
                1 ->
                    EffectRegistry.getResourceNameBySimpleName(effect.drawable::class.java.simpleName)
                        ?.let(ResourceKeys::fxKey)

                // Found in the session params by uuid. A sticker is keyed by its title, a text by
                // its font name, and any other kind gives null.
                2, 7 -> emojiEffects
                    .firstOrNull { it.uuid.uuid == effect.drawable.uuid }?.let { emoji ->
                        when (emoji) {
                            is VisualEffectParams.StickerEffectParams -> ResourceKeys.stickerKey(
                                emoji.title
                            )

                            is VisualEffectParams.TextEffectParams -> ResourceKeys.textKey(fontName(emoji.appearanceParams.typefaceIndex))
                            else -> null
                        }
                    }

                3 ->
                    EffectRegistry.getResourceNameBySimpleName(effect.drawable::class.java.simpleName)
                        ?.let(ResourceKeys::timeKey)

                // Keyed by the last path segment of the mask uri, falling back to an empty string
                // when there is no uri or segment.
                4 -> ResourceKeys.maskKey(
                    ((effect as VisualEffect).drawable as MaskDrawableEffect).uri?.lastPathSegment
                        ?: ""
                )

                8 ->
                    EffectRegistry.getResourceNameBySimpleName(effect.drawable::class.java.simpleName)
                        ?.let(ResourceKeys::transitionKey)

                else -> null
            }
        }
    }

    /**
     * Crosses every video with every stored pixelate effect, so an effect appears once for each
     * video whose stacks hold it with a readable buffer. With no matches the result is [].
     */
    private fun buildPixelateJson(videosInfo: List<VideoInfo>): String {
        val pixelateEffects =
            SessionJsonSerializer.loadPixelateEffects(sessionHelper.getCacheDirectory())

        val list = ArrayList<ExportPixelateData>()

        videosInfo.forEach { video ->
            pixelateEffects.forEach { effect ->

                val effect1 = video.effects.findByUuid(effect.uuid.uuid)

                // Only a VisualEffect whose render params are RenderParams is read, and only when
                // its buffer is non-null.
                if (effect1 is VisualEffect && (effect1.drawable as Effect3).renderParamsProvider is RenderParams) {

                    (effect1.drawable as Effect3).renderParamsProvider.buffer?.let { it ->

                        val array = FloatArray(it.capacity())

                        // Copies capacity() floats into the array and moves the buffer's position
                        // forward by that many.
                        it.get(array)

                        // Floats 0,1 and 6,7 are used as opposite corners of the box, in the same
                        // units as the video size.
                        val x1 = array[0]
                        val y1 = array[1]
                        val x2 = array[6]
                        val y2 = array[7]

                        val width = video.size.width.toFloat()
                        val height = video.size.height.toFloat()

                        val widthCircle = x2 - x1
                        val heightCircle = y2 - y1

                        val centerX = x1 + (widthCircle / 2)
                        val centerY = y1 + (heightCircle / 2)

                        // The radius uses the longer side of both the frame and the box.
                        val maxSize = max(width, height)

                        val maxRadius = max(widthCircle, heightCircle)

                        // For a 1920×1080 frame with corners (100,200) and (300,400), the box is
                        // 200×200 with center (200,300). A circle gives 200/1920/2 ≈ 0.052, a
                        // square gives hypot(200,200)/1920 ≈ 0.147, and any other type gives 0.
                        // The result is x ≈ 10.4, y ≈ 27.8 and radius ≈ 5.2 or 14.7.
                        val relativeRadius = when {
                            ObjectEffect.PixelateEffect.ShapeType.isCircle(effect.type) -> {
                                maxRadius / maxSize / 2
                            }
                            ObjectEffect.PixelateEffect.ShapeType.isSquare(effect.type) -> {
                                hypot(maxRadius.toDouble(), maxRadius.toDouble()).toFloat() / maxSize
                            }
                            else -> 0f
                        }

                        // Center and radius as percentages of the video frame
                        val coordinateParams = ExportPixelateData.CoordinateParams(
                            x = centerX / width * 100,
                            y = centerY / height * 100,
                            width = width,
                            height = height,
                            radius = relativeRadius * 100
                        )

                        // The effect is kept as a start and a duration on the timeline in ms; its
                        // times go out in µs, the end being start plus duration.
                        list.add(
                            ExportPixelateData(
                                id = effect.uuid.toString(),
                                type = effect.type,
                                startTime = TimeUnits.millisToMicros(effect.startOnTimelineMs),
                                endTime = TimeUnits.millisToMicros(effect.startOnTimelineMs + effect.effectDurationMs),
                                params = coordinateParams
                            )
                        )
                    }
                }
            }
        }

        // Each entry becomes one JSON object through ExportPixelateSerializer, in the order found.
        return JSONArray().apply {
            list.forEach {
                put(ExportPixelateSerializer.serialize(it))
            }
        }.toString()
    }
}
