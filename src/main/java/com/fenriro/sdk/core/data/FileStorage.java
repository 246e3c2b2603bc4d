package com.fenriro.sdk.core.data;

import java.io.File;

/**
 * Provides six file locations.
 */
public interface FileStorage {
    /**
     * The six getters are separate locations that callers choose between by name.
     */
    File getFirstFile();

    File getSecondFile();

    File getThirdFile();

    File getFourthFile();

    File getFifthFile();

    File getSixthFile();
}
