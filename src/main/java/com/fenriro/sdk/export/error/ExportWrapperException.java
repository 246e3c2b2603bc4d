package com.fenriro.sdk.export.error;

/**
 * Wraps a failure that occurred during export and exposes it as the cause.
 *
 */
public final class ExportWrapperException extends Exception {

    /**
     * Holding the cause in its own field makes getCause return exactly the wrapped throwable.
     */
    private final Throwable cause;

    public ExportWrapperException(Throwable cause) {
        super(cause);
        this.cause = cause;
    }

    @Override
    public Throwable getCause() {
        return cause;
    }
}
