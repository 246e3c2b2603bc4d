/*
 * Maps an interest string's length to one of four size tiers. Each tier carries a length limit
 * plus dimension resources for text size and padding, and forLength picks the first tier whose
 * limit fits.
 */
package com.fenriro.sdk.veui.ui.interaction

import androidx.annotation.DimenRes
import com.fenriro.sdk.resources4.R.dimen as DimenIds

internal enum class InterestSize(
    val lengthBorder: Int,
    @DimenRes
    val textSizeResId: Int,
    @DimenRes
    val paddingResId: Int
) {
    SIZE1(
        16,
        DimenIds.interaction_interest_text_size_1,
        DimenIds.interaction_interest_padding_1
    ),
    SIZE2(
        22,
        DimenIds.interaction_interest_text_size_2,
        DimenIds.interaction_interest_padding_2
    ),
    SIZE3(
        30,
        DimenIds.interaction_interest_text_size_3,
        DimenIds.interaction_interest_padding_3
    ),
    SIZE4(
        40,
        DimenIds.interaction_interest_text_size_4,
        DimenIds.interaction_interest_padding_4
    );

    companion object {
        /**
         * A null string gives SIZE1. A 25-character string passes the limits 16 and 22 and stops
         * at SIZE3. Anything over 40 characters falls back to SIZE1.
         */
        fun forLength(interest: CharSequence?): InterestSize {
            return when {
                interest == null -> SIZE1
                interest.length <= SIZE1.lengthBorder -> SIZE1
                interest.length <= SIZE2.lengthBorder -> SIZE2
                interest.length <= SIZE3.lengthBorder -> SIZE3
                interest.length <= SIZE4.lengthBorder -> SIZE4
                else -> SIZE1
            }
        }
    }
}
