/*
 * Holds the settings for requesting generated tracks: length in seconds, bitrate, intensity, file
 * format and how many tracks to generate.
 */
package com.fenriro.sdk.audiobrowser

data class MubertApiConfig(
    val generatedTrackDurationSec: Int = 30,
    val generateTrackBitrate: Int = 128,
    val generatedTrackIntencity: String = "high",
    val generatedTrackFormat: String = "mp3",
    val generatedTracksAmount: Int = 5
) {
    /**
     * Yields the same text as a generated data class toString, such as
     * MubertApiConfig(generatedTrackDurationSec=30, ...).
     */
    override fun toString(): String = "MubertApiConfig" +
            "(generatedTrackDurationSec=$generatedTrackDurationSec" +
            ", generateTrackBitrate=$generateTrackBitrate" +
            ", generatedTrackIntencity=$generatedTrackIntencity" +
            ", generatedTrackFormat=$generatedTrackFormat" +
            ", generatedTracksAmount=$generatedTracksAmount" +
            ")"
}
