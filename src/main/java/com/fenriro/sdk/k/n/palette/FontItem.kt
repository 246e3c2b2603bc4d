package com.fenriro.sdk.k.n.palette

import android.graphics.Typeface

/**
 * A font offered by the text editor: its display name and the typeface it stands for.
 */
data class FontItem(val name: String, val typeface: Typeface)
