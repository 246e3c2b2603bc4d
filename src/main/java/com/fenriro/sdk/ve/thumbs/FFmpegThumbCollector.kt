/*
 * Drives the native FFmpeg thumbnail decoder through JNI and passes each decoded bitmap to a
 * ThumbCallback. A native handle is created at construction with a callback that turns the native
 * uuid string into a ParcelUuid. generate turns each video's parameters into a meta record and
 * hands the array and thumb height to native code. isActive, isSupported and stop all act on that
 * handle, and destroy frees it.
 */
package com.fenriro.sdk.ve.thumbs

import android.content.Context
import android.graphics.Bitmap
import android.os.ParcelUuid
import androidx.annotation.Keep
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.ve.media.FFmpegHelper
import java.util.UUID

/**
 * Collects video thumbnails with the native FFmpeg decoder.
 */
internal class FFmpegThumbCollector(
    private val context: Context,
    private val callback: ThumbCallback,
): ThumbsGenerator {

    @Keep
    private class NativeSingleVideoRangeThumbsMeta(
        val uuid: String,
        val path: String,
        val startOnSourceMicroSec: Long,
        val durationMicroSec: Long,
        val thumbsCount: Int,
        val rotation: Rotation,
        val lastRemainderPart: Double
    )

    /**
     * The array sent to native code by the last generate call, reused there to look up already
     * resolved paths by uuid.
     */
    private var metas = emptyArray<NativeSingleVideoRangeThumbsMeta>()

    @Keep
    private interface NativeDecodeThumbnailCallback {
        /**
         * uuid must be a valid UUID string, since UUID.fromString in the forwarding callback
         * throws IllegalArgumentException otherwise.
         */
        fun onDecoded(uuid: String, index: Int, bitmap: Bitmap?)
    }

    private external fun nativeInit(nativeDecodeThumbnailCallback: NativeDecodeThumbnailCallback): Long
    private external fun nativeCollectFirstFrames(handle: Long): Boolean
    private external fun nativeInterruptDecoder(handle: Long)
    private external fun nativeDecodeThumbnails(handle: Long, timesMicroSec: IntArray): Boolean
    private external fun nativeSetParams(
        initParams: Long,
        metas: Array<NativeSingleVideoRangeThumbsMeta>,
        height: Int
    )

    private external fun nativeDestroy(initParams: Long)

    /**
     * Initialised with the object, so a native handle exists before any other method is called.
     */
    private var nativeHandle = nativeInit(
        object : NativeDecodeThumbnailCallback {
            override fun onDecoded(uuid: String, index: Int, bitmap: Bitmap?) {
                callback.onThumbReady(ParcelUuid(UUID.fromString(uuid)), index, bitmap)
            }
        },
    )

    override fun generate(config: ThumbRequestParams.ThumbsConfig, videoParams: List<ThumbSingleVideoParams>) {
        val paramsList = mutableListOf<NativeSingleVideoRangeThumbsMeta>()

        for (param in videoParams) {
            val uuid = param.meta.uuid.toString()
            val metaFromCache = metas.find { uuid == it.uuid }
            // Path order: the cached path for the same uuid, then a SAF read path for the Uri,
            // then an empty string if neither resolves.
            val path = metaFromCache?.path ?: FFmpegHelper.getSafPathForRead(context, param.requestParams.uri) ?: ""
            val meta = param.meta

            paramsList += NativeSingleVideoRangeThumbsMeta(
                uuid = uuid,
                path = path,
                startOnSourceMicroSec = meta.startOnSourceMicroSec,
                durationMicroSec = meta.durationMicroSec,
                thumbsCount = meta.thumbsCount,
                rotation = meta.rotation,
                lastRemainderPart = meta.lastThumbRemainderPart,
            )
        }

        // Replaces the whole array, so videos missing from videoParams drop out of the cache.
        metas = paramsList.toTypedArray()
        nativeSetParams(nativeHandle, metas, config.height)
    }

    override fun isActive() = nativeCollectFirstFrames(nativeHandle)

    override fun isSupported(thumbIndices: List<IntRange>): Boolean {
        // Each range adds only its two ends, so [2..5, 9..9] becomes [2, 5, 9, 9]; the values in
        // between are never sent.
        val intList = mutableListOf<Int>()
        thumbIndices
            .map { listOf(it.first,it.last) }
            .forEach { intList.addAll(it) }
        val times = intList.toIntArray()
        // An empty request reports true without calling native code.
        return if (times.isEmpty()) true else nativeDecodeThumbnails(nativeHandle, times)
    }

    override fun destroy() {
        nativeDestroy(nativeHandle)
        // Zeroed so the freed handle is not kept in the field.
        nativeHandle = 0
    }

    override fun stop() = nativeInterruptDecoder(nativeHandle)

}
