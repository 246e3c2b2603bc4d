/*
 * Plain checked exception carrying a message that describes an export failure.
 */
package com.fenriro.sdk.export.error

class ExportException(msg: String) : Exception(msg)
