/*
 * Plays a list of clipped video ranges back to back with ExoPlayer, decoding into an external GL
 * texture, and keeps a music effects controller in step with the combined timeline.
 * setRenderCommandReceiver builds the texture, SurfaceTexture, Surface and player, and
 * setVideoRanges loads the ranges as one concatenated source. Each decoded frame reaches
 * frameAvailableListener, which latches it and sends a texture command to the receiver with decode
 * params for the current range. Volume, playWhenReady, output size and the range list are kept
 * here so that a rebuilt player starts with the same settings.
 */
package com.fenriro.sdk.effects.music

import android.content.Context
import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import android.util.Size
import android.view.Surface
import com.fenriro.sdk.core.gl.GlUtils
import com.fenriro.sdk.effect.track.TrackInfo
import com.fenriro.sdk.effect.index.findTrackFormat
import com.fenriro.sdk.editor.info.TimeBundle
import com.fenriro.sdk.editor.info.VideoRecordRange
import com.fenriro.sdk.editor.info.totalPlayDuration
import com.fenriro.sdk.player.PlayerState
import com.fenriro.sdk.effects.PlaybackEngine
import com.fenriro.sdk.effects.RenderCommandReceiver
import com.fenriro.sdk.ve.media.DecodeParams
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.video.VideoSize

