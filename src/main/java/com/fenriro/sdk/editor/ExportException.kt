/*
 * Exception for export failures carrying a message and an optional underlying cause.
 */
package com.fenriro.sdk.editor

class ExportException(errorMessage: String, e: Throwable?) : Exception(errorMessage, e)
