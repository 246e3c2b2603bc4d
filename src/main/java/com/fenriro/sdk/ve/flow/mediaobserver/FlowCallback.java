/*
 * Declares a start-and-stop pair of argument-free notifications for implementers.
 */
package com.fenriro.sdk.ve.flow.mediaobserver;

public interface FlowCallback {

    void onStart();

    void onStop();

}
