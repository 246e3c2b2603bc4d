/*
 * Wraps a numeric code and message text as an exception, with equality and hashing based on both
 * values.
 */
package com.fenriro.sdk.audiobrowser.mubert

class ApiException(
    val code: Int,
    private val text: String
) : Exception(text) {
    /**
     * Two instances are equal only when both code and text match, whatever their stack traces.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is ApiException) {
            if (code != other.code) return false
            if (text != other.text) return false
            return true
        }
        return false
    }

    override fun toString(): String = "ApiException(code=$code, text=$text)"

    override fun hashCode(): Int {
        var result = code.hashCode()
        result = 31 * result + text.hashCode()
        return result
    }

}
