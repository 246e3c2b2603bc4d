/*
 * Public entry point that passes resource paths and a client token unchanged to
 * UtilityManager.CppProxy.initialize.
 */
package com.fenriro.sdk.recognizer;

import java.util.ArrayList;

public final class UtilityManagerInitializer {
    public static void initialize(ArrayList<String> resourcePaths, String clientToken) {
        UtilityManager.CppProxy.initialize(resourcePaths, clientToken);
    }
}
