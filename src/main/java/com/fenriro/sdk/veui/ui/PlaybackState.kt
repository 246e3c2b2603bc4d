/*
 * Playback states, each optionally tied to an attribute resource for its icon;
 * USER_TRACKING_TIMELINE has none.
 */
package com.fenriro.sdk.veui.ui

import com.fenriro.sdk.resources4.R.attr as AttrIds

enum class PlaybackState(val iconAttrResId: Int? = null) {
    PAUSED(AttrIds.trimmer_icon_play),
    PLAYING(AttrIds.trimmer_icon_pause),
    PLAYING_ALONG_WITH_EFFECT(AttrIds.trimmer_icon_pause_with_effect),
    USER_TRACKING_TIMELINE;
}
