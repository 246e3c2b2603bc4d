/*
 * Callback that receives the new title string after a title change.
 */
package com.fenriro.sdk.veui.ui.interaction;

public interface TitleListener {
    void onTitleChanged(String newTitle);
}
