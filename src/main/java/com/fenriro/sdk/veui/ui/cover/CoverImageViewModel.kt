/*
 * Backs a cover-image picker that lets the cover come from a frame captured by the video player or
 * from a photo imported from the gallery. loadThumbs asks a cached thumb collector for strip
 * images of every video range. The collector calls back onMetaReady with per-range counts and
 * onThumbsReady with bitmaps, which are published through LiveData and a replaying SharedFlow.
 * initPlayer must attach the surface and listener before confirmPhoto prepares the player, and
 * release stops thumbs before freeing the player. A chosen photo URI makes confirmPhoto succeed at
 * once. Otherwise the result stays Pending until onFrameCaptured saves a frame and posts Success.
 */
package com.fenriro.sdk.veui.ui.cover

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.ParcelUuid
import android.util.Log
import android.view.SurfaceHolder
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fenriro.sdk.core.data.FileChecker
import com.fenriro.sdk.core.data.FileStatus
import com.fenriro.sdk.core.extensions.isEmptyUri
import com.fenriro.sdk.core.media.ViewAnimator
import com.fenriro.sdk.core.ui.ConsumableValue
import com.fenriro.sdk.resources4.R.dimen as DimenIds
import com.fenriro.sdk.resources4.R.string as StringIds
import com.fenriro.sdk.editor.model.EditorResult
import com.fenriro.sdk.editor.model.ThumbCollectorCache
import com.fenriro.sdk.player.PlayerError
import com.fenriro.sdk.player.VideoPlayer
import com.fenriro.sdk.veui.data.EditorStateHolder
import com.fenriro.sdk.veui.data.EditorStorage
import com.fenriro.sdk.veui.ui.BaseViewModel
import com.fenriro.sdk.ve.thumbs.ThumbConsumer
import com.fenriro.sdk.ve.thumbs.ThumbHandler
import com.fenriro.sdk.ve.thumbs.ThumbRequestParams
import com.fenriro.sdk.ve.thumbs.ThumbsHandler
import com.fenriro.sdk.ve.thumbs.ThumbCollector.ResultVideoThumbsMeta
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class CoverImageViewModel(
    private val context: Context,
    private val sessionHelper: EditorStorage,
    private val exportParamsHolder: EditorStateHolder,
    private val mediaDataGalleryValidator: FileChecker,
    private val videoPlayer: VideoPlayer,
    private val actionHandler: ViewAnimator,
    private val thumbCollectorsCache: ThumbCollectorCache
) : BaseViewModel(),
    ThumbConsumer {

    private var thumbsJob: ThumbsHandler? = null

    /**
     * Starts as Cancelled, so observers see a cancelled result until a photo is confirmed or a
     * frame is captured.
     */
    private val stateLiveData =
        MutableLiveData<ConsumableValue<EditorResult>>(ConsumableValue(EditorResult.Cancelled))

    private val photoUriLiveData = MutableLiveData(Uri.EMPTY)
    private val thumbsLiveData = MutableLiveData<ResultVideoThumbsMeta>()

    // Thumb offset of each video range, keyed by the range id
    private var thumbsOffsets: Map<ParcelUuid, Int> = emptyMap()

    /**
     * With replay 1 and DROP_OLDEST, a late collector still gets the latest list, and tryEmit
     * never suspends because an older value is dropped instead.
     */
    @Suppress("EXPERIMENTAL_API_USAGE")
    private val thumbsChannel =
        MutableSharedFlow<List<Bitmap?>>(
            replay = 1,
            onBufferOverflow = BufferOverflow.DROP_OLDEST
        )

    private val thumbCollectorListener = ThumbHandler(this)

    private val playerListener = object : VideoPlayer.PlayerListener {
        // postValue lets this callback run on any thread. If saving fails, Uri.EMPTY is published
        // as both the photo and the Success payload.
        override fun onFrameCaptured(bmp: Bitmap) {
            val photoUri =
                sessionHelper.saveBitmap(bmp) ?: Uri.EMPTY
            photoUriLiveData.postValue(photoUri)
            stateLiveData.postValue(
                ConsumableValue(
                    EditorResult.Success(
                        photoUri
                    )
                )
            )
        }

        override fun onError(error: PlayerError) {
            Log.e(TAG, "Playback error: $error")
            val msg = context.resources.getString(StringIds.err_playback)
            errorLiveData.postValue(ConsumableValue(msg))
        }
    }

    private val errorLiveData = MutableLiveData<ConsumableValue<String>>()

    private fun cancelThumbs() {
        thumbsJob?.stopDecoder()
    }

    fun loadThumbs(numPerScreen: Int) {
        // Without editor state the call returns before cancelling, so earlier thumbs keep loading.
        val state = exportParamsHolder.state ?: return

        // Stops the previous decoder, so a repeated call does not leave an earlier request running
        // alongside the new one.
        cancelThumbs()

        // Width and height both use the height dimension, which makes the thumbs square.
        val thumbHeight = context.resources.getDimensionPixelSize(DimenIds.thumbnail_picker_image_height)
        // No duration limit: the whole video is spread over numPerScreen thumbs.
        val thumbsConfig = ThumbRequestParams.ThumbsConfig(
            width = thumbHeight,
            height = thumbHeight,
            numPerScreen = numPerScreen.toDouble(),
            maxTotalDurationMs = Long.MAX_VALUE
        )


        val request = ThumbRequestParams(
            config = thumbsConfig,
            videoRequestParams = state.videoRanges.data
                .map {
                    ThumbRequestParams.ThumbVideoRequestParams(
                        uuid = it.mediaId,
                        uri = it.sourceUri,
                        videoTimeRangeMs = it.playFromMs..it.playToMs,
                        rotation = it.rotation
                    )
                }
        )

        // The collector comes from the cache keyed by TAG. Thumbs are requested first and then
        // collected.
        thumbsJob = thumbCollectorsCache.getThumbCollector(TAG, thumbCollectorListener)
        thumbsJob?.requestThumbs(params = request)
        thumbsJob?.collectAll()
    }

    fun seek(position: Long) {
        videoPlayer.setRenderMode(position.toInt())
    }

    /**
     * Thumb decoding stops first, then the surface is detached before the player is released.
     */
    fun release(surfaceHolder: SurfaceHolder) {
        cancelThumbs()
        videoPlayer.clearSurface(surfaceHolder)
        videoPlayer.release()
    }

    fun initPlayer(surfaceHolder: SurfaceHolder) {
        val state = exportParamsHolder.state ?: return

        // The player is configured only when it supports the cover frame size. Otherwise an error
        // is published with setValue, which requires the main thread.
        if (videoPlayer.isSizeSupported(state.coverFrameSize)) {
            videoPlayer.setListener(playerListener)
            videoPlayer.setSurfaceHolder(surfaceHolder)
            videoPlayer.setTracks(state.effects.allEffects)
            videoPlayer.setOverlays(state.videoRanges.data)
        } else {
            val msg =
                context.resources.getString(StringIds.err_editor_player_initializer)
            errorLiveData.setValue(ConsumableValue(msg))
        }
    }

    override fun onMetaReady(result: ResultVideoThumbsMeta) {
        // Each range's offset is the sum of the thumb counts before it. Counts [3, 4, 5] give [3,
        // 4] after dropLast, then [3, 7] after runningReduce, so the offsets are [0, 3, 7]. With a
        // single range the tail is empty and the offsets are [0].
        val offsets = listOf(0) + result.videoRangesThumbsMeta
            .dropLast(1)
            .map { it.thumbsCount }
            .runningReduce { prev, next -> prev + next }
        thumbsOffsets = result.videoRangesThumbsMeta.map { it.uuid }.zip(offsets).toMap()

        thumbsLiveData.setValue(result)
    }

    override fun onThumbsReady(data: Map<ParcelUuid, List<Bitmap?>>) {
        // Bitmaps of all ranges are joined into one list in the map's iteration order.
        thumbsChannel.tryEmit(data.values.flatten())
    }

    fun importPhoto(uri: Uri?, contentResolver: ContentResolver): Boolean {
        // An empty URI counts as success and leaves the current photo unchanged.
        if (uri.isEmptyUri()) {
            return true
        }

        // Only a valid file is copied into the app cache, and the copy's URI becomes the photo.
        // Any other status returns false.
        if (mediaDataGalleryValidator.check(uri) == FileStatus.VALID_FILE) {
            val cacheDir = context.cacheDir
            val localUri = sessionHelper.copyToFile(uri, cacheDir, contentResolver)
            photoUriLiveData.setValue(localUri)
            return true
        }

        return false
    }

    fun getActionHandler() = actionHandler

    fun getPhotoUri(): LiveData<Uri?> {
        return photoUriLiveData
    }

    fun getError(): LiveData<ConsumableValue<String>?> {
        return errorLiveData
    }

    fun getState(): LiveData<ConsumableValue<EditorResult>> {
        return stateLiveData
    }


    fun getThumbsFlow(): SharedFlow<List<Bitmap?>> {
        return thumbsChannel.asSharedFlow()
    }

    fun getThumbs(): LiveData<ResultVideoThumbsMeta?> {
        return thumbsLiveData
    }

    fun resetPhotoUri() {
        photoUriLiveData.setValue(Uri.EMPTY)
    }

    fun resetState() {
        stateLiveData.setValue(ConsumableValue(EditorResult.Cancelled))
    }

    fun confirmPhoto() {
        // A set photo, whether imported or captured, finishes at once. An empty one hands the
        // result over to the player.
        val photoUri = getPhotoUri().value ?: Uri.EMPTY
        if (photoUri != Uri.EMPTY) {
            stateLiveData.setValue(ConsumableValue(EditorResult.Success(photoUri)))
            // Setting the same URI again notifies photo observers together with the state change.
            photoUriLiveData.setValue(photoUri)
        } else {
            stateLiveData.setValue(ConsumableValue(EditorResult.Pending))
            // Pending stays in place until onFrameCaptured posts Success with the saved frame.
            videoPlayer.prepare()
        }
    }

    companion object {
        private const val TAG = "CoverImageViewModel"
    }

}
