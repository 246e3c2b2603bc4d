package com.fenriro.sdk.veui.ui

import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import androidx.annotation.IdRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.viewpager.widget.PagerAdapter
import com.fenriro.sdk.resources4.R.dimen as DimenIds
import com.fenriro.sdk.veui.ui.widget.CheckableColorView
import kotlin.math.ceil
import kotlin.math.min

/**
 * The pager adapter that allows select color by drawable resource.
 *
 * @param colors source of resources that will colorize [CheckableColorView]
 * @param countOnPage number of views over which a collection of color values ​​is divided.
 *
 * For example, is [colors] consists of 8 color values, then the total number
 * of pages will be 2.
 * Page example with [countOnPage] = 7:
 * [
 *     [V1, V2, V3, V4, V5, V6, V7], - Page #1.
 *     [V8], - Page #2.
 * ]
 */
abstract class ColorPagerAdapter<T>(
    private val colors: List<T>,
    private val countOnPage: Int
) : PagerAdapter() {

    /**
     * No-op until setOnColorSelected is called.
     */
    private var onColorSelected: (T) -> Unit = NoOpColorSelectListener
    private val clickListener = View.OnClickListener(::onItemClicked)
    /**
     * -1 means nothing is selected; selectColor with an unknown color also sets -1 and clears the
     * highlight.
     */
    private var selectedIndex: Int = -1

    /**
     * Rounds up, so 8 colors with 7 per page give 2 pages; an empty list gives 0 pages.
     */
    override fun getCount(): Int = ceil(colors.size.toDouble() / countOnPage).toInt()

    /**
     * The page view itself is the key object returned from instantiateItem.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    /**
     * POSITION_NONE makes notifyDataSetChanged rebuild every page, which redraws the selection
     * highlight.
     */
    override fun getItemPosition(obj: Any): Int = POSITION_NONE

    abstract fun bindColor(view: CheckableColorView, color: T)

    /**
     * @param onColorSelected listener that accepts the selected color value
     */
    fun setOnColorSelected(onColorSelected: (T) -> Unit) {
        this.onColorSelected = onColorSelected
    }

    /**
     * Does not call the onColorSelected listener.
     */
    fun selectColor(color: T) {
        setSelectedIndex(colors.indexOf(color))
    }

    override fun instantiateItem(container: ViewGroup, position: Int): ConstraintLayout {

        // Setup page
        val page = ConstraintLayout(container.context).apply {
            layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        }

        // Calculate the starting and end color index for page
        val colorStartIndex = position * countOnPage
        // Clamped to the last color: page 1 with 7 per page and 8 colors gives start 7 and end
        // min(13, 7) = 7.
        val colorEndIndex = min((colorStartIndex + countOnPage - 1), colors.lastIndex)

        // Cut a subrange from the total color values
        val pageColors =
            colors.slice(IntRange(colorStartIndex, colorEndIndex))

        // Set each color source to separate view
        val colorViews = pageColors.mapIndexed { index, color ->
            CheckableColorView(page.context).apply {
                layoutParams = ConstraintLayout.LayoutParams(
                    resources.getDimensionPixelSize(DimenIds.editor_text_color_item_size),
                    resources.getDimensionPixelSize(DimenIds.editor_text_color_item_size)
                )
                // ConstraintSet connections need a real id on each view.
                id = View.generateViewId()
                // The tag holds the color so the shared click listener can read it back.
                tag = color
                bindColor(this, color)
                setOnClickListener(clickListener)
                // Compares the absolute index, not the index within the page.
                isActivated = (index + colorStartIndex) == selectedIndex
            }
        }

        // Add generated views to the page
        colorViews.forEach(page::addView)

        // Setup constraints set for views
        val constraintSet = ConstraintSet().apply {
            // Clone after adding the views so the set knows about them.
            clone(page)

            val ids = colorViews.map { it.id }
            // Every page created for a position below getCount has at least one color, so first
            // and last exist.
            connectStart(ids.first())
            connectEnd(ids.last())

            // Pairs neighbours, e.g. [a, b, c] gives (a, b) and (b, c).
            ids.zip(ids.drop(1)).forEach { (from, to) -> connectChain(from, to) }

            // A chain takes two views at least; a page of one is placed by its start and end alone.
            if (ids.size > 1) createHorizontalChain(
                ConstraintSet.PARENT_ID,
                ConstraintSet.LEFT,
                ConstraintSet.PARENT_ID,
                ConstraintSet.RIGHT,
                ids.toIntArray(),
                null,
                ConstraintSet.CHAIN_SPREAD
            )
        }

        // Apply connections
        constraintSet.applyTo(page)

        // Add padding for start and end of list
        val hPadding =
            page.context.resources.getDimensionPixelSize(DimenIds.editor_text_viewpager_horizontal_padding)
        page.setPadding(hPadding, 0, hPadding, 0)

        container.addView(page)

        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, objView: Any) {
        container.removeView(objView as View)
    }

    private fun ConstraintSet.connectChain(@IdRes from: Int, @IdRes to: Int) =
        connect(to, ConstraintSet.LEFT, from, ConstraintSet.RIGHT)

    private fun ConstraintSet.connectStart(@IdRes from: Int) =
        connect(from, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)

    private fun ConstraintSet.connectEnd(@IdRes from: Int) =
        connect(from, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)

    private fun onItemClicked(view: View) {
        // The tag was set to a T in instantiateItem.
        @Suppress("UNCHECKED_CAST")
        val color = view.tag as T

        // indexOf returns the first match, so with duplicate colors only the first one is
        // highlighted.
        val colorIndex = colors.indexOf(color)
        setSelectedIndex(colorIndex)
        onColorSelected(color)
    }

    private fun setSelectedIndex(colorIndex: Int) {
        selectedIndex = colorIndex
        notifyDataSetChanged()
    }

    /**
     * A function taking Any? can stand in for (T) -> Unit for any T.
     */
    private object NoOpColorSelectListener : (Any?) -> Unit {
        override fun invoke(p1: Any?) = Unit
    }
}
