package com.fenriro.sdk.veui.ui.trimmer

import com.fenriro.sdk.editor.info.VideoRecordRange
import com.fenriro.sdk.veui.data.EditorEffectConverter
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import java.io.File

internal class VideoTrimmerViewModel(
    sessionHelperFactory: EditorSessionHelper.Factory,
    private val assetsDataSource: AssetsDataSource,
    private val resourcesDataSource: ResourcesDataSource,
    private val timelineDataSource: TimelineDataSource
) : BaseVideoPlaybackViewModel(sessionHelperFactory, assetsDataSource, resourcesDataSource, timelineDataSource) {

    private fun applyResources(restResources: MutableList<VideoRecordRange>) {
        launchCoroutine {
            // An empty list skips insertion, thumbnail generation and seeking.
            if (restResources.isNotEmpty()) {
                insertVideoRanges(restResources)
                makeRangeThumbs()
                // Seek only when a range is selected, and only after its thumbnails are built.
                selectedRange.value?.let {
                    seekPastVideoRecord(it)
                }
            }
        }
    }

    /**
     * Keeps files whose path is not listed, matching the full path string exactly.
     */
    private class UnlistedFileFilter(val resources: List<String>) : (File) -> Boolean {
        override fun invoke(file: File): Boolean = !resources.contains(file.path)
    }

    private fun serializeTransitionsAsEffects() {
        launchCoroutine {
            // With no current ranges, an empty effect list is saved, replacing stored timed
            // effects.
            val transitionEffects = currentRanges.value?.let { (transitions, ranges) ->
                buildRenderRequests(transitions, ranges)
            } ?: emptyList()
            val timedEffectParams = EditorEffectConverter.toDrawableModels(transitionEffects)
            SessionJsonSerializer.saveTimedEffects(editorSessionHelper.sessionFile, timedEffectParams)
        }
    }

    private fun onVideoPositionChanged(start: Long, end: Long) {
        launchCoroutine {
            seekTo(start)
            // The seek uses the start, but the window and reported position use the end.
            updateWindowFromPosition(end)
            playbackPosition.value = end
        }
    }

    private fun serializeVideoRanges() {
        launchCoroutine {
            // toList() copies the lists, so later changes are not saved.
            editorSessionHelper.saveRanges(
                currentRangesStart.toList(),
                currentRangesEnd.toList(),
                rangeOffset
            )
        }
    }
}
