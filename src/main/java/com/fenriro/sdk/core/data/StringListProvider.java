/*
 * Supplies a list of strings each time provide is called.
 */
package com.fenriro.sdk.core.data;

import java.util.List;

public interface StringListProvider {
    public List<String> provide();
}
