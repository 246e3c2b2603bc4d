package com.fenriro.sdk.ar.handler

import android.net.Uri
import com.fenriro.sdk.core.data.Session
import java.io.File
import java.util.Stack

interface CameraStorage {
    fun getOutputDirectory(): File
    fun hasEnoughSpace(forChunk: Long, multiplier: Float = 1.0F): Boolean
    fun saveVideoWithMetadata(uri: Uri, metadata: List<String>)
    fun saveVideo(uri: Uri)
    /**
     * Returned as a Stack, so the most recently pushed chunk is on top.
     */
    fun getRecordedChunks(): Stack<Session>
    /**
     * Nullable: callers must handle the case of no recorded video.
     */
    fun getRecordedVideo(): Session?
    /**
     * Keeps a finished recording in the session; a file recorded elsewhere is copied in.
     */
    fun addVideo(file: File)
    /**
     * Deletes the newest recorded chunk, if any.
     */
    fun removeLastVideo()
    /**
     * Deletes every recorded chunk of the session.
     */
    fun clearSession()
}
