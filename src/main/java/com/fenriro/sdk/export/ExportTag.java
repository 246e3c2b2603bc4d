/*
 * Empty marker interface; implementing it adds no members or behavior.
 */
package com.fenriro.sdk.export;

public interface ExportTag {
}