class ExoVideoPlayer(
    private val context: Context
) : PlaybackEngine {

    private var player: ExoPlayer? = null
    private var effectsController: MusicEffectsManager? = null
    /**
     * Cached so a player built later in setRenderCommandReceiver starts with the last volume set.
     */
    private var volume: Float = 0f
    /**
     * Mirrors the player's flag and is copied into every new player and every new media source.
     */
    private var playWhenReady: Boolean = false
    private var renderCommandReceiver: RenderCommandReceiver? = null
    private var textureId: Int = 0
    private var surfaceTexture: SurfaceTexture? = null
    private var surface: Surface? = null
    private var listener: PlaybackEngine.PlaybackListener? = null
    /**
     * Each index matches the media item index in the concatenated source, which is how the current
     * range is looked up.
     */
    private val videoRanges = mutableListOf<VideoRecordRange>()
    private val effects = mutableListOf<TrackInfo>()
    /**
     * Buffer size for the SurfaceTexture and view size for DecodeParams until setDrawSize replaces
     * it.
     */
    private var outputSize = Size(720, 1280)
    /**
     * Keyed by range mediaId, so ranges sharing a mediaId share one entry, which is updated in
     * place.
     */
    private val decodeParamsCache = mutableMapOf<ParcelUuid, DecodeParams>()

    /**
     * This is built once and shared by every player created in setRenderCommandReceiver. The lazy is
     * unsynchronized, so first access must stay on one thread.
     */
    private val loadControl by lazy(LazyThreadSafetyMode.NONE) {
        DefaultLoadControl.Builder().apply {
            // Minimum buffer 5000 ms, maximum 10000 ms, and 5000 ms buffered before playback
            // starts or resumes after a rebuffer.
            setBufferDurationsMs(5000, 10000, 5000, 5000)
            setPrioritizeTimeOverSizeThresholds(true)
        }.build()
    }

    override fun resetPlayback() {
        // Seeks to the start of the first media item and restarts the effects so both begin
        // together.
        player?.seekTo(0, 0L)
        effectsController?.restart()
    }

    override fun setVolume(value: Float) {
        // Clamped first, so 1.5 is stored as 1 and -0.2 as 0.
        val newVolume = value.coerceIn(0f, 1f)
        player?.volume = newVolume
        volume = newVolume
    }

    override fun setPosition(
        offset: Int,
        position: Int
    ) {
        effectsController?.updatePosition(offset)
        player?.currentMediaItemIndex
    }

    override fun setDrawSize(size: Size) {
        this.outputSize = size
        surfaceTexture?.setDefaultBufferSize(this.outputSize.width, this.outputSize.height)
        // Refreshes the cached params of the current range so later frames use the new view size.
        updateDecodeParams()
    }

    override fun setRenderCommandReceiver(receiver: RenderCommandReceiver) {
        renderCommandReceiver = receiver

        // The old player, texture and surface are freed before new ones are made, so calling this
        // again does not leak them.
        player?.release()
        surfaceTexture?.release()
        surface?.release()
        GlUtils.deleteTextures(textureId)

        textureId = GlUtils.createExternalTexture()
        surfaceTexture = SurfaceTexture(textureId).apply {
            setDefaultBufferSize(outputSize.width, outputSize.height)
            // Frames are hooked up here only when ranges already exist; otherwise setVideoRanges
            // attaches the listener.
            if (videoRanges.isNotEmpty()) setOnFrameAvailableListener(frameAvailableListener)
        }
        surface = Surface(surfaceTexture)

        player = ExoPlayer.Builder(context, DefaultRenderersFactory(context).apply {
            setEnableDecoderFallback(true)
        }).apply {
            setTrackSelector(DefaultTrackSelector(context))
            setLoadControl(loadControl)
        }.build().apply {
            // With no ranges yet, the player is prepared empty and gets its source from
            // setVideoRanges.
            if (videoRanges.isNotEmpty()) setMediaSource(buildMediaSource(videoRanges))
            prepare()
            // Loops the whole concatenation; setBlocked may switch this off.
            repeatMode = Player.REPEAT_MODE_ALL
            setVideoSurface(surface)
            volume = this@ExoVideoPlayer.volume
            addListener(playerListener)
            playWhenReady = this@ExoVideoPlayer.playWhenReady
            // A new player always starts at the beginning of the first range.
            seekTo(0L)
        }
    }

    override fun setPlaybackListener(listener: PlaybackEngine.PlaybackListener) {
        this.listener = listener
    }

    override fun seekTo(
        timeBundle: TimeBundle,
        index: Int
    ) {
        // window is the media item index, and time is a position inside that clipped item.
        player?.seekTo(
            timeBundle.window,
            timeBundle.time.toLong()
        )
        effectsController?.seekTo(index.toLong())
    }

    override fun setMusicEffects(tracks: List<TrackInfo>) {
        val effects = tracks
        this.effects.clear()
        this.effects.addAll(effects)
        // Reuses the existing controller, or creates one on the first call and gives it the
        // effects.
        this.effectsController?.setEffects(this.effects)
            ?: MusicEffectsManager(context).also { controller ->
                controller.setEffects(this.effects)
                effectsController = controller
            }
        // When playback is meant to run, the new effects are started at the current timeline
        // position.
        if (this.effects.isNotEmpty() && playWhenReady)
            effectsController?.onVideoStarted(getCurrentTimeMs())
    }

    override fun setBlocked(blocked: Boolean) {
        val value = blocked
        player?.let { player ->
            player.repeatMode = if (value) Player.REPEAT_MODE_ALL else Player.REPEAT_MODE_OFF
            player.playWhenReady = true
            playWhenReady = true
            effectsController?.onVideoStarted(getCurrentTimeMs())
        }
    }

    override fun currentTimeBundle(): TimeBundle? {
        return player?.let {
            // The position is capped at the current range's length. For a range of 2000 to 5000
            // ms, a position of 3200 gives 3000. With no matching range the cap is 0.
            TimeBundle(
                window = it.currentMediaItemIndex,
                time = minOf(
                    it.currentPosition,
                    videoRanges
                        .getOrNull(it.currentMediaItemIndex)
                        ?.let { range -> range.playToMs - range.playFromMs } ?: 0L
                ).toInt()
            )
        }
    }

    override fun setSpeed(value: Float) {
        player?.playbackParameters = PlaybackParameters(value)
    }

    override fun setVideoRanges(videoRanges: List<VideoRecordRange>) {
        // The frame callback runs on the calling thread's Looper, so this must be called on a
        // Looper thread or requireNotNull throws. The listener is attached only if
        // setRenderCommandReceiver already created the texture.
        surfaceTexture?.setOnFrameAvailableListener(
            frameAvailableListener,
            Handler(
                requireNotNull(Looper.myLooper())
            )
        )

        this.videoRanges.clear()
        this.videoRanges.addAll(videoRanges)
        player?.let {
            // Playback resets only if the current timeline time is at or past the new total. For
            // example, at 9000 ms with a new total of 8000 ms it restarts, and at 5000 ms it keeps
            // its position.
            val resetPosition = getCurrentTimeMs() >= videoRanges.totalPlayDuration()
            it.setMediaSource(buildMediaSource(videoRanges), resetPosition)
            it.playWhenReady = playWhenReady
        }
        // Effects are restarted at the timeline time only while the player is actually playing.
        effectsController?.let {
            if (player?.isPlaying() == true) {
                it.onVideoStarted(getCurrentTimeMs())
            }
        }
    }

    /**
     * Null when there is no player or the current item index has no matching range.
     */
    fun getCurrentVideoRange(): VideoRecordRange? =
        player?.let { videoRanges.getOrNull(it.currentMediaItemIndex) }

    private fun buildMediaSource(ranges: List<VideoRecordRange>): MediaSource {
        val factory = DefaultMediaSourceFactory(context)
        // true makes the concatenation atomic, so it is handled as one unit instead of as separate
        // items.
        return ConcatenatingMediaSource(true).apply {
            ranges.forEach { range ->
                val item = MediaItem.Builder()
                    .setUri(range.sourceUri)
                    .setClippingConfiguration(
                        MediaItem.ClippingConfiguration.Builder()
                            .setStartPositionMs(range.playFromMs)
                            .setEndPositionMs(range.playToMs)
                            .build()
                    )
                    .build()
                addMediaSource(factory.createMediaSource(item))
            }
        }
    }

    private fun updateDecodeParams() {
        getCurrentVideoRange()?.let { range ->
            decodeParamsCache[range.mediaId]?.apply {
                setViewSize(outputSize)
                setRegion(range.drawParams)
                setUserRotation(range.rotation.angle)
            } ?: run {
                range.sourceUri.findTrackFormat(context)?.let { format ->
                    decodeParamsCache[range.mediaId] =
                        DecodeParams(
                            format,
                            range.drawParams,
                            outputSize
                        ).apply {
                            setUserRotation(range.rotation.angle)
                        }
                }
            }
        }
    }

    private fun getCurrentTimeMs(): Long {
        return player?.let {
            // Timeline time is the totalPlayDuration of the ranges before the current item plus
            // the position inside it.
            videoRanges.take(it.currentMediaItemIndex).totalPlayDuration() + it.currentPosition
        } ?: 0L
    }

    private val frameAvailableListener = SurfaceTexture.OnFrameAvailableListener { surface ->
        surface.updateTexImage()

        val command = RenderCommandReceiver.RenderCommand.TextureCommand(
            textureId,
            getDecodeParams()
        )
        renderCommandReceiver?.onRenderCommand(command)
    }

    /**
     * requireNotNull throws when there is no current range. updateDecodeParams runs first so the
     * entry exists and matches outputSize, and getValue throws if it still does not.
     */
    private fun getDecodeParams() = requireNotNull(getCurrentVideoRange()).let { range ->
        updateDecodeParams()
        decodeParamsCache.getValue(range.mediaId)
    }

    override fun pause() {
        player?.let {
            it.playWhenReady = false
            // Cleared only when a player exists, but the effects stop in either case.
            playWhenReady = false
        }
        effectsController?.stop()
    }

    override fun release() {
        player?.release()
        // Clears the effects on the controller instead of dropping it, and does not restart them
        // because the player is already released.
        setMusicEffects(emptyList())
        player = null
        GlUtils.deleteTextures(textureId)
        surfaceTexture?.release()
        surfaceTexture = null
        surface?.release()
        surface = null
    }

    private val playerListener = object : Player.Listener {
        override fun onPositionDiscontinuity(
            oldPosition: Player.PositionInfo,
            newPosition: Player.PositionInfo,
            reason: Int
        ) {
            // Effects start over when playback returns to the first range
            if (reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION && newPosition.mediaItemIndex == 0)
                effectsController?.restart()
        }

        override fun onPlaybackStateChanged(state: Int) {
            // STATE_ENDED, reported as FINISHED, also stops the effects.
            if (state == Player.STATE_ENDED) {
                effectsController?.stop()
            }
            listener?.onStateChanged(
                when (state) {
                    Player.STATE_IDLE -> PlayerState.IDLE
                    // READY is reported as PLAYING even when playWhenReady is false.
                    Player.STATE_READY -> PlayerState.PLAYING
                    Player.STATE_ENDED -> {
                        PlayerState.FINISHED
                    }
                    else -> PlayerState.LOADING
                }
            )
        }

        override fun onPlayerError(error: PlaybackException) {
            // The listener receives the converted error, not the raw PlaybackException.
            listener?.onError(error.toPlaybackError())
        }

        override fun onVideoSizeChanged(videoSize: VideoSize) {}
    }
}
