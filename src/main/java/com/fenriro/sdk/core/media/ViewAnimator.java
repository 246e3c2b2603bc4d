/*
 * Animates a View with an end action that receives it, plus a delay setting and a running check.
 */
package com.fenriro.sdk.core.media;

import android.view.View;

public interface ViewAnimator {

    void animate(View view, kotlin.jvm.functions.Function1<? super View, kotlin.Unit> endAction);

    void setDelay(long delay);

    boolean isAnimating();

}
