/*
 * Receives events as a string type paired with an int value.
 */
package com.fenriro.sdk.core.data;

public interface EventListener {

    void onEvent(String eventType, int eventValue);

}
