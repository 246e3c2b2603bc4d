/*
 * Getters for the camera, audio, storage, session, movies and slideshow directories, each returned
 * as a File.
 */
package com.fenriro.sdk.core.data;

import java.io.File;

/**
 * Provides six file locations.
 */
public interface FileStorage {
    File getCameraDirectory();

    File getAudioDirectory();

    File getStorageDirectory();

    File getSessionDirectory();

    File getMoviesDirectory();

    File getSlideshowDirectory();
}
