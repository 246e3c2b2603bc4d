package com.fenriro.sdk.core.ui;

/**
 * Generic listener for accepting actions.
 */
public interface ActionListener {

    /**
     * Called when the action has to be executed.
     */
    void execute();
}
