/*
 * Exception for an encoding failure that counts as an IOException, with a default message.
 */
package com.fenriro.sdk.export.error

import java.io.IOException

class EncodingException(
    override val message: String? = "Encoding error",
) : IOException(message)
