/*
 * Shows a timer for an entry, or shows a dialog fragment under a tag.
 */
package com.fenriro.sdk.ar.handler;

import androidx.fragment.app.Fragment;

public interface TimerNavigator {
    void showTimer(TimerEntry entry);

    void showDialog(Fragment dialogFragment, String tag);
}
