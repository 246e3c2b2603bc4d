/*
 * Single callback that receives a Draft result through onResult.
 */
package com.fenriro.sdk.core.data;

public interface Callback {
    void onResult(Draft draftResult);
}
