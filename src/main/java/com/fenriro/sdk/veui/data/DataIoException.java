/*
 * Checked I/O exception type with no fields or message of its own.
 */
package com.fenriro.sdk.veui.data;

import java.io.IOException;

public final class DataIoException extends IOException {}
