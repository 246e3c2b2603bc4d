/*
 * An alert entry that exposes an icon resource id and a title resource id.
 */
package com.fenriro.sdk.camera.domain;

public interface AlertItem {
    int getIconRes();

    int getTitleRes();
}
