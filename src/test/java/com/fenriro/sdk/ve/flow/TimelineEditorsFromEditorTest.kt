package com.fenriro.sdk.ve.flow

import com.fenriro.sdk.gallery.FlowStart
import com.fenriro.sdk.gallery.shown
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import app.timeline.objecteditor.ObjectEffectEditorViewModel
import com.fenriro.sdk.editor.model.VisualEffectParams
import com.fenriro.sdk.k.n.palette.TextOnVideoAppearanceParams
import com.fenriro.sdk.veui.data.EditorStorage
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ui.editor.EditorViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel
import pixelate.editor.PixelateEffectEditorViewModel
import android.media.MediaFormat
import android.net.Uri
import android.os.Looper
import android.util.Range
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.editor.R as EditorR
import app.editor.track.MusicEditorFragment
import app.editor.track.MusicEditorViewModel
import com.dordarix.chatterstreams.TestLicense
import com.dordarix.chatterstreams.VideoEditorSdk
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.editor.model.TimelineEditor
import com.fenriro.sdk.media.MediaFiles
import com.fenriro.sdk.media.registerTrack
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import java.io.File
import java.time.Duration
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource

/** The music, object and pixelate editors, each opened from the editor screen at the EDITOR entry point. */
@RunWith(RobolectricTestRunner::class)
class TimelineEditorsFromEditorTest {

    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        stopKoin()
        TestLicense.clear()
    }

    /** A short while of the main looper: a playing track's position ticks never leave it idle. */
    private fun idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }

    /** The editor screen with a 10 s clip, as the host opens it; the clock past the buttons' tap debounce. */
    private fun openEditor(): VideoCreationActivity {
        FlowStart.prepareDevice()
        VideoEditorSdk.start(app)
        val clip = File(app.filesDir, "clip.mp4").apply { writeBytes(ByteArray(16)) }
        app.registerTrack(clip, "video/avc", 10_000_000)
        val intent = Intent(app, VideoCreationActivity::class.java)
            .putExtra("EXTRA_ENTRY_POINT", FlowScreen.EDITOR)
            .putExtra("EXTRA_PREDEFINED_VIDEOS", arrayOf(Uri.fromFile(clip)))
        val activity = Robolectric.buildActivity(VideoCreationActivity::class.java, intent).setup().get()
        waitFor(activity, "EditorFragment")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return activity
    }

    private fun waitFor(activity: VideoCreationActivity, tag: String) {
        var waits = 0
        idle()
        while (activity.getTopFragment()?.tag != tag && waits++ < 100) {
            Thread.sleep(20)
            idle()
        }
        assertEquals("${activity.supportFragmentManager.fragments}", tag, activity.getTopFragment()?.tag)
    }

    @Test
    fun musicTrackAddedTrimmedWithVolumeReachesTheSession() {
        // A licence with the echo equalizer effect; the FFmpeg tool is the stand-in of stubs/native.
        TestLicense.place("""{"client_id":"test","platforms":["Android"],"veSdk":{"supportsAudioBrowser":true,"ppEffects":[302]}}""")
        val editor = openEditor()
        editor.findViewById<android.view.View>(com.fenriro.sdk.editor.R.id.editorMusicBtn).shown(word = true).performClick()
        waitFor(editor, "MusicEditorFragment")
        val music = editor.getTopFragment() as MusicEditorFragment

        // Voice: the record button (a countdown, then recording for about 1.5 s, then pressed again) and the
        // controller's close, which leaves the recording. The take's WAV (48 kHz stereo 16-bit: 192 bytes a
        // ms) lasts as long as the recording.
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
        editor.action(1).shown(word = true).performClick()
        idle()
        val record = editor.findViewById<View>(EditorR.id.timelineEffectEditorVoiceRecordingBtn).shown()
        val voiceEvents = editor.getViewModel<MusicEditorViewModel>().voiceRecordingEvent
        record.performClick()
        FlowStart.waitFor("recording") { idle(); voiceEvents.value?.value?.takeIf { it.isRecording } }
        repeat(75) { Thread.sleep(20); idle() }
        record.performClick()
        val voice = FlowStart.waitFor("recorded") { idle(); voiceEvents.value?.value?.takeIf { !it.isRecording } }.effect
        val fileMs = (File(voice.sourceUri.path!!).length() - 44) / 192
        assertTrue("$fileMs ms for ${voice.effectDurationMs} ms", kotlin.math.abs(fileMs - voice.effectDurationMs) < 300)
        editor.findViewById<View>(EditorR.id.voiceRecordingControllerCloseButton).shown(word = true).performClick()
        idle()

        // The audio browser hands back a 4 s song.
        val song = MediaFiles.sine(app.filesDir, "song.m4a", 4.0)
        // The track check reads the file by its path.
        ShadowMediaExtractor.addTrack(
            DataSource.toDataSource(song.path),
            MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1).apply { setLong(MediaFormat.KEY_DURATION, 4_000_000) },
            ByteArray(0)
        )
        val id = UUID.randomUUID()
        music.onItemSelected(TrackData(id, "Song", Uri.fromFile(song)))
        idle()
        // Placed, the track's wave is read from the song (what its timeline block and sheet draw).
        var waits = 0
        while (editor.getViewModel<MusicEditorViewModel>().musicEffects.value!!.single().waveData == null && waits++ < 250) {
            Thread.sleep(20)
            idle()
        }
        // Its level (the sine's, 1/8 of full scale) draws the blocks about a quarter of their height.
        assertTrue(editor.getViewModel<MusicEditorViewModel>().musicEffects.value!!.single().waveData!!.samples.map { kotlin.math.abs(it.toInt()) }.average() > 1000)
        // Edit opens the track's sheet, whose Done keeps the whole song; its preview player stopped.
        editor.action(3).shown(word = true).performClick()
        music.childFragmentManager.executePendingTransactions()
        editor.getViewModel<MusicEditorViewModel>().musicPlayer.reset()
        idle()
        (music.childFragmentManager.findFragmentByTag("EditTrackBottomSheet") as DialogFragment).requireView()
            .findViewById<View>(EditorR.id.editTrackDoneBtn).shown(word = true).performClick()
        idle()

        // What the track's sheet and its effects list hand on (their preview player ticks the
        // position every ms, which never leaves the test's looper idle): half volume, the handles
        // at 25..75 % of the song.
        val tracks = editor.getViewModel<MusicEditorViewModel>()
        tracks.setEffectVolume(0.5F)
        assertTrue(tracks.isSelectionValid(Range(25F, 75F)))
        tracks.applyTrimRange(Range(25F, 75F))
        idle()
        // The echo from the effects list: the track plays a filtered copy of the song.
        tracks.getActionsForEffect(tracks.effectItems.value!!.last())
        idle()

        // Long-pressed and dragged on the timeline (the drag lets go of the selection) to 3 s, then back to 2 s.
        for (to in listOf(3_000L, 2_000L)) {
            tracks.selectEffect(null)
            tracks.commitEffect(tracks.updateEffect(tracks.musicEffects.value!!.single().copy(startOnTimelineMs = to)))
            idle()
        }

        // The editor's Done: back on the editor screen, whose session holds the track.
        music.requireView().findViewById<View>(EditorR.id.playbackControllerDoneButton).shown(word = true).performClick()
        waitFor(editor, "EditorFragment")
        val track = GlobalContext.get().get<TimelineEditor>().getItems().single() as EditorMusicEffect
        assertEquals(listOf(id, 2_000L, 1_000L, 2_000L, 0.5F), listOf(track.uuid.uuid, track.startOnTimelineMs, track.startOnSourceMs, track.effectDurationMs, track.volume))
        assertTrue(track.equalizerEffect != null && File(track.playUri.path!!).length() > 0 && track.playUri != track.sourceUri)
        val saved = SessionJsonSerializer.loadMusicEffects(GlobalContext.get().get<EditorStorage>().getCacheDirectory()).single()
        assertEquals(listOf(1_000L, 2_000L, 0.5F, track.playUri), listOf(saved.startOnSourceMs, saved.effectDurationMs, saved.volume, saved.playUri))
        assertEquals(listOf(id), editor.getViewModel<EditorViewModel>().musicTracks.map { it.id })

        // Opened again: the music editor lists the session's track, and its Done keeps it in the session and its file.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        editor.findViewById<View>(com.fenriro.sdk.editor.R.id.editorMusicBtn).performClick()
        waitFor(editor, "MusicEditorFragment")
        assertEquals(listOf(track.uuid), tracks.musicEffects.value!!.map { it.uuid })
        editor.getTopFragment()!!.requireView().findViewById<View>(EditorR.id.playbackControllerDoneButton).shown(word = true).performClick()
        waitFor(editor, "EditorFragment")
        assertEquals(listOf(track.uuid), GlobalContext.get().get<TimelineEditor>().getItems().map { it.uuid })
        assertEquals(listOf(track.uuid), SessionJsonSerializer.loadMusicEffects(GlobalContext.get().get<EditorStorage>().getCacheDirectory()).map { it.uuid })
    }

    @Test
    fun recordedVoiceBecomesATrackWithItsWave() {
        TestLicense.place("""{"client_id":"test","platforms":["Android"],"veSdk":{"supportsAudioBrowser":true}}""")
        val editor = openEditor()
        editor.findViewById<View>(com.fenriro.sdk.editor.R.id.editorMusicBtn).shown(word = true).performClick()
        waitFor(editor, "MusicEditorFragment")
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
        editor.action(1).shown(word = true).performClick()
        idle()
        // Record (after the button's countdown) for a while, stop, and keep the take with the controller's Done.
        val record = editor.findViewById<View>(EditorR.id.timelineEffectEditorVoiceRecordingBtn).shown()
        record.performClick()
        repeat(2) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); settle() }
        record.performClick()
        settle()
        editor.findViewById<View>(EditorR.id.voiceRecordingControllerDoneButton).shown(word = true).performClick()
        var waits = 0
        val tracks = editor.getViewModel<MusicEditorViewModel>()
        while (tracks.musicEffects.value.orEmpty().singleOrNull()?.waveData == null && waits++ < 60) settle()
        assertNotNull(tracks.musicEffects.value!!.single().waveData)
    }

    @Test
    fun textTimingChangedIsUndoneOnCancel() {
        TestLicense.place()
        val editor = openEditor()
        // The text editor hands its text back to the editor screen: the text lasts the whole clip.
        editor.showPreview(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), TextOnVideoAppearanceParams("Hi", 0, 0, 0, 0, false), 0F)
        idle()
        val sessionDir = GlobalContext.get().get<EditorStorage>().getCacheDirectory()
        fun sessionTiming() = SessionJsonSerializer.loadAllObjectEffects(sessionDir)
            .filterIsInstance<VisualEffectParams.TextEffectParams>().single().let { it.startOnTimelineMs to it.effectDurationMs }
        assertEquals(0L to 10_000L, sessionTiming())

        // On the object editor's timeline the text is dragged to 2..5 s; Cancel, and the reset confirmed.
        val objects = openTextTimeline(editor)
        objects.updateEffect(objects.effects.single().let { (it as ObjectEffect.TextEffect).copy(startOnTimelineMs = 2_000, effectDurationMs = 3_000) })
        editor.getTopFragment()!!.requireView().findViewById<View>(EditorR.id.playbackControllerCancelButton).shown(word = true).performClick()
        idle()
        val top = editor.getTopFragment()!!
        idle()
        val dialog = top.childFragmentManager.findFragmentByTag("EditorAlertDialogFragment") as DialogFragment
        dialog.requireView().findViewById<View>(EditorR.id.alertPositiveButton).performClick()
        waitFor(editor, "EditorFragment")
        assertEquals(0L to 10_000L, sessionTiming())

        // Moved again, and Done: the session keeps 2..5 s.
        val again = openTextTimeline(editor)
        again.updateEffect(again.effects.single().let { (it as ObjectEffect.TextEffect).copy(startOnTimelineMs = 2_000, effectDurationMs = 3_000) })
        editor.getTopFragment()!!.requireView().findViewById<View>(EditorR.id.playbackControllerDoneButton).shown(word = true).performClick()
        waitFor(editor, "EditorFragment")
        assertEquals(2_000L to 3_000L, sessionTiming())
    }

    /** The editor's Text button opens the object editor, which restores the session's texts. */
    private fun openTextTimeline(editor: VideoCreationActivity): ObjectEffectEditorViewModel {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        editor.findViewById<View>(com.fenriro.sdk.editor.R.id.editorTextBtn).performClick()
        waitFor(editor, "ObjectEffectEditorFragment")
        settle()
        return editor.getViewModel<ObjectEffectEditorViewModel>()
    }

    @Test
    fun pixelateMaskIsAddedInTheEditorOpenedFromTheEditorScreen() {
        TestLicense.place()
        val editor = openEditor()
        editor.findViewById<View>(com.fenriro.sdk.editor.R.id.editorPixelateEffectsBtn).shown(word = true).performClick()
        waitFor(editor, "PixelateEditorFragment")
        val pixelate = editor.getViewModel<PixelateEffectEditorViewModel>()
        // The timeline asks for thumbs once it is laid out; their meta gives the video duration.
        repeat(100) { if (pixelate.duration == 0L) { Thread.sleep(20); idle() } }
        settle()
        // The clip's strip is as wide as its own measure makes it (the clip and the end padding, past the
        // screen), so moved left with the cursor it still shows the rest of the clip.
        val strip = editor.getTopFragment()!!.requireView().findViewById<View>(EditorR.id.timelineVideoTimelineView)
        assertTrue("strip ${strip.width} px, screen ${(strip.parent as View).width} px", strip.width > (strip.parent as View).width)

        // The second button adds a circle.
        editor.action(1).shown(word = true).performClick()
        idle()
        val mask = pixelate.effects.single() as ObjectEffect.PixelateEffect
        assertEquals(ObjectEffect.PixelateEffect.ShapeType.Circle, mask.type)

        // Done: the session holds the mask.
        editor.getTopFragment()!!.requireView().findViewById<View>(EditorR.id.playbackControllerDoneButton).shown(word = true).performClick()
        waitFor(editor, "EditorFragment")
        val saved = SessionJsonSerializer.loadAllObjectEffects(GlobalContext.get().get<EditorStorage>().getCacheDirectory())
        assertEquals(listOf(mask.uuid), saved.filterIsInstance<VisualEffectParams.PixelateEffectParams>().map { it.uuid })
    }

    /** An action button of the open editor, once the buttons' tap debounce has passed. */
    private fun VideoCreationActivity.action(position: Int): View {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        return getTopFragment()!!.requireView().findViewById<RecyclerView>(EditorR.id.timelineEffectEditorActionButtonsRecyclerView)
            .findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The session's effects are restored in the background when an editor opens. */
    private fun settle() = repeat(25) { Thread.sleep(20); idle() }
}
