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
        // Blocks until the process exits; only exit code 0 counts as success.
        return if (proc.waitFor() == 0) {
            true
        } else {
            // On failure, stderr is read and logged, then false is returned.
            proc.errorStream.run {
                Log.e("Equalizer", "ERROR " + InputStreamReader(this, Charsets.UTF_8).readText())
            }
            return false
        }
    }
}
