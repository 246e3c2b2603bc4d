/*
 * Wraps a failure to start the ffmpeg process and keeps its cause.
 */
package com.fenriro.sdk.decode

class FFmpegException(errorMessage: String, cause: Throwable) : Exception(errorMessage, cause)
