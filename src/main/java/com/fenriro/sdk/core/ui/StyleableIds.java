/*
 * Re-exports this package's generated R.styleable entries as public static fields, so code
 * elsewhere reads view attributes through one named class. Each int[] field is the attribute-id
 * array passed to obtainStyledAttributes for one view. Each int field whose name starts with that
 * array's name is the index of one attribute in the TypedArray that the call returns. The values
 * are copied from R when the class initialises.
 */
package com.fenriro.sdk.core.ui;

/**
 * R.styleable arrays and indexes of this package under the names the code reads them by.
 */
public final class StyleableIds {
    /**
     * Pass this array to obtainStyledAttributes and read the CheckableEffectView_ indexes below
     * from the returned TypedArray. Using an index with a TypedArray obtained for another view's
     * array reads a different attribute or goes out of range.
     */
    public static final int[] CheckableEffectView = R.styleable.CheckableEffectView;
    public static final int CheckableEffectView_active_appearance = R.styleable.CheckableEffectView_active_appearance;
    public static final int CheckableEffectView_border_drawable = R.styleable.CheckableEffectView_border_drawable;
    public static final int CheckableEffectView_corner_radius = R.styleable.CheckableEffectView_corner_radius;
    public static final int CheckableEffectView_iconSize = R.styleable.CheckableEffectView_iconSize;
    public static final int CheckableEffectView_item_margin = R.styleable.CheckableEffectView_item_margin;
    public static final int CheckableEffectView_label_margin = R.styleable.CheckableEffectView_label_margin;
    public static final int CheckableEffectView_label_position = R.styleable.CheckableEffectView_label_position;
    public static final int CheckableEffectView_normal_appearance = R.styleable.CheckableEffectView_normal_appearance;
    public static final int CheckableEffectView_scale_checked = R.styleable.CheckableEffectView_scale_checked;
    public static final int CheckableEffectView_scale_unchecked = R.styleable.CheckableEffectView_scale_unchecked;
    /**
     * The attribute array for EditorSearchView; its indexes below hold only for a TypedArray
     * obtained with this array.
     */
    public static final int[] EditorSearchView = R.styleable.EditorSearchView;
    public static final int EditorSearchView_editor_search_background = R.styleable.EditorSearchView_editor_search_background;
    public static final int EditorSearchView_editor_search_background_tint = R.styleable.EditorSearchView_editor_search_background_tint;
    public static final int EditorSearchView_editor_search_cancel_text = R.styleable.EditorSearchView_editor_search_cancel_text;
    public static final int EditorSearchView_editor_search_cancel_text_appearance = R.styleable.EditorSearchView_editor_search_cancel_text_appearance;
    public static final int EditorSearchView_editor_search_cursor = R.styleable.EditorSearchView_editor_search_cursor;
    public static final int EditorSearchView_editor_search_hint = R.styleable.EditorSearchView_editor_search_hint;
    public static final int EditorSearchView_editor_search_hint_color = R.styleable.EditorSearchView_editor_search_hint_color;
    public static final int EditorSearchView_editor_search_icon = R.styleable.EditorSearchView_editor_search_icon;
    public static final int EditorSearchView_editor_search_max_query_length = R.styleable.EditorSearchView_editor_search_max_query_length;
    /**
     * The attribute array for ThrobberView, whose two indexes, colours and width, follow it.
     */
    public static final int[] ThrobberView = R.styleable.ThrobberView;
    public static final int ThrobberView_circle_colors = R.styleable.ThrobberView_circle_colors;
    public static final int ThrobberView_circle_width = R.styleable.ThrobberView_circle_width;
    /**
     * The attribute array for TimerCounterAnimationView. It lists framework attributes, whose
     * generated index names carry the android_ prefix.
     */
    public static final int[] TimerCounterAnimationView = R.styleable.TimerCounterAnimationView;
    /**
     * The index of android:textColor within the TimerCounterAnimationView array, so a layout sets
     * it with the framework attribute name rather than a custom one.
     */
    public static final int TimerCounterAnimationView_android_textColor = R.styleable.TimerCounterAnimationView_android_textColor;
    public static final int TimerCounterAnimationView_android_textSize = R.styleable.TimerCounterAnimationView_android_textSize;
    /**
     * The attribute array for TitledImageView; its indexes run to the end of the class.
     */
    public static final int[] TitledImageView = R.styleable.TitledImageView;
    public static final int TitledImageView_alwaysPermanentIcon = R.styleable.TitledImageView_alwaysPermanentIcon;
    public static final int TitledImageView_description = R.styleable.TitledImageView_description;
    public static final int TitledImageView_descriptionApplyMarquee = R.styleable.TitledImageView_descriptionApplyMarquee;
    public static final int TitledImageView_descriptionApplyShadow = R.styleable.TitledImageView_descriptionApplyShadow;
    public static final int TitledImageView_descriptionColor = R.styleable.TitledImageView_descriptionColor;
    public static final int TitledImageView_descriptionMarginEnd = R.styleable.TitledImageView_descriptionMarginEnd;
    public static final int TitledImageView_descriptionMarginStart = R.styleable.TitledImageView_descriptionMarginStart;
    public static final int TitledImageView_descriptionPosition = R.styleable.TitledImageView_descriptionPosition;
    public static final int TitledImageView_descriptionSize = R.styleable.TitledImageView_descriptionSize;
    public static final int TitledImageView_descriptionTypeface = R.styleable.TitledImageView_descriptionTypeface;
    public static final int TitledImageView_iconHeight = R.styleable.TitledImageView_iconHeight;
    public static final int TitledImageView_iconWidth = R.styleable.TitledImageView_iconWidth;
    public static final int TitledImageView_permanentIcon = R.styleable.TitledImageView_permanentIcon;

    /**
     * The private constructor keeps other classes from creating instances of this holder of static
     * fields.
     */
    private StyleableIds() {
    }
}
