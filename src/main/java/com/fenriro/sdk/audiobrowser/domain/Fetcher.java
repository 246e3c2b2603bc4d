/*
 * Generic contract that turns an input value into a BrowserResult wrapping an Output.
 */
package com.fenriro.sdk.audiobrowser.domain;

import com.fenriro.sdk.audiobrowser.BrowserResult;

public interface Fetcher<InputParams, Output> {
    BrowserResult<Output> fetch(InputParams inputParams);
}
