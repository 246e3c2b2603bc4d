/*
 * Effect whose source is identified by a URI.
 */
package com.fenriro.sdk.core.effect;

import android.net.Uri;

public interface UriEffect extends Effect3 {

	Uri getUri();
}
