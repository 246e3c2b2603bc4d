/*
 * Five int resource ids that together describe one alert.
 */
package com.fenriro.sdk.core.media;

public interface AlertResources {

    int getDescriptionResId();

    int getIconResId();

    int getMessageResId();

    int getNegativeTextResId();

    int getPositiveTextResId();
}
