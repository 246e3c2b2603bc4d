package com.fenriro.sdk.decode

import android.util.Log
import java.io.File
import java.io.InputStreamReader

class Equalizer(
    private val ffmpeg: FFmpegExecutor
) {

    @Throws(FFmpegException::class, InterruptedException::class)
    fun applyFilter(src: File, dest: File, filterGraph: String): Boolean {
        // -y overwrites dest if it exists; -af applies filterGraph to the audio.
        val command = arrayOf("-y", "-i", src.absolutePath, "-af", filterGraph, dest.absolutePath)
        val proc = ffmpeg.execute(command)
        // stderr is read to the end while the process runs, so its output never stalls it.
        val errText = InputStreamReader(proc.errorStream, Charsets.UTF_8).use { it.readText() }
        // Blocks until the process exits; only exit code 0 counts as success.
        return if (proc.waitFor() == 0) {
            true
        } else {
            // On failure, the captured stderr is logged, then false is returned.
            Log.e("Equalizer", "ERROR " + errText)
            return false
        }
    }
}
