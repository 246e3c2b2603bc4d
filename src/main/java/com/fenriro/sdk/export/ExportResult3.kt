package com.fenriro.sdk.export

import android.net.Uri

/**
 * The cover image made for an export: the uri of the saved picture.
 */
data class ExportResult3(val uri: Uri)
