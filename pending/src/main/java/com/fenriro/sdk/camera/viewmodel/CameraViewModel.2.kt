package com.fenriro.sdk.camera.viewmodel

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fenriro.sdk.camera.R
import com.fenriro.sdk.camera.effects.BackgroundSeparationManager
import com.fenriro.sdk.camera.effects.EffectResourcesLoader
import com.fenriro.sdk.core.AppDispatchers
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.domain.MediaItem
import com.fenriro.sdk.core.domain.background.BackgroundSource
import com.fenriro.sdk.core.effect.CheckableArEffect
import com.fenriro.sdk.core.effect.isLocal
import com.fenriro.sdk.core.extensions.isEmptyUri
import com.fenriro.sdk.core.extensions.launchCoroutine
import com.fenriro.sdk.core.media.EffectInfo
import com.fenriro.sdk.core.media.ImageToVideoMaker
import com.fenriro.sdk.core.ui.ConsumableValue
import kotlinx.coroutines.withContext
import java.io.IOException
import java.nio.ByteBuffer
import kotlin.properties.Delegates

/**
 * Camera screen state. Each event LiveData wraps its value in ConsumableValue, while
 * selectedEffect holds a plain EffectInfo.
 */
internal class CameraViewModel(
    private val context: Context,
    private val lastMediaResourceProvider: LastMediaResourceProvider,
    private val imageToVideoMaker: ImageToVideoMaker,
    private val videoDurationExtractor: VideoDurationExtractor,
    private val audioTrackHolder: AudioTrackHolder,
    private val effectResourcesLoader: EffectResourcesLoader,
    private val backgroundSeparationManager: BackgroundSeparationManager
) : ViewModel() {

    val selectedEffect = MutableLiveData<EffectInfo>()

    val lastGalleryResource = MutableLiveData<ConsumableValue<LastGalleryResource>>()

    val videoFromPhoto = MutableLiveData<ConsumableValue<MediaItem>>()

    val navigateToPhotoEditor = MutableLiveData<ConsumableValue<Bitmap>>()

    val inAppError = MutableLiveData<ConsumableValue<Exception>>()

    private var audioTrackDurationMs = 0L

    // A track whose duration can't be read is reported as damaged and counts as 0
    var audioTrack: TrackData? by Delegates.observable(null) { _, _, newTrack ->
        audioTrackDurationMs = if (newTrack == null) {
            0L
        } else {
            var duration = 0L
            try {
                duration = videoDurationExtractor.extract(newTrack.uri.path.toString())
            } catch (e: IOException) {
            } catch (e: IllegalArgumentException) {
            }
            // This is also reached when the extractor returns 0 without throwing. Exception types
            // other than the two caught ones propagate out of the setter.
            if (duration == 0L) {
                // Uses setValue, so audioTrack must be assigned on the main thread.
                inAppError.value = ConsumableValue(
                    Exception(context.getString(R.string.notification_damage_music_file))
                )
            }
            duration
        }
    }

    private val effectNameSelector: (CheckableArEffect) -> String = { effect -> effect.effect.name }

    private val localEffectFilter: (CheckableArEffect) -> Boolean = { it.isLocal() }

    fun loadLastGalleryResource() {
        launchCoroutine {
            val lastGalleryResourceUri = withContext(AppDispatchers.io) {
                lastMediaResourceProvider.provideLastResource()
            }
            // An empty uri from the provider becomes Empty instead of Available.
            lastGalleryResource.value = if (lastGalleryResourceUri.isEmptyUri()) {
                ConsumableValue(LastGalleryResource.Empty)
            } else {
                ConsumableValue(LastGalleryResource.Available(lastGalleryResourceUri))
            }
        }
    }

    fun makeVideo(bitmap: Bitmap) {
        launchCoroutine {
            val video = imageToVideoMaker.makeVideo(bitmap)
            // Switches back to the main thread because setValue may only be called there.
            withContext(AppDispatchers.main) {
                videoFromPhoto.value = ConsumableValue(video)
            }
        }
    }

    fun onEffectActivated() {
        launchCoroutine {
            // The effect is read when the coroutine runs, not when this was called. With no
            // selected effect, nothing is loaded.
            val effect = selectedEffect.value
            if (effect != null) {
                effectResourcesLoader.load(effect.resourceList())
            }
        }
    }

    fun prepareResourcesForBackground() {
        launchCoroutine {
            backgroundSeparationManager.prepare()
        }
    }

    fun processPhotoBuffer(width: Int, height: Int, buffer: ByteBuffer) {
        launchCoroutine {
            // The buffer must hold width * height * 4 bytes from its current position, e.g. 1080 x
            // 1920 needs 8,294,400. A shorter buffer makes copyPixelsFromBuffer throw.
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            bitmap.copyPixelsFromBuffer(buffer)
            // postValue works from any thread, but several posts before the main thread runs
            // deliver only the last one.
            navigateToPhotoEditor.postValue(ConsumableValue(bitmap))
        }
    }

    fun selectForBgSeparation(source: BackgroundSource) {
        launchCoroutine {
            backgroundSeparationManager.select(source)
        }
    }

    fun setActiveAudioTrack(track: TrackData?) {
        launchCoroutine {
            audioTrackHolder.setTrack(track)
        }
    }

    /**
     * Result of loadLastGalleryResource; only Available carries a uri.
     */
    sealed class LastGalleryResource {
        class Available(val uri: Uri) : LastGalleryResource()

        object Empty : LastGalleryResource()
    }
}
