/*
 * Supplies media sources, either as one list or looked up by Uri.
 */
package com.fenriro.sdk.core.media.source;

import android.net.Uri;

import java.util.List;

public interface PageSource {
    List<MediaSource> getPages();

    MediaSource getPage(Uri uri);
}
