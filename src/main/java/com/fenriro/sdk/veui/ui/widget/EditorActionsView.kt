/*
 * Shows the editor's row of action buttons. It inflates view_editor_actions into itself and reads
 * an off/on icon pair for each of nine effect kinds from its XML attributes. Setup places a left
 * guideline at the center of the first icon. It then lays out the icon container either centered
 * on that guideline or starting at it, based on the descriptionPosition value of the theme's
 * editor action button style. After construction, callers use the setSupports methods to show or
 * hide single buttons and the Applied methods to swap a button's icon and activated state, looking
 * the button up by id on every call.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Guideline
import androidx.core.view.isVisible
import com.fenriro.sdk.core.extensions.toInt
import com.fenriro.sdk.core.ui.extensions.getThemeResourceId
import com.fenriro.sdk.core.ui.extensions.layoutInflater
import com.fenriro.sdk.core.ui.extensions.getThemeDimension
import com.fenriro.sdk.core.ui.widget.TitledImageView
import com.fenriro.sdk.resources4.R.attr as AttrIds
import com.fenriro.sdk.resources4.R.dimen as DimenIds
import com.fenriro.sdk.resources4.R.drawable as DrawableIds
import com.fenriro.sdk.resources4.R.layout as LayoutIds
import com.fenriro.sdk.resources4.R.styleable as StyleableAttrs
import com.fenriro.sdk.resources4.R.id as ViewIds

class EditorActionsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    // Each pair holds the icon for the "not applied" state first and the "applied" state second
    private val colorEffectIcons: IntArray
    private val visualEffectIcons: IntArray
    private val timeEffectIcons: IntArray
    private val musicIcons: IntArray
    private val textIcons: IntArray
    private val stickerIcons: IntArray
    private val interactionIcons: IntArray
    private val maskIcons: IntArray
    private val pixelateIcons: IntArray

    init {
        // Inflation must come first, because every findViewById below, including the guideline and
        // icon container used for layout, needs the inflated children attached to this view.
        context.layoutInflater.inflate(LayoutIds.view_editor_actions, this)
        // Reads only the attributes given on this view, with no default style, and any missing
        // icon falls back to ic_default through resolveId. The array stays open until all pairs
        // and the layout work are done, and it is recycled at the end of init.
        val array = context.obtainStyledAttributes(attrs, StyleableAttrs.EditorActionsView)
        colorEffectIcons = intArrayOf(
            array.resolveId(StyleableAttrs.EditorActionsView_editor_act_icon_color_effect_off),
            array.resolveId(StyleableAttrs.EditorActionsView_editor_act_icon_color_effect_on)
        )
        visualEffectIcons = intArrayOf(
            array.resolveId(StyleableAttrs.EditorActionsView_editor_act_icon_visual_effect_off),
            array.resolveId(StyleableAttrs.EditorActionsView_editor_act_icon_visual_effect_on)
        )
        timeEffectIcons = intArrayOf(
            array.resolveId(StyleableAttrs.EditorActionsView_editor_act_icon_time_effect_off),
            array.resolveId(StyleableAttrs.EditorActionsView_editor_act_icon_time_effect_on)
        )
        musicIcons = intArrayOf(
            array.resolveId(StyleableAttrs.EditorActionsView_editor_act_icon_music_effect_off),
            array.resolveId(StyleableAttrs.EditorActionsView_editor_act_icon_music_effect_on)
        )
        textIcons = intArrayOf(
            array.resolveId(StyleableAttrs.EditorActionsView_editor_act_icon_text_off),
            array.resolveId(StyleableAttrs.EditorActionsView_editor_act_icon_text_on)
        )
        stickerIcons = intArrayOf(
            array.resolveId(StyleableAttrs.EditorActionsView_editor_act_icon_sticker_off),
            array.resolveId(StyleableAttrs.EditorActionsView_editor_act_icon_sticker_on)
        )
        interactionIcons = intArrayOf(
            array.resolveId(StyleableAttrs.EditorActionsView_editor_act_icon_interactions_off),
            array.resolveId(StyleableAttrs.EditorActionsView_editor_act_icon_interactions_on)
        )
        maskIcons = intArrayOf(
            array.resolveId(StyleableAttrs.EditorActionsView_editor_act_icon_masks_off),
            array.resolveId(StyleableAttrs.EditorActionsView_editor_act_icon_masks_on)
        )
        pixelateIcons = intArrayOf(
            array.resolveId(StyleableAttrs.EditorActionsView_editor_act_icon_pixelate_off),
            array.resolveId(StyleableAttrs.EditorActionsView_editor_act_icon_pixelate_on)
        )

        // The icon width comes from the iconWidth attribute of the theme's
        // editorActionButtonStyle, with action_icon_size passed in as the fallback value.
        val iconWidth = context.getThemeDimension(
            AttrIds.editorActionButtonStyle,
            AttrIds.iconWidth, context.resources.getDimensionPixelSize(DimenIds.action_icon_size)
        )
        val iconStartMargin =
            context.resources.getDimensionPixelSize(DimenIds.editor_action_icon_start_margin)
        // The guideline sits at the horizontal center of the first icon: a 16 px start margin and
        // a 48 px icon give 16 + 48 / 2 = 40 px. Integer division drops the half pixel for odd
        // widths, so a 47 px icon gives 16 + 23 = 39.
        findViewById<Guideline>(ViewIds.guidelineLeft).setGuidelineBegin(iconStartMargin + iconWidth / 2)
        // The description position is stored as an integer of the theme style and mapped through
        // fromId. When the style does not set it, it defaults to NONE, which takes the start-aligned branch.
        val position = TitledImageView.DescriptionPosition.fromId(
            ContextThemeWrapper(context, context.getThemeResourceId(AttrIds.editorActionButtonStyle))
                .obtainStyledAttributes(intArrayOf(AttrIds.descriptionPosition))
                .run { getInt(0, TitledImageView.DescriptionPosition.NONE.id).also { recycle() } }
        )
        // Runs once inside init, after the guideline is placed, so the layout is fixed at
        // construction and is not redone if the theme changes later.
        applyDescriptionPosition(position)

        array.recycle()
    }

    /**
     * Returns ic_default when the attribute is absent, so every icon pair holds two usable
     * drawable ids.
     */
    private fun TypedArray.resolveId(id: Int) = getResourceId(id, DrawableIds.ic_default)

    /**
     * Rebuilds the constraints in a set order: clone copies the current constraints of the
     * inflated children, and the BOTTOM branch adds an end link. Both paths then link the
     * container's start to the guideline's start, and applyTo writes the result back to the
     * children.
     */
    private fun applyDescriptionPosition(position: TitledImageView.DescriptionPosition) {
        val constraints = when (position) {
            // With BOTTOM, both edges of the container attach to the guideline and its children
            // are centered, so the container is centered on the guideline.
            TitledImageView.DescriptionPosition.BOTTOM -> {
                findViewById<LinearLayout>(ViewIds.iconsContainer).gravity = Gravity.CENTER
                ConstraintSet().apply {
                    clone(this@EditorActionsView)
                    connect(
                        findViewById<LinearLayout>(ViewIds.iconsContainer).id,
                        ConstraintSet.END,
                        findViewById<Guideline>(ViewIds.guidelineLeft).id,
                        ConstraintSet.END
                    )
                }
            }

            else -> {
                // Every other position, NONE included, keeps only the start link, so the container
                // begins at the guideline and its children pack toward the start.
                findViewById<LinearLayout>(ViewIds.iconsContainer).gravity = Gravity.START
                ConstraintSet().apply {
                    clone(this@EditorActionsView)
                }
            }
        }
        constraints.connect(
            findViewById<LinearLayout>(ViewIds.iconsContainer).id,
            ConstraintSet.START,
            findViewById<Guideline>(ViewIds.guidelineLeft).id,
            ConstraintSet.START
        )
        constraints.applyTo(this@EditorActionsView)
    }

    /**
     * Picks the icon with applied.toInt(), where index 0 holds the off icon and index 1 the on
     * icon, in the order init fills each pair. It also sets the activated state, which state-based
     * drawables or colors on the button can follow. The other Applied setters work the same way
     * for their own button and icon pair.
     */
    fun setColorEffectsApplied(applied: Boolean) {
        findViewById<TitledImageView>(ViewIds.editorLutsEffectsBtn).setImageResource(colorEffectIcons[applied.toInt()])
        findViewById<TitledImageView>(ViewIds.editorLutsEffectsBtn).isActivated = applied
    }

    fun setInteractionEffectApplied(applied: Boolean) {
        findViewById<TitledImageView>(ViewIds.editorInteractionsBtn).setImageResource(interactionIcons[applied.toInt()])
        findViewById<TitledImageView>(ViewIds.editorInteractionsBtn).isActivated = applied
    }

    fun setMaskEffectsApplied(applied: Boolean) {
        findViewById<TitledImageView>(ViewIds.editorMaskEffectsBtn).setImageResource(maskIcons[applied.toInt()])
        findViewById<TitledImageView>(ViewIds.editorMaskEffectsBtn).isActivated = applied
    }

    fun setMusicApplied(applied: Boolean) {
        findViewById<TitledImageView>(ViewIds.editorMusicBtn).setImageResource(musicIcons[applied.toInt()])
        findViewById<TitledImageView>(ViewIds.editorMusicBtn).isActivated = applied
    }

    fun setPixelateEffectsApplied(applied: Boolean) {
        findViewById<TitledImageView>(ViewIds.editorPixelateEffectsBtn).setImageResource(pixelateIcons[applied.toInt()])
        findViewById<TitledImageView>(ViewIds.editorPixelateEffectsBtn).isActivated = applied
    }

    fun setStickerApplied(applied: Boolean) {
        findViewById<TitledImageView>(ViewIds.editorStickersBtn).setImageResource(stickerIcons[applied.toInt()])
        findViewById<TitledImageView>(ViewIds.editorStickersBtn).isActivated = applied
    }

    /**
     * Uses isVisible, so false makes the button GONE and it stops taking space in the row. The
     * other setSupports methods behave the same for their own view.
     */
    fun setSupportsColorEffects(isSupported: Boolean) {
        findViewById<TitledImageView>(ViewIds.editorLutsEffectsBtn).isVisible = isSupported
    }

    /**
     * Unlike the other toggles, this one targets a TextView rather than a TitledImageView.
     */
    fun setSupportsConfigView(isSupported: Boolean) {
        findViewById<TextView>(ViewIds.editorViewConfigBtn).isVisible = isSupported
    }

    fun setSupportsInteractions(isSupported: Boolean) {
        findViewById<TitledImageView>(ViewIds.editorInteractionsBtn).isVisible = isSupported
    }

    fun setSupportsMaskEffects(isSupported: Boolean) {
        findViewById<TitledImageView>(ViewIds.editorMaskEffectsBtn).isVisible = isSupported
    }

    fun setSupportsMusicMixer(isSupported: Boolean) {
        findViewById<TitledImageView>(ViewIds.editorMusicBtn).isVisible = isSupported
    }

    fun setSupportsPixelateEffects(isSupported: Boolean) {
        findViewById<TitledImageView>(ViewIds.editorPixelateEffectsBtn).isVisible = isSupported
    }

    fun setSupportsStickers(isSupported: Boolean) {
        findViewById<TitledImageView>(ViewIds.editorStickersBtn).isVisible = isSupported
    }

    fun setSupportsTextOnVideo(isSupported: Boolean) {
        findViewById<TitledImageView>(ViewIds.editorTextBtn).isVisible = isSupported
    }

    fun setSupportsTimeEffects(isSupported: Boolean) {
        findViewById<TitledImageView>(ViewIds.editorTimeEffectsBtn).isVisible = isSupported
    }

    fun setSupportsVisualEffects(isSupported: Boolean) {
        findViewById<TitledImageView>(ViewIds.editorVisualEffectsBtn).isVisible = isSupported
    }

    fun setTextApplied(applied: Boolean) {
        findViewById<TitledImageView>(ViewIds.editorTextBtn).setImageResource(textIcons[applied.toInt()])
        findViewById<TitledImageView>(ViewIds.editorTextBtn).isActivated = applied
    }

    fun setTimeEffectsApplied(applied: Boolean) {
        findViewById<TitledImageView>(ViewIds.editorTimeEffectsBtn).setImageResource(timeEffectIcons[applied.toInt()])
        findViewById<TitledImageView>(ViewIds.editorTimeEffectsBtn).isActivated = applied
    }

    /**
     * Like the other Applied setters, this leaves visibility alone, so a button hidden by
     * setSupportsVisualEffects stays hidden while its icon changes.
     */
    fun setVisualEffectsApplied(applied: Boolean) {
        findViewById<TitledImageView>(ViewIds.editorVisualEffectsBtn).setImageResource(visualEffectIcons[applied.toInt()])
        findViewById<TitledImageView>(ViewIds.editorVisualEffectsBtn).isActivated = applied
    }
}
