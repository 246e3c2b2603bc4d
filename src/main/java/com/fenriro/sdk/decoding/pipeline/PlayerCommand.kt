/*
 * Messages for an audio player: Prepare carries sources, SeekTo a millisecond position and
 * OnFrameReceived one decoded frame, while Stop and Flush carry no data.
 */
package com.fenriro.sdk.decoding.pipeline

import com.fenriro.sdk.decode.AudioFrameParams
import com.fenriro.sdk.decoding.pipeline.AudioEngine.AudioSource

internal sealed class PlayerCommand {
    data class Prepare(val audios: List<AudioSource>) : PlayerCommand()
    data class SeekTo(val positionMs: Long) : PlayerCommand()
    data class OnFrameReceived(val frame: AudioFrameParams) : PlayerCommand()
    object Stop : PlayerCommand()
    object Flush : PlayerCommand()
}
