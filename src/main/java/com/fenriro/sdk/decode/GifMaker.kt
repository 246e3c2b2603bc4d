/*
 * Turns a time range of a video into a gif by building an ffmpeg filter graph and command line
 * from Params and running them through FFmpegExecutor. makeGif joins the optional reverse and
 * palette pieces into the graph, starts the process and reads its error output before waiting for
 * the exit code.
 */
package com.fenriro.sdk.decode

import android.os.SystemClock
import android.util.Log
import java.io.File
import java.io.InputStreamReader

/**
 * Creates gif from video with ffmpeg.
 */
class GifMaker(private val ffmpeg: FFmpegExecutor) {

     /**
      * Range ends are milliseconds, and last minus first is the clip length. The defaults take the
      * first second at 15 fps and 240 px wide.
      */
     data class Params(
          val destFile: File,
          val sourceVideoRangeMs: LongRange = 0L..1000L,
          val fps: Int = 15,
          val width: Int = 240,
          val useDithering: Boolean = true,
          val reverse: Boolean = true
     )

     fun makeGif(srcVideoPath: String, params: Params) : Boolean {
          Log.d(TAG, "Make gif with params: $params")

          val dither = if (params.useDithering) {
                    """,split[psrc0][psrc1];[psrc0]palettegen[palette];[psrc1][palette]paletteuse"""
          } else {
               ""
          }
          /**
           * Plays the clip forward, then backward. Frames 1 to 28 are trimmed, reversed and
           * concatenated after the full stream, and skipping frame 0 keeps it from showing twice
           * where the gif loops.
           */
          val reverse = if (params.reverse) {
               """split[rsrc][rtmp];[rtmp]trim=start_frame=1:end_frame=29,setpts=PTS-STARTPTS,reverse[reversed];[rsrc][reversed]concat,"""
          } else {
               ""
          }
          /**
           * Each piece carries its own joining comma. For example, width 240 with both flags off
           * gives scale=240:-1:flags=lanczos,fps=15, where -1 keeps the aspect ratio.
           */
          val filterComplex = """scale=${params.width}:-1:flags=lanczos,${reverse}fps=${params.fps}${dither}"""

          /**
           * -y overwrites an old gif. Seeking before -i limits input decoding to the range. For example, 0L..1000L gives -ss
           * 0ms -t 1000ms.
           */
          val args = arrayOf(
               "-y",
               "-ss", "${params.sourceVideoRangeMs.first}ms",
               "-t", "${params.sourceVideoRangeMs.last - params.sourceVideoRangeMs.first}ms",
               "-i", srcVideoPath,
               "-filter_complex", filterComplex,
               params.destFile.absolutePath
          )

          val startMs = SystemClock.elapsedRealtime()
          val process = ffmpeg.execute(args)
          /**
           * stderr is read to the end before waitFor, so a full pipe cannot stall ffmpeg.
           */
          val errorText = InputStreamReader(process.errorStream, Charsets.UTF_8).readText()

          val result = if (process.waitFor() == 0) {
               true
          } else {
               Log.e(TAG, "ERROR $errorText")
               // Removes any partial output, so a false result leaves no file.
               params.destFile.delete()
               false
          }
          Log.d(TAG, "Gif exported in ${SystemClock.elapsedRealtime() - startMs} ms")
          return result
     }

     companion object {
          private const val TAG = "GifMaker"
     }
}
