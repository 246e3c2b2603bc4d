package com.fenriro.sdk.export2;

import com.fenriro.sdk.export.ExportResult3;
import com.fenriro.sdk.export.ExportResultData;
import com.fenriro.sdk.export.ExportTaskParams;

import java.util.List;

import kotlinx.coroutines.Deferred;

/**
 * An interface to export video files.
 * To cancel export you should call {@link ExportRepository#cancel()}
 * To start export you should call {@link ExportRepository#export(ExportTaskParams)}
 *
 */
public interface ExportRepository {

    Deferred<List<ExportResultData>> export(ExportTaskParams params);

    void cancel();

    /**
     * Takes the same input as export, but the returned value holds a kotlin.Result of ExportResult3
     * instead of a result list.
     */
    Deferred<kotlin.Result<ExportResult3>> exportWithResult(ExportTaskParams params);
}
