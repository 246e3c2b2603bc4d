/*
 * Shows a panel and exposes two Session objects, first and second.
 */
package com.fenriro.sdk.core.data;

public interface PanelController {

    void showPanel();

    Session getFirstPanel();

    Session getSecondPanel();

}
