/*
 * Exposes a single Uri through its getUri method.
 */
package com.fenriro.sdk.core.data;

import android.net.Uri;

public interface UriProvider {
    public Uri getUri();
}
