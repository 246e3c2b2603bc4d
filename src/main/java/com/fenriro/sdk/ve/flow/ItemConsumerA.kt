/*
 * Draft callback that ignores its argument and does nothing.
 */
package com.fenriro.sdk.ve.flow

import com.fenriro.sdk.core.data.Draft

internal object ItemConsumerA : (Draft) -> Unit {
    override fun invoke(draft: Draft) = Unit
}
