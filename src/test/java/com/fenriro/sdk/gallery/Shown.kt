package com.fenriro.sdk.gallery

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertTrue

/**
 * Asserts that a control is there for the user to press: shown (it and its parents visible, in a
 * window), sized, and with its icon or a word.
 */
internal fun <T : View> T.shown(): T = also {
    val content = when (this) {
        is TextView -> text.isNotBlank()
        is ImageView -> drawable != null
        else -> true
    }
    val name = runCatching { resources.getResourceEntryName(id) }.getOrDefault(javaClass.simpleName)
    assertTrue("$name: shown $isShown, ${width}x$height, icon or word $content", isShown && width > 0 && height > 0 && content)
}
