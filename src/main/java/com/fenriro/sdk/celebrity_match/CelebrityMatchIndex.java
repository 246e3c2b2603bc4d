/*
 * Immutable index with a flip flag; processPhoto returns these in a list, and blend takes one back
 * in.
 */
package com.fenriro.sdk.celebrity_match;

import androidx.annotation.Keep;

@Keep
public final class CelebrityMatchIndex {
    final boolean flip;
    final long idx;

    public CelebrityMatchIndex(long idx, boolean flip) {
        this.idx = idx;
        this.flip = flip;
    }

    public boolean getFlip() {
        return this.flip;
    }

    public long getIdx() {
        return this.idx;
    }

    @Override
    public String toString() {
        return "CelebrityMatchIndex{idx=" + this.idx + ",flip=" + this.flip + "}";
    }
}
