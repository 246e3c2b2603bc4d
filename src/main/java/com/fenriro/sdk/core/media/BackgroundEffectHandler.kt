/*
 * Turns a background choice into effect-player commands for each playback phase. On load, a
 * picture or video source is looked up in the FileCacheManager cache, or copied into it, and its
 * local file path is sent. On play and pause, only a video background gets commands. An empty
 * source, or a cache step that yields Uri.EMPTY, falls back to a bundled default texture.
 * BackgroundParams.Empty yields no commands in any phase.
 */
package com.fenriro.sdk.core.media

import android.content.Context
import android.net.Uri
import androidx.core.net.toFile
import androidx.core.net.toUri
import com.fenriro.sdk.core.EffectPlayerAction
import com.fenriro.sdk.core.data.VideoMetadataReader
import com.fenriro.sdk.core.effect.ArEffectInfo
import com.fenriro.sdk.core.media.source.EmptyMediaSource
import com.fenriro.sdk.core.media.source.PictureMediaSource
import com.fenriro.sdk.core.media.source.VideoMediaSource
import org.json.JSONObject

class BackgroundEffectHandler(
    private val context: Context,
    override val effectInfo: ArEffectInfo,
    private val storageEffectsDir: String,
    private val cacheManager: FileCacheManager
) : EffectHandler() {

    /**
     * Builds the commands that set up the background. A cached copy found by display name is
     * reused instead of being copied again.
     */
    override fun doOnLoad(params: BackgroundParams): List<EffectPlayerAction> {
        return when (params) {
            BackgroundParams.Empty -> listOf()
            is BackgroundParams.BackgroundFile -> {
                return when (val resource = params.resource) {
                    is EmptyMediaSource -> {
                        createDefaultBackgroundCommands()
                    }

                    is PictureMediaSource -> {
                        // Uri.EMPTY marks "not cached yet". A null display name also ends here,
                        // because findCachedFile returns null for it.
                        var imageUri = cacheManager.findCachedFile(
                            CACHE_PHOTO_DIR,
                            resource.displayName
                        )?.toUri() ?: Uri.EMPTY

                        imageUri = if (imageUri != Uri.EMPTY) {
                            imageUri
                        } else {
                            // Downscales the image and re-encodes it as JPEG; Uri.EMPTY here means
                            // caching failed.
                            cacheManager.cacheImage(
                                CACHE_PHOTO_DIR,
                                resource.sourceUri,
                                resource.displayName
                            )
                        }

                        // If either step leaves Uri.EMPTY, the default texture is used so the
                        // effect still gets a background.
                        if (imageUri == Uri.EMPTY) {
                            createDefaultBackgroundCommands()
                        } else {
                            // The effect player receives a plain file-system path, not a Uri
                            // string.
                            listOf(
                                EffectPlayerAction(
                                    EFFECT_PLAYER_SET_BACKGROUND_TEXTURE_COMMAND,
                                    imageUri.toFile().path
                                )
                            )
                        }
                    }

                    is VideoMediaSource -> {
                        // Videos are looked up in the same bg_sources folder as photos, because
                        // both cache constants hold that name.
                        var videoUri = cacheManager.findCachedFile(
                            CACHE_VIDEO_DIR,
                            resource.displayName
                        )?.toUri() ?: Uri.EMPTY

                        videoUri = if (videoUri != Uri.EMPTY) {
                            videoUri
                        } else {
                            // Copies the bytes unchanged, keeping the display name as the file
                            // name.
                            cacheManager.copyUriToCache(
                                CACHE_VIDEO_DIR,
                                resource.sourceUri,
                                resource.displayName
                            )
                        }

                        if (videoUri == Uri.EMPTY) {
                            createDefaultBackgroundCommands()
                        } else {
                            // Rotation is read from the cached file. If the reader expression
                            // yields null, 0 is sent.
                            val effectRotation = VideoMetadataReader.create(context, videoUri)?.rotation ?: 0
                            // Two commands are sent: the video path first, then its rotation as
                            // text.
                            listOf(
                                EffectPlayerAction(
                                    EFFECT_PLAYER_BACKGROUND_VIDEO_COMMAND,
                                    videoUri.toFile().path
                                ),
                                EffectPlayerAction(
                                    EFFECT_PLAYER_BACKGROUND_ROTATE_COMMAND,
                                    effectRotation.toString()
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Only a video background reacts to play; pictures and the default texture get no commands.
     */
    override fun doOnPlay(params: BackgroundParams): List<EffectPlayerAction> {
        return when (params) {
            BackgroundParams.Empty -> listOf()
            is BackgroundParams.BackgroundFile -> {
                when (val resource = params.resource) {
                    is PictureMediaSource,
                    is EmptyMediaSource -> {
                        listOf()
                    }

                    is VideoMediaSource -> {
                        // The payload is an empty JSON object, "{}".
                        listOf(
                            EffectPlayerAction(
                                EFFECT_PLAYER_PLAY_VIDEO_COMMAND,
                                JSONObject().toString()
                            ),
                        )
                    }
                }
            }
        }
    }

    /**
     * Mirrors doOnPlay: only a video source produces a command, here pauseVideo.
     */
    override fun doOnPause(
        params: BackgroundParams
    ): List<EffectPlayerAction> {
        return when (params) {
            BackgroundParams.Empty -> listOf()
            is BackgroundParams.BackgroundFile -> {
                when (val resource = params.resource) {
                    is PictureMediaSource,
                    is EmptyMediaSource -> {
                        listOf()
                    }

                    is VideoMediaSource -> {
                        listOf(
                            EffectPlayerAction(
                                EFFECT_PLAYER_PAUSE_VIDEO_COMMAND,
                                JSONObject().toString()
                            ),
                        )
                    }
                }
            }
        }
    }

    /**
     * Builds the fallback texture path, <storageEffectsDir>/Background/default_tex.png. It is used
     * for EmptyMediaSource and whenever caching yields Uri.EMPTY.
     */
    private fun createDefaultBackgroundCommands() = listOf(
        EffectPlayerAction(
            EFFECT_PLAYER_SET_BACKGROUND_TEXTURE_COMMAND,
            "$storageEffectsDir/$BACKGROUND_DIR/default_tex.png"
        ),
    )

    companion object {
        private const val CACHE_PHOTO_DIR = "bg_sources"
        private const val CACHE_VIDEO_DIR = "bg_sources"
        private const val BACKGROUND_DIR = "Background"

        // These names are passed as the first EffectPlayerAction argument.
        private const val EFFECT_PLAYER_SET_BACKGROUND_TEXTURE_COMMAND = "setBgTexture"
        private const val EFFECT_PLAYER_BACKGROUND_VIDEO_COMMAND = "setBgVideo"
        private const val EFFECT_PLAYER_BACKGROUND_ROTATE_COMMAND = "rotateBg"
        private const val EFFECT_PLAYER_PLAY_VIDEO_COMMAND = "playVideo"
        private const val EFFECT_PLAYER_PAUSE_VIDEO_COMMAND = "pauseVideo"
    }
}
