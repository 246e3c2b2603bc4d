/*
 * ExportEventListener whose callback does nothing, for callers that need no notification.
 */
package com.fenriro.sdk.export;

public final class NoOpExportListener implements ExportEventListener {

    @Override
    public void onFinished() {

    }
}
