/*
 * Restores a recorded session and keeps the session's cache files up to date. It turns the stack
 * of recorded chunks into a stack of editor, trimmer and camera fragments, which it posts as
 * SessionState. It works out and saves the screen to resume at, and it writes music-effect data
 * for the timeline. Disk work goes through SessionJsonSerializer in the directory from
 * sessionParamsProvider, mostly inside an IO-dispatcher scope. updateEntryPoint and the
 * loadEntryPoint call made while building the stack both touch the same saved entry-point value.
 */
package com.fenriro.sdk.ve.flow.draft

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fenriro.sdk.session.SessionPresenter
import com.fenriro.sdk.session.SessionType
import com.fenriro.sdk.ar.handler.CameraStorage
import com.fenriro.sdk.camera.viewmodel.CameraFragment
import com.fenriro.sdk.core.AppDispatchers
import com.fenriro.sdk.core.data.CacheDirectoryProvider
import com.fenriro.sdk.core.data.MediaMode
import com.fenriro.sdk.core.data.Session
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.media.PickerSource
import com.fenriro.sdk.core.media2.MediaInfo
import com.fenriro.sdk.core.media2.isMediaAvailable
import com.fenriro.sdk.core.ui.ConsumableValue
import com.fenriro.sdk.editor.model.EditorArgs
import com.fenriro.sdk.editor.model.TimelineEditor
import com.fenriro.sdk.editor.state.AspectViewModel
import com.fenriro.sdk.editor.state.EffectsViewModel
import com.fenriro.sdk.editor.info.VideoRangeList
import com.fenriro.sdk.editor.info.VideoRecordRange
import com.fenriro.sdk.editor.info.toRecordRange
import com.fenriro.sdk.ve.flow.FlowScreen
import com.fenriro.sdk.veui.data.EditorEffectConverter
import com.fenriro.sdk.veui.data.EditorStorage
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.ui.editor.EditorFragment
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerFragment
import java.util.Stack
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SessionManager internal constructor(
    private val cameraSessionHelper: CameraStorage,
    private val sessionParamsProvider: CacheDirectoryProvider,
    private val editorSessionProvider: EffectsViewModel,
    private val videoTrimmerSessionProvider: AspectViewModel,
    private val cameraSessionProvider: SessionPresenter,
    private val editorSessionHelper: EditorStorage,
    private val timelineEditor: TimelineEditor,
    private val context: Context
) {
    /**
     * Each state is wrapped in ConsumableValue and set with postValue from the IO scope, so
     * observers receive it on the main thread.
     */
    private val sessionState: MutableLiveData<ConsumableValue<SessionState>> = MutableLiveData()
    private val scope = CoroutineScope(AppDispatchers.getIoDispatcher())

    fun getSessionState(): LiveData<ConsumableValue<SessionState>> = sessionState

    fun saveEntryPoint(entryPoint: FlowScreen) {
        scope.launch {
            SessionJsonSerializer.saveEntryPoint(
                sessionParamsProvider.getCacheDirectory(),
                entryPoint.toString()
            )
        }
    }

    fun addCameraTrackToMusicEffects(videos: List<MediaInfo>, trackData: TrackData?) {
        // Without a track, nothing is written.
        if (trackData != null) {
            scope.launch {
                // The block builds a single music source starting at 0 and covering the summed
                // duration of all the videos (for example, 3000 ms and 2000 ms clips give 5000
                // ms). It puts that source on the timeline and returns its filter models to be
                // saved.
                SessionJsonSerializer.saveMusicEffectsLazy(sessionParamsProvider.getCacheDirectory()) {
                    val duration = videos.fold(0L, { acc, video -> acc + video.durationMs })
                    val source = editorSessionHelper.buildSource(trackData, 0L, 0L, duration, 0L)
                    timelineEditor.setItems(listOf(source))
                    EditorEffectConverter.toFilterModels(listOf(source))
                }
            }
        }
    }

    fun loadLastSession(restored: Boolean) {
        scope.launch {
            // The stack is built on the IO dispatcher because it checks whether media is available
            // on the device.
            val editorStack = buildEditorStack(cameraSessionHelper.getRecordedChunks())

            sessionState.postValue(ConsumableValue(SessionState(editorStack, restored)))
        }
    }

    /**
     * Runs on the caller's thread, unlike saveEntryPoint, which launches on the scope.
     */
    fun updateEntryPoint() {
        var entryPoint = FlowScreen.DEFAULT

        val allChunks = cameraSessionHelper.getRecordedChunks()

        // Chunks are popped from newest to oldest and each match overwrites, so the oldest chunk
        // that sets a value wins. For example, bottom-to-top [CAMERA with records, EDITOR] ends as
        // CAMERA.
        while (allChunks.isNotEmpty()) {
            val lastChunk = allChunks.pop()

            when (lastChunk.type) {
                MediaMode.CAMERA -> {
                    // A camera chunk with no records leaves the current value unchanged.
                    if (lastChunk.videoRecords.isNotEmpty()) {
                        entryPoint = FlowScreen.CAMERA
                    }
                }
                MediaMode.TRIMMER -> {
                    entryPoint = FlowScreen.TRIMMER
                }
                MediaMode.EDITOR -> {
                    entryPoint = FlowScreen.EDITOR
                }
            }
        }

        SessionJsonSerializer.saveEntryPoint(sessionParamsProvider.getCacheDirectory(), entryPoint.toString())
    }

    fun addTrimmedCameraTrackToMusicEffects(
        recordRanges: List<VideoRecordRange>,
        trackData: TrackData?
    ) {
        scope.launch {
            SessionJsonSerializer.saveMusicEffectsLazy(sessionParamsProvider.getCacheDirectory()) {
                val audioTracksData = buildTrackInfos(recordRanges, trackData)
                val allTracks = toTimelineTracks(audioTracksData)
                timelineEditor.setItems(allTracks)

                return@saveMusicEffectsLazy EditorEffectConverter.toFilterModels(allTracks)
            }
        }
    }

    private fun loadEntryPoint(): FlowScreen {
        // A missing entry is written back as DEFAULT so later reads find it. A stored name that is
        // not a FlowScreen constant makes valueOf throw IllegalArgumentException.
        val entryScreen = SessionJsonSerializer.loadEntryPoint(sessionParamsProvider.getCacheDirectory())

        return if (entryScreen == null) {
            val defaultEntryPoint = FlowScreen.DEFAULT

            SessionJsonSerializer.saveEntryPoint(sessionParamsProvider.getCacheDirectory(), defaultEntryPoint.toString())
            FlowScreen.DEFAULT
        } else {
            FlowScreen.valueOf(entryScreen)
        }
    }

    private fun toTimelineTracks(trackInfo: List<TrackInfo>): List<com.fenriro.sdk.effect.track.TrackInfo> {
        val allTracks = mutableListOf<com.fenriro.sdk.effect.track.TrackInfo>()
        // Sources are laid end to end on the timeline: durations of 2000 ms and 1500 ms give
        // offsets of 0 ms and 2000 ms.
        var offsetMs = 0L

        trackInfo.forEach {
            val source = editorSessionHelper.buildSource(
                it.trackData,
                it.startOffsetMs,
                it.startOffsetMsOnSource,
                it.durationMs,
                offsetMs
            )

            offsetMs += source.duration

            allTracks.add(source)
        }

        return allTracks
    }

    private fun buildEditorStack(
        chunks: Stack<Session>
    ): Stack<Fragment> {
        val editorStack = Stack<Fragment>()

        // The newest chunk is popped first and lands at the bottom, so the oldest restorable chunk
        // ends up on top of the returned stack.
        while (chunks.isNotEmpty()) {
            val chunk = chunks.pop()

            // Records whose media is no longer available are dropped.
            val chunkModels = chunk.videoRecords.mapNotNull { recordedMedia ->
                if (recordedMedia.isMediaAvailable(context)) recordedMedia.toRecordRange() else null
            }

            // A chunk with no usable records is skipped unless it is a camera chunk, which goes on
            // to the extra check below.
            if (chunkModels.isNotEmpty() || chunk.type == MediaMode.CAMERA) {
                val trackList = VideoRangeList(chunkModels)
                val musicInfo = chunk.musicTrack

                when (chunk.type) {
                    MediaMode.EDITOR -> {
                        editorStack.push(
                            EditorFragment.newInstance(
                                EditorArgs(trackList)
                            )
                        )
                        // Each pushed screen triggers execute on its matching provider.
                        editorSessionProvider.execute()
                    }
                    MediaMode.TRIMMER -> {
                        editorStack.push(
                            VideoTrimmerFragment.newInstance(
                                trackList,
                                musicInfo,
                                false,
                                true
                            )
                        )
                        videoTrimmerSessionProvider.execute()
                    }
                    MediaMode.CAMERA -> {
                        // A camera chunk with records (counted before the availability filter) is
                        // always restored. An empty one is restored only if a newer chunk has
                        // already been pushed and the saved entry point is CAMERA. Reading that
                        // value may write DEFAULT as a side effect.
                        if (chunk.videoRecords.isNotEmpty() || (editorStack.isNotEmpty() && loadEntryPoint() == FlowScreen.CAMERA)) {
                            editorStack.push(
                                CameraFragment.newInstance(
                                    musicInfo,
                                    null,
                                    SessionType.RESTORED_SESSION
                                )
                            )
                            cameraSessionProvider.execute()
                        }
                    }
                }
            }
        }

        return editorStack
    }

    private fun isCameraRecord(range: VideoRecordRange?): Boolean {
        return range != null && range.type == PickerSource.CAMERA
    }

    /**
     * Maps the camera parts of the timeline to music placements, skipping other sources, so that
     * the track plays continuously across the camera segments only.
     */
    private fun buildTrackInfos(list: List<VideoRecordRange>, trackData: TrackData?): List<TrackInfo> {
        if (trackData == null) return emptyList()

        var startMs = 0L
        val cameraRanges = mutableListOf<Pair<LongRange, Long>>()

        list.forEach { range ->
            if (isCameraRecord(range)) {
                val lastElement = cameraRanges.lastOrNull()
                // A camera range that starts exactly where the previous camera range ended is
                // merged into it.
                if (lastElement != null && lastElement.first.last == startMs) {
                    cameraRanges[cameraRanges.lastIndex] = lastElement.first.first..(lastElement.first.last + range.playDuration) to lastElement.second
                } else {
                    // A new, separated range picks up the track where the previous range stopped.
                    // For example, camera 1000, gallery 500, camera 2000 gives placements (0, 0,
                    // 1000) and (1500, 1000, 2000).
                    val trackOffset = lastElement?.second ?: 0L
                    val trackAvailableDuration = if (lastElement != null) lastElement.first.last - lastElement.first.first else 0L

                    cameraRanges.add((startMs..(startMs + range.playDuration)) to (trackOffset + trackAvailableDuration))

                }
            }

            startMs += range.playDuration
        }

        // The pair's range gives the timeline start and duration, and its second value gives the
        // offset into the track.
        val tracks = cameraRanges.map {
            TrackInfo(
                trackData,
                it.first.first,
                it.second,
                it.first.last - it.first.first
            )
        }

        return tracks
    }
}
