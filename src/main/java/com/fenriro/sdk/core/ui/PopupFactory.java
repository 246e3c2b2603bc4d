package com.fenriro.sdk.core.ui;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Factory interface to create pop up window instances.
 */
public interface PopupFactory {

    /**
     * Creates popup window instance depending on concrete implementation.
     *
     * @param attachmentView the view to which our popup will be anchored
     * @param contentView the content view that will be shown in a popup
     * @return the instance of a popup window
     */
    PopupWindow createPopup(View attachmentView, View contentView);
}
