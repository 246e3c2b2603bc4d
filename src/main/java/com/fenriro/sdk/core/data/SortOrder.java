/*
 * Sort direction values: ASC, DESC or NONE.
 */
package com.fenriro.sdk.core.data;

public enum SortOrder {

    ASC,
    DESC,
    NONE

}
