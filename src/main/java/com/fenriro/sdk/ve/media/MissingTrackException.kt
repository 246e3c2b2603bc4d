/*
 * IOException whose message names the MIME type that had no matching track.
 */
package com.fenriro.sdk.ve.media

import java.io.IOException

internal class MissingTrackException(mimeType: String) : IOException("No track found for mimeType: $mimeType")
