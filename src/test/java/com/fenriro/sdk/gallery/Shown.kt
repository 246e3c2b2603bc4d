package com.fenriro.sdk.gallery

import android.graphics.Rect
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertTrue

/**
 * Asserts that a control is there for the user to press: shown (it and its parents visible, in a
 * window and inside it), sized, and with its icon or a word.
 */
internal fun <T : View> T.shown(): T = also {
    val content = when (this) {
        is TextView -> text.isNotBlank()
        is ImageView -> drawable != null
        else -> true
    }
    val name = runCatching { resources.getResourceEntryName(id) }.getOrDefault(javaClass.simpleName)
    val inWindow = getGlobalVisibleRect(Rect())
    assertTrue("$name: shown $isShown, ${width}x$height, in window $inWindow, icon or word $content", isShown && width > 0 && height > 0 && inWindow && content)
}
