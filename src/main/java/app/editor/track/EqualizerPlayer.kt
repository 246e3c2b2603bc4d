/*
 * Defines the player calls the equalizer dialog makes. It loads a source, prepares it, then sets
 * looping, speed range, start and volume, and uses reset and release to tear down.
 */
package app.editor.track

import android.content.Context
import android.net.Uri
import android.util.Range

interface EqualizerPlayer {
    fun seekTo(msec: Int)
    fun requestCurrentPositionUpdates(
        intervalMs: Long = 1L,
        listener: (Long) -> Unit = {}
    )

    fun setDataSource(context: Context, uri: Uri, durationMs: Long)
    fun setVolume(volume: Float)
    fun setSpeedRange(speedRange: Range<Float>)
    fun prepare()
    fun setLooping(loop: Boolean)
    fun reset()
    fun release()
    fun isPlaying(): Boolean
    fun pause()
    fun start()
}
