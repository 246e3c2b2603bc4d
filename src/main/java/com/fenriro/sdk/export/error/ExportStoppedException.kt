/*
 * Exception whose default message says that the export was stopped.
 */
package com.fenriro.sdk.export.error

class ExportStoppedException(override val message: String? = "Export was stopped") : Exception(message)
