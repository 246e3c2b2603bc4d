/*
 * Robolectric test of MusicEditorViewModel adding a music track. A 3 s AAC track is registered
 * with ShadowMediaExtractor under the song's URI, and the view model is built mostly from proxy
 * collaborators; only the TimelineEditor proxy records its calls, into session. After
 * preparePlayer with one 10 s video, addToTrackList and saveEffects, the saved tracks are read
 * from the last recorded setItems call and the video volume from the last setVolume call.
 */
package app.editor.track

import android.content.Context
import android.media.MediaFormat
import android.net.Uri
import android.os.Vibrator
import android.util.Size
import android.view.SurfaceHolder
import app.editor.timeline.music.EffectAnimationHolder
import app.editor.timeline.music.EffectListProvider
import app.editor.timeline.music.EffectListViewModel
import app.editor.timeline.music.MusicEditorConfig
import com.fenriro.sdk.config.ScaleType
import com.fenriro.sdk.config.VideoDrawParams
import com.fenriro.sdk.core.media.PickerSource
import com.fenriro.sdk.decode.Equalizer
import com.fenriro.sdk.decode.FFmpegExecutor
import com.fenriro.sdk.editor.info.VideoRecordRange
import com.fenriro.sdk.editor.model.ThumbCollectorCache
import com.fenriro.sdk.editor.model.TimelineEditor
import com.fenriro.sdk.player.ScaleMode
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.TrackType
import java.lang.reflect.Proxy
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class MusicEditorViewModelTest {

    /** A collaborator the test doesn't look at: each call is recorded and answers an empty value. */
    private inline fun <reified T> collaborator(calls: MutableList<Pair<String, List<Any?>>> = mutableListOf()): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { proxy, method, args ->
            calls += method.name to (args?.toList() ?: emptyList())
            // The proxy answers by return type. Primitives get zero or false, so equals on a proxy
            // is false even for itself, and toString answers with its own method name. Any other
            // type, void included, gets null. Only hashCode is special-cased, to the proxy's
            // identity hash, so proxies can sit in hash-based collections.
            when (method.returnType) {
                java.lang.Boolean.TYPE -> false
                Integer.TYPE -> 0
                java.lang.Long.TYPE -> 0L
                java.lang.Float.TYPE -> 0F
                List::class.java -> emptyList<Any>()
                Size::class.java -> Size(1080, 1920)
                // Each call makes a new temporary directory, so two calls never return the same
                // folder.
                java.io.File::class.java -> java.nio.file.Files.createTempDirectory("music").toFile()
                String::class.java -> method.name
                else -> if (method.name == "hashCode") System.identityHashCode(proxy) else null
            }
        } as T

    @Test
    fun addedTrackIsPlacedAtThePlayheadAndSavedToTheSession() {
        val context: Context = RuntimeEnvironment.getApplication()
        val trackUri = Uri.parse("file:///music/song.m4a")
        ShadowMediaExtractor.addTrack(
            DataSource.toDataSource(context, trackUri, null),
            MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2).apply {
                // KEY_DURATION is in microseconds: 3_000_000 µs is the 3_000 ms expected below.
                setLong(MediaFormat.KEY_DURATION, 3_000_000L)
            },
            ByteArray(0)
        )
        // Every call on the TimelineEditor proxy lands here as a method name and argument list;
        // the other proxies use a throwaway list.
        val session = mutableListOf<Pair<String, List<Any?>>>()
        // Arguments are positional, so the TimelineEditor proxy must stay fourth for session to
        // record anything. The Vibrator is the real system service.
        val viewModel = MusicEditorViewModel(
            context, collaborator(), collaborator(), collaborator<TimelineEditor>(session), collaborator(),
            MusicEditorConfig(), collaborator(), collaborator(), collaborator(), collaborator(),
            context.getSystemService(Vibrator::class.java), collaborator(), collaborator(), collaborator(),
            EffectListProvider(emptyList()), collaborator(), collaborator(), Equalizer(FFmpegExecutor(context)),
            EffectListViewModel(emptyList(), context, app.editor.R.drawable.bg_effect_error), collaborator(),
            collaborator(), ScaleMode.values().first(), collaborator(), collaborator(), EffectAnimationHolder(),
            ThumbCollectorCache(context), collaborator()
        )
        viewModel.preparePlayer(
            collaborator<SurfaceHolder>(),
            listOf(
                VideoRecordRange(
                    durationMs = 10_000, speed = 1F, sourceUri = Uri.parse("file:///v.mp4"),
                    drawParams = VideoDrawParams(ScaleType.Fill), type = PickerSource.GALLERY
                )
            )
        )

        val id = UUID.randomUUID()
        viewModel.addToTrackList(com.fenriro.sdk.core.data.TrackData(id, "Song", trackUri))
        viewModel.saveEffects()

        // The last setItems call must have exactly one argument, the full list of saved effects;
        // single() throws otherwise.
        val saved = session.last { it.first == "setItems" }.second.single() as List<*>
        val track = saved.single() as EditorMusicEffect
        assertEquals(id, track.uuid.uuid)
        assertEquals(trackUri, track.sourceUri)
        assertEquals(TrackType.TRACK, track.type)
        assertEquals(0L, track.startOnTimelineMs)
        // The whole 3 s song fits into the 10 s video.
        assertEquals(3_000L, track.effectDurationMs)
        // The video volume, untouched, stays the timeline's (the collaborator's 0).
        assertEquals(listOf<Any?>(0F), session.last { it.first == "setVolume" }.second)
        // Adding a track also makes it the selected effect.
        assertEquals(track, viewModel.selectedEffect.value)

        // The same song added again is a second track; the first keeps its place and id.
        viewModel.addToTrackList(com.fenriro.sdk.core.data.TrackData(id, "Song", trackUri))
        viewModel.saveEffects()
        val both = session.last { it.first == "setItems" }.second.single() as List<*>
        // Only the first element is pinned down; the second track's id and start are not checked.
        assertEquals(listOf(id, track.startOnTimelineMs), (both.first() as EditorMusicEffect).let { listOf(it.uuid.uuid, it.startOnTimelineMs) })
        assertEquals(2, both.size)
    }
}
