/*
 * Contract that turns any thrown failure into one ExportError category.
 */
package com.fenriro.sdk.export;

public interface ErrorMapper {
    public ExportError map(Throwable e);
}
