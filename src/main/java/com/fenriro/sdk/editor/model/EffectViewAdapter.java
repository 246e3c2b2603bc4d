/*
 * Contract for showing timeline effects as Android views: it creates a view for an effect at a
 * zoom, reads and binds its position, and refreshes it when the effect changes.
 */
package com.fenriro.sdk.editor.model;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.fenriro.sdk.veui.domain.effects.TimelineEffect;

public interface EffectViewAdapter {

    View createEffectView(@NonNull Context ctx, @NonNull TimelineEffect effect, double zoom);

    int getViewPosition(@NonNull View effectView);

    void updateEffectView(@NonNull View effectView, @NonNull TimelineEffect oldEffect, @NonNull TimelineEffect newEffect);

    int bindPosition(@NonNull View effectView, int xPos);
}
