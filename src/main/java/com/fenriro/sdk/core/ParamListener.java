/*
 * Callback that receives a parameter key together with a string value.
 */
package com.fenriro.sdk.core;

public interface ParamListener {
    void onParamChanged(String key, String str);
}
