/*
 * Returns the alert groups for an article uid and an aspect-ratio size.
 */
package com.fenriro.sdk.ar.handler;

import android.util.Size;

import com.fenriro.sdk.camera.domain.AlertGroup;

import java.util.List;

public interface EffectListProvider {
    List<AlertGroup> getItems(int articleUid, Size aspectRatio);
}
