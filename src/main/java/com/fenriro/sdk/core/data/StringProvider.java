/*
 * Same shape as StringListProvider: provide returns a List of String.
 */
package com.fenriro.sdk.core.data;

import java.util.List;

public interface StringProvider {
    public List<String> provide();
}
