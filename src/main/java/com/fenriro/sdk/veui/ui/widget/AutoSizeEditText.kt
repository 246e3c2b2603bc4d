/*
 * An EditText that picks its text size from a configured list so the text fits inside
 * maxTextHeight. Init converts the XML integer array of sp values into pixel sizes, stored as keys
 * of a sorted map whose values start at -1. Setting maxTextHeight, or changing the typeface,
 * replaces each value with the number of lines that fit at that size. Each user edit runs
 * adjustTextSize, which either picks the largest size that fits, or, when already at the smallest
 * size and over its line limit, puts back the text from before the edit. Paste is disabled, and a
 * back-key release is handed to onKeyboardClose.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.os.Build
import android.text.Editable
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.KeyEvent
import androidx.appcompat.widget.AppCompatEditText
import com.fenriro.sdk.core.extensions.disablePaste
import com.fenriro.sdk.resources4.R.styleable as StyleableAttrs
import com.fenriro.sdk.viewext.resolveAlignment
import com.fenriro.sdk.viewext.setTextSizePx
import java.util.SortedMap
import kotlin.math.roundToInt

class AutoSizeEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = androidx.appcompat.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyle) {

    /**
     * Keys are pixel text sizes in ascending order; each value is the number of lines that fit in
     * maxTextHeight at that size, or -1 until a height is set.
     */
    private var textSizeToAvailableLines: SortedMap<Float, Int> = sortedMapOf()
    private val textPaint = TextPaint()

    /**
     * The text as it was before the latest user edit; reapplyText restores it when the edit
     * overflows.
     */
    private var lastText: String = ""
    /**
     * Set while reapplyText calls setText, so that change neither re-runs sizing nor overwrites
     * lastText; onTextChanged clears it again.
     */
    private var updatingText = false

    var maxTextHeight: Int = -1
        set(value) {
            // -1 means the height is unknown, so it is ignored and the line counts stay at -1.
            if (field != value && value != -1) {
                field = value
                textSizeToAvailableLines = buildTextSizeMap(value)
                adjustTextSize()
            }
        }

    init {
        val attributes = context.obtainStyledAttributes(attrs, StyleableAttrs.AutoSizeEditText)
        val textSizeId = attributes.getResourceId(
            StyleableAttrs.AutoSizeEditText_text_size_range, -1
        )

        // Equal sp values turn into the same pixel key, so duplicates in the array collapse to one
        // entry.
        val textSizeHeightMap: MutableMap<Float, Int> = LinkedHashMap()
        try {
            val textSizeArray =
                attributes.resources.getIntArray(textSizeId)
            textSizeArray.forEach { sp ->
                val height = -1
                val size = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP, sp.toFloat(), attributes.resources.displayMetrics
                )
                textSizeHeightMap[size] = height
            }
        } catch (e: Resources.NotFoundException) {
            Log.w("AutoSizeText", e)
        }
        textSizeToAvailableLines = textSizeHeightMap.toSortedMap()
        attributes.recycle()

        addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (!updatingText) {
                    adjustTextSize()
                }
                updatingText = false
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                if (!updatingText) {
                    lastText = s.toString()
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        disablePaste()
    }

    private fun calculateMaxLines(height: Int, textSize: Float): Int {
        textPaint.set(paint)
        textPaint.textSize = textSize

        val fm = textPaint.fontMetricsInt
        val fontHeight = textPaint.getFontMetricsInt(fm)
        // The paint's recommended line spacing is scaled and padded like the view's lines; for
        // example, height 300, font height 50, multiplier 1.0 and extra 10 give 300 / 60 = 5
        // lines.
        return (height.toDouble() / (fontHeight * lineSpacingMultiplier + lineSpacingExtra)).toInt()
    }

    private fun measureLineCount(text: CharSequence, textSize: Float): Int {
        val paint = textPaint
        paint.set(getPaint())
        paint.textSize = textSize

        // Padding is subtracted only when the view spans the full screen width; otherwise the
        // whole view width is the layout width.
        val layoutWidth = if (width == resources.displayMetrics.widthPixels) {
            width - paddingStart - paddingEnd
        } else {
            (width)
        }

        val layout = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StaticLayout.Builder.obtain(text, 0, text.length, textPaint, layoutWidth)
                .setLineSpacing(lineSpacingExtra, lineSpacingMultiplier)
                .setAlignment(resolveAlignment)
                .setBreakStrategy(breakStrategy)
                .setHyphenationFrequency(hyphenationFrequency)
                .setIncludePad(includeFontPadding)
                .setEllipsize(ellipsize)
                .build()
        } else {
            StaticLayout(
                text,
                0,
                text.length,
                textPaint,
                layoutWidth,
                resolveAlignment,
                lineSpacingMultiplier,
                lineSpacingExtra,
                includeFontPadding
            )
        }

        return layout.lineCount
    }

    private fun findFittingTextSize(text: CharSequence): Float? {
        // Sizes are tried from largest to smallest, and the first one whose measured line count is
        // no more than its available lines wins.
        val fittingSize = textSizeToAvailableLines.entries.reversed().find { (textSize, availableLines) ->
            val actualLines = measureLineCount(text, textSize)
            //text fits
            actualLines <= availableLines
        }
        if (fittingSize != null) {
            return fittingSize.key
        }

        //couldn't find fitting size for text, reducing with smallest step each try
        var testSize: Float = textSizeToAvailableLines.lastKey()
        while (testSize >= 0.1f) {
            val actualLines = measureLineCount(text, testSize)
            //still not fitting, reducing with smallest step and restarting
            if (actualLines >= calculateMaxLines(maxTextHeight, testSize)) {
                testSize -= 0.05f
                continue
            }
            //text fits
            return testSize
        }
        //we are here whe text is bigger than view
        return 0.1f
    }

    private fun buildTextSizeMap(maxTextHeight: Int): SortedMap<Float, Int> {
        // Only the values are recomputed; the set of sizes stays the one built in init.
        return textSizeToAvailableLines
            .mapValues { e -> calculateMaxLines(maxTextHeight, e.key)}
            .toSortedMap()
    }

    private fun reapplyText() {
        val selection = selectionEnd
        updatingText = true
        setText(lastText)
        // The cursor moves one place back, clamped to the restored text; for example, selection 5
        // becomes 4.
        setSelection((selection - 1).coerceIn(0, lastText.length))
    }

    private fun adjustTextSize() {
        val text = text ?: return

        if (textSizeToAvailableLines == null || textSizeToAvailableLines.isEmpty() || maxTextHeight == -1) {
            return
        }

        val smallestTextSize = textSizeToAvailableLines.firstKey()

        // At the smallest size, fewer lines than the limit means the text may fit a larger size
        // again, so it is re-fitted; more lines than the limit means it cannot shrink any further,
        // so the edit is undone. Exactly at the limit, nothing changes.
        if (textSize == smallestTextSize) {
            if (textSizeToAvailableLines.containsKey(textSize) && lineCount < textSizeToAvailableLines.getValue(
                    textSize
                )
            ) {
                fitText(text)
            } else if (textSizeToAvailableLines.containsKey(textSize) && lineCount > textSizeToAvailableLines.getValue(
                    textSize
                )
            ) {
                reapplyText()
            }
        } else {
            // At any size other than the smallest, the size is always re-chosen for the current
            // text.
            fitText(text)
        }
    }

    private fun fitText(text: CharSequence) {
        if (maxTextHeight == -1 || textSizeToAvailableLines.isEmpty()) {
            return
        }

        findFittingTextSize(text)?.let {
            setTextSizePx(it)
        } ?: let {
            //we are here whe text is bigger than view
            val smallestSize = textSizeToAvailableLines.firstKey()
            setTextSizePx(smallestSize)
            post {
                adjustTextSize()
            }
        }
    }

    var onKeyboardClose: () -> Unit = {}

    var onTextSizeChanged: () -> Unit = {}

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {
        // Only the back key's release is consumed; its press and all other keys go to the
        // superclass.
        if (event != null && event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            onKeyboardClose.invoke()
            return true
        }
        return super.onKeyPreIme(keyCode, event)
    }

    override fun setTextSize(unit: Int, size: Float) {
        super.setTextSize(unit, size)
        // Every setTextSize call on this view notifies onTextSizeChanged after the size is
        // applied.
        onTextSizeChanged.invoke()
    }

    override fun setTypeface(tf: Typeface?) {
        super.setTypeface(tf)
        // A new typeface changes the font metrics, so the lines that fit at each size are
        // recomputed and the text is re-fitted.
        if (textSizeToAvailableLines != null && maxTextHeight != -1) {
            textSizeToAvailableLines = buildTextSizeMap(maxTextHeight)
            adjustTextSize()
        }
    }
}
