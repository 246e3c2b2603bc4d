package com.fenriro.sdk.export

import com.fenriro.sdk.gallery.shown
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.veui.ui.editor.EditorViewModel
import app.editor.track.MusicEditorViewModel
import com.fenriro.sdk.core.data.TrackData
import org.koin.androidx.viewmodel.ext.android.getViewModel
import com.fenriro.sdk.editor.R as EditorR
import com.dordarix.chatterstreams.StartExample
import com.dordarix.chatterstreams.TestLicense
import com.dordarix.chatterstreams.VideoEditorModule
import com.fenriro.sdk.media.MediaFiles
import com.fenriro.sdk.ve.flow.FlowScreen
import com.fenriro.sdk.ve.flow.VideoCreationActivity
import com.fenriro.sdk.ve.flow.getTopFragment
import android.os.ParcelUuid
import com.fenriro.sdk.editor.model.TimelineEditor
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.TrackType
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class EditorSaveExportTest {

    @After
    fun tearDown() {
        Thread.currentThread().uncaughtExceptionHandler = null
        stopKoin()
        TestLicense.clear()
    }

    private fun probe(file: File): List<String> {
        val process = ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,width,height,duration:format=duration",
            "-of", "default=noprint_wrappers=1", file.path).start()
        return process.inputStream.bufferedReader().readLines().also { process.waitFor() }
    }

    private fun touch(view: View, action: Int) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1f, 1f, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** [item] of the effects panel held from 0 s while the playback reaches [toMs], let go; the panel's Done. */
    private fun holdInPanel(editor: VideoCreationActivity, item: View, toMs: Int) {
        val viewModel = ViewModelProvider(editor).get(EditorViewModel::class.java)
        viewModel.onProgressChanged(0)
        touch(item, MotionEvent.ACTION_DOWN)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        viewModel.onProgressChanged(toMs)
        touch(item, MotionEvent.ACTION_UP)
        editor.findViewById<View>(EditorR.id.playbackControllerDoneButton).shown().performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** Lets the background work and the main looper run until [done]. */
    private fun waitFor(done: () -> Boolean, what: () -> String) {
        var waits = 0
        shadowOf(Looper.getMainLooper()).idle()
        while (!done() && waits++ < 1500) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(what(), done())
    }

    /** Save: the editor's Next, then the cover screen's Done; the export's result once it has ended. */
    private fun saveThroughTheCover(editor: VideoCreationActivity): ExportResult2? {
        editor.findViewById<TextView>(EditorR.id.editorNextButton).shown().performClick()
        waitFor({ editor.getTopFragment()?.tag == "ExtendedCoverImageFragment" }) { "${editor.supportFragmentManager.fragments}" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        editor.findViewById<View>(EditorR.id.extendedCoverImageDoneButton).shown().performClick()
        val state = GlobalContext.get().get<ExportStateHolder>().state
        waitFor({ state.value is ExportResult2.Success || state.value is ExportResult2.Error }) { "${state.value}" }
        return state.value
    }

    /** The music editor opened from the editor, [edit] there, its Done: back in the editor. */
    private fun inTheMusicEditor(editor: VideoCreationActivity, edit: MusicEditorViewModel.() -> Unit) {
        editor.findViewById<View>(EditorR.id.editorMusicBtn).shown().performClick()
        waitFor({ editor.getTopFragment()?.tag == "MusicEditorFragment" }) { "${editor.supportFragmentManager.fragments}" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        editor.getViewModel<MusicEditorViewModel>().edit()
        editor.getTopFragment()!!.requireView().findViewById<View>(EditorR.id.playbackControllerDoneButton).shown().performClick()
        waitFor({ editor.getTopFragment()?.tag == "EditorFragment" }) { "${editor.supportFragmentManager.fragments}" }
    }

    private lateinit var host: StartExample.HostActivity

    /**
     * Behind [licence], the host (the start example) opens the editor for [promise] with clips of [seconds]
     * each (picture and sound track), the clips [made], and a clip named [missing] that is not on the device; gives the editor
     * once its screen shows.
     */
    private fun openEditor(licence: String, promise: StartExample.PrintingPromise, vararg seconds: Int, missing: String? = null, made: List<File> = emptyList()): VideoCreationActivity {
        TestLicense.place(licence)
        val app = RuntimeEnvironment.getApplication()
        val clips = seconds.mapIndexed { i, length -> MediaFiles.video(app.filesDir, "${'a' + i}.mp4", length) } + made
        host = Robolectric.buildActivity(StartExample.HostActivity::class.java).setup().get()
        val editor = StartExample.run(promise, host) { intent ->
            intent.putExtra("EXTRA_ENTRY_POINT", FlowScreen.EDITOR).putExtra("EXTRA_PREDEFINED_VIDEOS",
                (clips + listOfNotNull(missing).map { File(app.filesDir, it) }).map { Uri.fromFile(it) }.toTypedArray())
        } as VideoCreationActivity
        waitFor({ editor.getTopFragment()?.tag == "EditorFragment" }) { "${editor.supportFragmentManager.fragments}" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return editor
    }

    @Test
    fun saveInTheEditorGivesTheHostTheExportedFile() {
        val promise = StartExample.PrintingPromise()
        // The host names a third clip that is not there: the editor skips it.
        val editor = openEditor("""{"client_id":"test","platforms":["Android"],"veSdk":{"supportsPiP":true,"ppEffects":[202]}}""", promise, 1, 2, missing = "gone.mp4")
        val app = RuntimeEnvironment.getApplication()

        // Slow motion (the licence's 202), held in the time effects panel from 0 s while the playback (the
        // native renderer's) reaches 1.5 s, in the second clip; let go; Done.
        editor.findViewById<View>(EditorR.id.editorTimeEffectsBtn).shown().performClick()
        val panel = editor.findViewById<RecyclerView>(EditorR.id.editorVisualAndTimeEffectsRv)
        waitFor({ panel.adapter?.itemCount == 1 }) { "time effects listed" }
        panel.measure(0, 0)
        panel.layout(0, 0, 1000, 200)
        val slowMotion = panel.findViewHolderForAdapterPosition(0)!!.itemView
        holdInPanel(editor, slowMotion, 1_500)
        val slowed = GlobalContext.get().get<TimelineEditor>().getState().getSpeedStack().single()
        assertEquals(listOf(0, 0, 1, 500), listOf(slowed.startWindow, slowed.startTime, slowed.endWindow, slowed.endTime))

        // Music from 0.5 s on for 2 s, as the music editor saves it onto the timeline.
        val music = MediaFiles.sine(app.filesDir, "music.wav", 3.0, frequency = 660)
        val musicUri = Uri.fromFile(music)
        GlobalContext.get().get<TimelineEditor>().setItems(listOf(EditorMusicEffect(
            ParcelUuid(UUID.randomUUID()), musicUri, 2000, 0, 500, 1f, 0, musicUri, 2000, null, "music", 3000, null, TrackType.TRACK
        )))

        // Save: the editor's Next, then the cover screen hands its cover to the activity.
        editor.findViewById<TextView>(com.fenriro.sdk.editor.R.id.editorNextButton).shown().performClick()
        waitFor({ editor.getTopFragment()?.tag == "ExtendedCoverImageFragment" }) { "${editor.supportFragmentManager.fragments}" }
        val cover = File(app.filesDir, "cover.png").apply { MediaFiles.ffmpeg("-f", "lavfi", "-i", "color=size=90x160", "-frames:v", "1", path) }
        editor.setSource(Uri.fromFile(cover))
        val state = GlobalContext.get().get<ExportStateHolder>().state
        waitFor({ state.value is ExportResult2.Success || state.value is ExportResult2.Error }) { "${state.value}" }

        val result = state.value as ExportResult2.Success
        val exported = result.videoList.single()
        val video = File(exported.sourceUri.path!!)
        // A real MP4 of both clips (1 s + 2 s, of which 1.5 s at half speed: 4.5 s) in the size the export
        // chose, with the sound track.
        val probe = probe(video)
        assertEquals("$probe", listOf("video", "audio"), probe.filter { it.startsWith("codec_type=") }.map { it.substringAfter('=') })
        assertTrue("$probe", "width=${exported.width}" in probe && "height=${exported.height}" in probe)
        // The picture, the sound track (the clips' sound stretched with them, and the music) and the file.
        val seconds = probe.filter { it.startsWith("duration=") }.map { it.substringAfter('=').toDouble() }
        assertTrue("$seconds", seconds.size == 3 && seconds.all { it in 4.3..4.8 })
        assertEquals("GIF8", File(exported.interactivePreviewUri.path!!).readBytes().copyOf(4).decodeToString())
        assertTrue(File(result.preview.path!!).length() > 0 && File(result.metaUri.path!!).exists())
        host.onActivityResult(VideoEditorModule.REQUEST_VIDEO_CREATION, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)
        assertEquals("resolved", promise.settled?.substringBefore(' '))
        assertTrue("${promise.settled}", video.name in promise.settled!!)
    }

    @Test
    fun aVideoWithAMaskHeldInTheEditorIsExported() {
        val editor = openEditor("""{"client_id":"test","platforms":["Android"],"veSdk":{"supportsPiP":true}}""", StartExample.PrintingPromise(), 3)

        // Masks: the bundled circle_frame, held while the playback reaches 3 s; Done.
        editor.findViewById<View>(EditorR.id.editorMaskEffectsBtn).shown().performClick()
        val panel = editor.findViewById<RecyclerView>(EditorR.id.editorVisualAndTimeEffectsRv)
        fun masks() = (panel.adapter as com.fenriro.sdk.veui.ui.EffectsAdapter).currentList
        waitFor({ masks().any { it.title == "circle_frame" } }) { "masks listed: ${masks().map { it.title }}" }
        panel.measure(0, 0)
        panel.layout(0, 0, 1000, 200)
        val mask = panel.findViewHolderForAdapterPosition(masks().indexOfFirst { it.title == "circle_frame" })!!.itemView
        holdInPanel(editor, mask, 3_000)
        assertEquals(listOf("MaskDrawableEffect"), ViewModelProvider(editor).get(EditorViewModel::class.java).effectsViewModel.state.thirdItems.value
            .filterIsInstance<com.fenriro.sdk.editor.model.TimedEffectParams>().map { it.drawableClassName })

        // Save; the cover screen's Done: the export runs through the masked frames to its end.
        val result = saveThroughTheCover(editor) as ExportResult2.Success
        val video = File(result.videoList.single().sourceUri.path!!)
        val seconds = probe(video).filter { it.startsWith("duration=") }.map { it.substringAfter('=').toDouble() }
        assertTrue("$seconds", seconds.isNotEmpty() && seconds.all { it in 2.8..3.3 })
    }

    @Test
    fun coverKeptFromTheVideoReachesTheHostAsAnImage() {
        val editor = openEditor("""{"client_id":"test","platforms":["Android"],"veSdk":{"supportsPiP":true}}""", StartExample.PrintingPromise(), 1)

        // Save; on the cover screen the user keeps the video's own frame (no gallery image) and taps Done.
        val result = saveThroughTheCover(editor) as ExportResult2.Success

        // The host's result carries the cover: an image in the cover size the editor set.
        val size = GlobalContext.get().get<com.fenriro.sdk.veui.data.EditorStateHolder>().state!!.coverFrameSize
        val probe = probe(File(result.preview.path!!))
        assertTrue("$probe", "width=${size.width}" in probe && "height=${size.height}" in probe)
    }

    /** The mean loudness of the file's sound in dB, in stereo as the export's sound track is. */
    private fun loudness(file: File): Double {
        val process = ProcessBuilder("ffmpeg", "-nostdin", "-i", file.path, "-ac", "2", "-af", "volumedetect", "-f", "null", "-")
            .redirectErrorStream(true).start()
        val log = process.inputStream.bufferedReader().readText().also { process.waitFor() }
        return Regex("mean_volume: (-?[0-9.]+) dB").find(log)!!.groupValues[1].toDouble()
    }

    @Test
    fun theVideoVolumeOfTheMusicEditorReachesTheSoundOfAnExportWithoutMusic() {
        val uncaught = mutableListOf<Throwable>()
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> uncaught += e }
        val editor = openEditor("""{"client_id":"test","platforms":["Android"],"veSdk":{"supportsPiP":true}}""", StartExample.PrintingPromise(), 3)

        // The music editor takes the editor's place; the video volume set to 40 % (what its sheet
        // hands on), no music, Done.
        inTheMusicEditor(editor) { setVolumeLevel(0.4F) }

        // Save; the cover screen's Done.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val result = saveThroughTheCover(editor) as ExportResult2.Success

        // The clip's own sound, 40 % as loud (8 dB less); nothing thrown on the way.
        val video = File(result.videoList.single().sourceUri.path!!)
        val probe = probe(video)
        assertEquals("$probe", listOf("video", "audio"), probe.filter { it.startsWith("codec_type=") }.map { it.substringAfter('=') })
        assertEquals(loudness(File(RuntimeEnvironment.getApplication().filesDir, "a.mp4")) - 8, loudness(video), 1.5)
        assertEquals(emptyList<Throwable>(), uncaught)
    }

    @Test
    fun theSoundOfAnExportWithMusicAcrossAClipWhoseSoundEndsEarlyIsAsLongAsItsPicture() {
        val app = RuntimeEnvironment.getApplication()
        // Clip A's sound 20 ms shorter than its picture, as ffmpeg makes it; clip B after it. A is short, so the
        // mixing reaches A's sound's end before B's sound is decoded (after the song's, on one decoder thread).
        val a = File(app.filesDir, "a.mp4").apply { MediaFiles.ffmpeg("-f", "lavfi", "-i", "testsrc=size=640x352:rate=25:duration=0.52",
            "-f", "lavfi", "-i", "sine=frequency=790:duration=0.5", "-ac", "1", "-pix_fmt", "yuv420p", path) }
        val b = File(app.filesDir, "b.mp4").apply { MediaFiles.ffmpeg("-f", "lavfi", "-i", "testsrc=size=352x624:rate=25:duration=2.6",
            "-f", "lavfi", "-i", "sine=frequency=1170:duration=2.6", "-ac", "1", "-pix_fmt", "yuv420p", path) }
        val editor = openEditor("""{"client_id":"test","platforms":["Android"],"veSdk":{"supportsPiP":true}}""", StartExample.PrintingPromise(), made = listOf(a, b))

        // The music editor: a song of the phone placed at 0, the video at 40 %, Done.
        val song = Uri.fromFile(MediaFiles.sine(app.filesDir, "song.wav", 8.0, frequency = 1530))
        inTheMusicEditor(editor) { addToTrackList(TrackData(UUID.randomUUID(), "Song", song)); setVolumeLevel(0.4F) }

        // Save; the cover screen's Done.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val result = saveThroughTheCover(editor) as ExportResult2.Success

        // The sound track as long as the picture (0.52 s + 2.60 s): no song mixed alone past B's start.
        val probe = probe(File(result.videoList.single().sourceUri.path!!))
        val (picture, sound) = probe.filter { it.startsWith("duration=") }.take(2).map { it.substringAfter('=').toDouble() }
        assertEquals("$probe", 3.12, picture, 0.005)
        assertEquals("$probe", picture, sound, 0.005)
    }
}
