// Stands in for the file helper of the native effect engine (libfenriro), through which the
// engine reads its effect and model files: it keeps the context and the resources base path that
// the SDK gives it, and the engine stand-in (stubs/stubs/effectplayer) resolves effect names
// against that path.
package com.fenriro.utils;

import android.content.Context;

import java.io.File;

public final class FileUtilsNN {
    private static Context context;
    private static String resourcesBasePath = "";

    private FileUtilsNN() {
    }

    public static void setContext(Context context) {
        FileUtilsNN.context = context.getApplicationContext();
    }

    public static void setResourcesBasePath(String resourcesBasePath) {
        FileUtilsNN.resourcesBasePath = resourcesBasePath;
    }

    /** An absolute path stays as it is; another one is taken below the resources base path. */
    public static File resolve(String path) {
        final File file = new File(path);
        return file.isAbsolute() ? file : new File(resourcesBasePath, path);
    }
}
