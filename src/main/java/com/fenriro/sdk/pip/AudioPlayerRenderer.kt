/*
 * An ExoPlayer renderers factory whose audio sink runs a fixed processor chain. A Sonic processor
 * first resamples to RecordingParams.sampleRate(), then a TeeAudioProcessor passes every processed
 * buffer to the given AudioBufferSink. The class serves as its own AudioProcessorChain, so the
 * sink built in buildAudioSink uses these processors. The chain's hooks for playback speed, skip
 * silence and duration return their inputs unchanged.
 */
package com.fenriro.sdk.pip

import android.content.Context
import com.fenriro.sdk.core.media2.RecordingParams
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.audio.AudioCapabilities
import com.google.android.exoplayer2.audio.AudioProcessor
import com.google.android.exoplayer2.audio.AudioSink
import com.google.android.exoplayer2.audio.DefaultAudioSink
import com.google.android.exoplayer2.audio.SonicAudioProcessor
import com.google.android.exoplayer2.audio.TeeAudioProcessor

class AudioPlayerRenderer(context: Context, decodeFinishedListener: TeeAudioProcessor.AudioBufferSink) : DefaultRenderersFactory(context),
                                                                                    DefaultAudioSink.AudioProcessorChain {

    private val audioSink: TeeAudioProcessor = TeeAudioProcessor(decodeFinishedListener)

    override fun applyPlaybackParameters(playbackParameters: PlaybackParameters): PlaybackParameters = playbackParameters

    /**
     * The media duration equals the playback position one to one, because this chain applies no
     * speed change.
     */
    override fun getMediaDuration(playbackPositionUs: Long) = playbackPositionUs

    override fun getSkippedOutputFrameCount() = 0L

    override fun applySkipSilenceEnabled(skipSilenceEnabled: Boolean) = skipSilenceEnabled

    override fun buildAudioSink(
        context: Context,
        enableFloatOutput: Boolean,
        enablePlaybackParams: Boolean,
        enableOffload: Boolean
    ): AudioSink {
        // setAudioProcessorChain(this) is what routes audio through getAudioProcessors below.
        return DefaultAudioSink.Builder()
            .setAudioCapabilities(AudioCapabilities.getCapabilities(context))
            .setAudioProcessorChain(this)
            .setEnableFloatOutput(enableFloatOutput)
            .setEnableAudioTrackPlaybackParams(enablePlaybackParams)
            .setOffloadMode(if (enableOffload) 1 else 0)
            .build()
    }

    override fun getAudioProcessors(): Array<AudioProcessor> {
        // Sonic runs before the tee, so the sink receives audio already at the recording sample
        // rate.
        return arrayOf(SonicAudioProcessor().also {
            it.setOutputSampleRateHz(RecordingParams.sampleRate())
        }, audioSink)
    }
}
