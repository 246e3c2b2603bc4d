/*
 * Two storage locations: LOCAL has ordinal 0 and REMOTE has ordinal 1.
 */
package com.fenriro.sdk.audiobrowser.domain;

public enum StorageLocation { LOCAL, REMOTE }
