/*
 * Pairs a recording's URI, kept as a String, with a list of effect strings.
 */
package com.fenriro.sdk.core.media

data class SerializableCameraRecording(val uri: String, val effects: List<String>)
