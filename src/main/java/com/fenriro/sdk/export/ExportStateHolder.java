/*
 * Controls one export run: start or cancel it, attach its parameters, and observe its result
 * through LiveData.
 */
package com.fenriro.sdk.export;

import androidx.lifecycle.LiveData;

public interface ExportStateHolder {

    void start();

    void cancel();

    void setListener(ExportTaskParams params);

    LiveData<ExportResult2> getState();

    boolean isRunning();

}
