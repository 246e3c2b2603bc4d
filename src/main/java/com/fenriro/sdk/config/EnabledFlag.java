/*
 * Validation check that always passes, because its enabled field is fixed at true.
 */
package com.fenriro.sdk.config;

import com.fenriro.sdk.core.data.Validatable;

public final class EnabledFlag implements Validatable {

    private final boolean enabled = true;

    @Override
    public boolean isValid() {
        return enabled;
    }
}
