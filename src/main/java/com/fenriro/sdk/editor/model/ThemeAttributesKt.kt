package com.fenriro.sdk.editor.model

import android.content.Context
import android.util.TypedValue

/**
 * Resolves the resource id referenced by this type's theme attribute.
 */
internal fun InteractionType.resolveAttributeResourceId(context: Context): Int {
    val typedValue = TypedValue()
    context.theme.resolveAttribute(attrResId, typedValue, true)
    // This is 0 when the attribute is missing or does not resolve to a resource reference.
    return typedValue.resourceId
}
