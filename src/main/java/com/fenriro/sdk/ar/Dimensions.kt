/*
 * Holds the resource ids of the dimensions used by the picture-in-picture layouts, for the
 * floating and react arrangements.
 */
package com.fenriro.sdk.ar

/**
 * Dimension resources of the picture-in-picture layouts.
 */
object Dimensions {
    @JvmField val pip_floating_top_offset = R.dimen.pip_floating_top_offset
    @JvmField val pip_floating_bottom_offset = R.dimen.pip_floating_bottom_offset
    @JvmField val pip_floating_center_offset = R.dimen.pip_floating_center_offset
    @JvmField val pip_floating_camera_radius = R.dimen.pip_floating_camera_radius
    @JvmField val pip_react_top_offset = R.dimen.pip_react_top_offset
    @JvmField val pip_react_start_offset = R.dimen.pip_react_start_offset
    @JvmField val pip_react_video_radius = R.dimen.pip_react_video_radius
}
