package com.fenriro.sdk.export2;

import com.fenriro.sdk.export.ExportResult3;
import com.fenriro.sdk.export.ExportResultData;
import com.fenriro.sdk.export.ExportTaskParams;

import java.util.List;

import kotlinx.coroutines.v0;

/**
 * An interface to export video files.
 * To cancel export you should call {@link ExportRepository#cancel()}
 * To start export you should call {@link ExportRepository#export(ExportTaskParams)}
 *
 */
public interface ExportRepository {

    v0<List<ExportResultData>> export(ExportTaskParams params);

    void cancel();

    /**
     * Takes the same input as export, but the returned value holds kotlin.q_2 of ExportResult3
     * instead of a result list.
     */
    v0<kotlin.q_2<ExportResult3>> exportWithResult(ExportTaskParams params);
}
