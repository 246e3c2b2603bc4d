/*
 * Checks how ExportErrorMapper sorts a thrown failure into ExportError values. I/O and access
 * failures give EXPORT_RESULT_ERROR, and an FFmpegException gives FFMPEG_ERROR. An
 * IllegalStateException and a null throwable both give UNKNOWN.
 */
package com.fenriro.sdk.media

import com.fenriro.sdk.decode.FFmpegException
import com.fenriro.sdk.export.ExportError
import com.fenriro.sdk.export.ExportErrorMapper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class ExportErrorMapperTest {

    private val mapper = ExportErrorMapper()

    @Test
    fun failuresOfTheResultFilesAreResultErrors() {
        assertEquals(ExportError.EXPORT_RESULT_ERROR, mapper.map(IOException("disk full")))
        assertEquals(ExportError.EXPORT_RESULT_ERROR, mapper.map(SecurityException("no access")))
        // kotlin.io's NoSuchFileException is an IOException too, so it lands with the other
        // result-file failures.
        assertEquals(ExportError.EXPORT_RESULT_ERROR, mapper.map(NoSuchFileException(File("out.mp4"))))
    }

    @Test
    fun ffmpegFailuresAndTheRestAreToldApart() {
        assertEquals(ExportError.FFMPEG_ERROR, mapper.map(FFmpegException("gif", IOException("exit 1"))))
        assertEquals(ExportError.UNKNOWN, mapper.map(IllegalStateException()))
        assertEquals(ExportError.UNKNOWN, mapper.map(null))
    }
}
