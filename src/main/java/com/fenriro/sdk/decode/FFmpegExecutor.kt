/*
 * Runs the ffmpeg binary, shipped as libffmpegexec.so in the app's native library directory, as a
 * child process with the given arguments. The started Process is returned to the caller.
 */
package com.fenriro.sdk.decode

import android.content.Context
import android.util.Log
import java.io.File
import java.io.IOException

class FFmpegExecutor(context: Context) {
    private val nativeLibraryDir = context.applicationInfo.nativeLibraryDir

    /**
     * @throws FFmpegException if error occurs
     */
    @Throws(FFmpegException::class)
    fun execute(cmd: Array<String>): Process {
        Log.d("FFMPEG", "FFmpeg execute cmd: " + cmd.joinToString(" "))
        val commands = arrayOf(File(nativeLibraryDir, "libffmpegexec.so").absolutePath, *cmd)
        return try {
            // The envp array sets the child's whole environment, so LD_LIBRARY_PATH is the only
            // variable the child gets.
            Runtime.getRuntime().exec(commands, arrayOf("LD_LIBRARY_PATH=$nativeLibraryDir"))
        } catch (e: IOException) {
            throw FFmpegException("Error during ffmpeg execution", e)
        }
    }

    companion object {
    }
}
