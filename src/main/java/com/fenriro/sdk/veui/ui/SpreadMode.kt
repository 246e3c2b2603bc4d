/*
 * Maps stored integer ids to spread modes; fromId throws for an unknown id.
 */
package com.fenriro.sdk.veui.ui

enum class SpreadMode(val id: Int) {
    SPREAD(0),
    SPREAD_INSIDE(1),
    PACKED(2);

    companion object {
        fun fromId(id: Int): SpreadMode {
            return values().first { it.id == id }
        }
    }
}
