/*
 * Builds a fixed directory layout under storageDir: a session directory holding movies, camera and
 * slideshow, with an audio directory beside it. Each path is formed by turning a directory into a
 * URI through uriHelper, appending one segment and converting back to a File. Only the session
 * directory is created in init. The others are created by mkdirs in their getters whenever
 * missing, so they reappear after deletion.
 */
package com.fenriro.sdk.core.data

import androidx.core.net.toFile
import java.io.File

class SessionDirectories(
    uriHelper: UriConverter,
    private val storageDir: File
) : FileStorage {

    private val sessionDir: File
    private val moviesDir: File
    private val audioDir: File
    private val cameraDir: File
    private val slideshowDir: File
    private val sessionRoot: File

    val sessionName = "session"

    /**
     * toFile accepts only file-scheme URIs and throws for any other, so uriHelper must map
     * directories to file URIs.
     */
    init {
        sessionDir = uriHelper
            .toUri(storageDir)
            .buildUpon()
            .appendPath(sessionName)
            .build()
            .toFile()

        if (!sessionDir.exists()) {
            sessionDir.mkdirs()
        }

        moviesDir = uriHelper
            .toUri(sessionDir)
            .buildUpon()
            .appendPath("movies")
            .build()
            .toFile()

        // Audio hangs off storageDir, not sessionDir.
        audioDir = uriHelper
            .toUri(storageDir)
            .buildUpon()
            .appendPath("audio")
            .build()
            .toFile()

        cameraDir = uriHelper
            .toUri(sessionDir)
            .buildUpon()
            .appendPath("camera")
            .build()
            .toFile()

        slideshowDir = uriHelper
            .toUri(sessionDir)
            .buildUpon()
            .appendPath("slideshow")
            .build()
            .toFile()

        sessionRoot = sessionDir
    }

    override fun getCameraDirectory(): File {
        cameraDir.let {
            if (!it.exists()) {
                it.mkdirs()
            }
        }

        return cameraDir
    }

    override fun getAudioDirectory(): File {
        audioDir.let {
            if (!it.exists()) {
                it.mkdirs()
            }
        }

        return audioDir
    }

    override fun getStorageDirectory(): File {
        return storageDir
    }

    /**
     * Returns the session directory without re-creating it if it was deleted after construction.
     */
    override fun getSessionDirectory(): File {
        return sessionRoot
    }

    override fun getMoviesDirectory(): File {
        moviesDir.let {
            if (!it.exists()) {
                it.mkdirs()
            }
        }

        return moviesDir
    }

    override fun getSlideshowDirectory(): File {
        slideshowDir.let {
            if (!it.exists()) {
                it.mkdirs()
            }
        }

        return slideshowDir
    }

    companion object {
    }
}
