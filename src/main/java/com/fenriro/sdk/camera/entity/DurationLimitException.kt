package com.fenriro.sdk.camera.entity

/**
 * Posted to the camera screen when the recorded total leaves no room for one more clip.
 */
class DurationLimitException : Exception()
