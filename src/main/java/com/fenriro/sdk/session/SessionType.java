/*
 * Tells a newly created session apart from a restored one.
 */
package com.fenriro.sdk.session;

public enum SessionType {
    NEW_SESSION,
    RESTORED_SESSION
}
