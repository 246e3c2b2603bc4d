/*
 * Closed hierarchy of player errors, so a when over PlayerError can be exhaustive without an else
 * branch.
 */
package com.fenriro.sdk.player

import java.util.UUID

sealed class PlayerError {
    sealed class Failure : PlayerError() {
        /**
         * msg is private, so outside code reads only codeName; data class equality still compares
         * both fields.
         */
        data class Source(val codeName: String, private val msg: String?) : Failure()
        data class Remote(val codeName: String, private val msg: String?) : Failure()
        data class Renderer(val codeName: String, private val msg: String?) : Failure()
        data class Unexpected(val codeName: String, private val msg: String?) : Failure()
        data class Other(val codeName: String, private val msg: String?) : Failure()
    }

    data class Effects(val effectId: UUID, private val msg: String?) : PlayerError()

    object None : PlayerError()
}
