package com.fenriro.sdk.camera.entity

/**
 * Posted to the camera screen when the storage can't hold the next recording.
 */
class NotEnoughSpaceException : Exception()
