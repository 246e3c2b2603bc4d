/*
 * Receives imported Uris together with the TrimmerMode they come with.
 */
package com.fenriro.sdk.core.data;

import android.net.Uri;

import com.fenriro.sdk.core.media.TrimmerMode;

import java.util.List;

public interface ImportCallback {
    void onImport(TrimmerMode mode, List<? extends Uri> uris);
}
