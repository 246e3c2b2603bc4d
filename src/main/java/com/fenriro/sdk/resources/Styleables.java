/*
 * Mirrors this package's R.styleable entries for two custom views, TimeLineRecorderView and
 * VideoDurationTimeline. Each int[] is the attribute set passed to obtainStyledAttributes, and
 * each int is the position of one attribute within that set, used to read its value from the
 * returned TypedArray. Every field is assigned once, when the class is loaded.
 */
package com.fenriro.sdk.resources;

/**
 * R.styleable values of this package under the names the code reads them by.
 */
public final class Styleables {
    /**
     * Refers to the same array object as R.styleable, not a copy; the TimeLineRecorderView index
     * constants that follow only make sense against this array.
     */
    public static final int[] TimeLineRecorderView = R.styleable.TimeLineRecorderView;
    /**
     * For example, TypedArray.getColor(TimeLineRecorderView_background_color, fallback) reads this
     * attribute and returns the fallback when the layout leaves it unset.
     */
    public static final int TimeLineRecorderView_background_color = R.styleable.TimeLineRecorderView_background_color;
    public static final int TimeLineRecorderView_corner_radius = R.styleable.TimeLineRecorderView_corner_radius;
    public static final int TimeLineRecorderView_delete_color = R.styleable.TimeLineRecorderView_delete_color;
    public static final int TimeLineRecorderView_divider_color = R.styleable.TimeLineRecorderView_divider_color;
    public static final int TimeLineRecorderView_divider_width = R.styleable.TimeLineRecorderView_divider_width;
    public static final int TimeLineRecorderView_normal_color = R.styleable.TimeLineRecorderView_normal_color;
    /**
     * The second view's attribute set; the VideoDurationTimeline indices below must only be used
     * with a TypedArray obtained from this array.
     */
    public static final int[] VideoDurationTimeline = R.styleable.VideoDurationTimeline;
    public static final int VideoDurationTimeline_video_duration_timeline_corner_radius = R.styleable.VideoDurationTimeline_video_duration_timeline_corner_radius;
    public static final int VideoDurationTimeline_video_duration_timeline_cursor_color = R.styleable.VideoDurationTimeline_video_duration_timeline_cursor_color;
    public static final int VideoDurationTimeline_video_duration_timeline_cursor_width = R.styleable.VideoDurationTimeline_video_duration_timeline_cursor_width;
    public static final int VideoDurationTimeline_video_duration_timeline_default_background_color = R.styleable.VideoDurationTimeline_video_duration_timeline_default_background_color;
    public static final int VideoDurationTimeline_video_duration_timeline_default_lines_color = R.styleable.VideoDurationTimeline_video_duration_timeline_default_lines_color;
    public static final int VideoDurationTimeline_video_duration_timeline_disabled_alpha = R.styleable.VideoDurationTimeline_video_duration_timeline_disabled_alpha;
    public static final int VideoDurationTimeline_video_duration_timeline_lines_height_percent = R.styleable.VideoDurationTimeline_video_duration_timeline_lines_height_percent;
    public static final int VideoDurationTimeline_video_duration_timeline_lines_interval_ms = R.styleable.VideoDurationTimeline_video_duration_timeline_lines_interval_ms;
    public static final int VideoDurationTimeline_video_duration_timeline_lines_width = R.styleable.VideoDurationTimeline_video_duration_timeline_lines_width;
    public static final int VideoDurationTimeline_video_duration_timeline_recorded_background_color = R.styleable.VideoDurationTimeline_video_duration_timeline_recorded_background_color;
    public static final int VideoDurationTimeline_video_duration_timeline_recorded_lines_color = R.styleable.VideoDurationTimeline_video_duration_timeline_recorded_lines_color;

    /**
     * Private, so the class is never instantiated; it only carries constants.
     */
    private Styleables() {
    }
}
