/*
 * Feeds AndroidMediaVoiceRecorder scripted microphone data through Robolectric's ShadowAudioRecord
 * and checks the WAV file it writes on release. The recorder gets its folder through a
 * DraftRepository proxy whose createStorage returns a FileStorage proxy that answers every call
 * with a temporary folder. The test then starts recording, polls readBuffer until 300 bytes arrive
 * or 5 s pass, releases the recorder and reads the file.
 */
package com.fenriro.sdk.veui.ui.voicerecording

import com.fenriro.sdk.core.data.DraftRepository
import com.fenriro.sdk.core.data.FileStorage
import com.fenriro.sdk.core.media2.MediaFileNameHelper
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAudioRecord
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class AndroidMediaVoiceRecorderTest {

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * The shadow source is static, so it is cleared to keep the scripted reads out of other tests.
     */
    @After
    fun clearSource() = ShadowAudioRecord.clearSource()

    @Test
    fun shortReadsOfTheMicrophoneAreWrittenAsWavOnRelease() {
        // The microphone gives 3 short reads of 100 bytes (1, 2, 3), then nothing.
        var reads = 0
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                // reads counts the calls that delivered data; after three, a zero return means no
                // more bytes.
                if (reads == 3) return 0
                reads++
                audioData.fill(reads.toByte(), offsetInBytes, offsetInBytes + 100)
                return 100
            }
        })
        val audioDir = folder.newFolder("audio")
        val storage = Proxy.newProxyInstance(FileStorage::class.java.classLoader, arrayOf(FileStorage::class.java)) { _, _, _ -> audioDir } as FileStorage
        val drafts = Proxy.newProxyInstance(DraftRepository::class.java.classLoader, arrayOf(DraftRepository::class.java)) { _, method, _ ->
            if (method.name == "createStorage") storage else null
        } as DraftRepository
        val recorder = AndroidMediaVoiceRecorder(MediaFileNameHelper(), drafts)

        val file = recorder.getFile()
        recorder.start()
        val deadline = System.currentTimeMillis() + 5_000
        // The buffer grows while this thread sleeps, so the reads run on another thread; the 5 s
        // deadline keeps a stalled recorder from hanging the test.
        while (recorder.readBuffer().size < 300 && System.currentTimeMillis() < deadline) Thread.sleep(10)
        recorder.release()

        val wav = file.readBytes()
        assertEquals("RIFF", String(wav, 0, 4))
        val expected = ByteArray(100) { 1 } + ByteArray(100) { 2 } + ByteArray(100) { 3 }
        assertArrayEquals(expected, wav.copyOfRange(wav.size - 300, wav.size))
        // 44 header bytes plus exactly the three 100-byte reads: no extra or repeated data was
        // written.
        assertEquals(44 + 300, wav.size)
    }
}
