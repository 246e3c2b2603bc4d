package com.fenriro.sdk.gallery

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.allViews
import org.junit.Assert.assertTrue

/**
 * Asserts that a control is there for the user to press: shown (it and its parents visible, in a
 * window and inside it), sized, and with its icon or a word. With [word], a plain icon is not
 * enough: the control shows a word that fits it, as its own text, a text inside it or a label
 * beside it (android:labelFor).
 */
internal fun <T : View> T.shown(word: Boolean = false): T = also {
    val content = when (this) {
        is TextView -> text.isNotBlank()
        is ImageView -> drawable != null
        else -> true
    }
    val name = runCatching { resources.getResourceEntryName(id) }.getOrDefault(javaClass.simpleName)
    val inWindow = getGlobalVisibleRect(Rect())
    assertTrue("$name: shown $isShown, ${width}x$height, in window $inWindow, icon or word $content", isShown && width > 0 && height > 0 && inWindow && content)
    if (word) {
        val labels = rootView.allViews.filter { it is TextView && id != View.NO_ID && it.labelFor == id }
        val words = (sequenceOf<View>(this) + (this as? ViewGroup)?.allViews.orEmpty() + labels)
            .filterIsInstance<TextView>().filter { it.isShown && it.text.isNotBlank() }.toList()
        assertTrue("$name: no word (its text, a text in it or a label for it)", words.isNotEmpty())
        words.forEach { it.fits(name) }
    }
}

/** The text's longest word fits the view's width, and its lines its height. */
private fun TextView.fits(control: String) {
    val inner = width - totalPaddingLeft - totalPaddingRight
    val longest = text.split(Regex("\\s+")).maxOf { paint.measureText(it) }
    val lines = layout?.height ?: 0
    assertTrue("$control: '$text' is ${longest}x$lines px in ${inner}x${height - totalPaddingTop - totalPaddingBottom}",
        longest <= inner + 1 && lines <= height - totalPaddingTop - totalPaddingBottom + 1)
}
