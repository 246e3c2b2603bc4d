/*
 * Holds the settings for rendering a slide show into a destination file, taken from either a
 * bitmap or file-descriptor slides. Instances are made only through Builder, whose build checks
 * that a source and a destination are present.
 */
package com.fenriro.sdk.decode

import android.graphics.Bitmap
import android.os.ParcelFileDescriptor
import android.util.Pair
import android.util.Size
import java.io.File

class SlideShow private constructor(
        val size: Size,
        val debugEnabled: Boolean,
        val animationEnabled: Boolean,
        val destFile: File,
        val scaleMode: ScaleMode,
        val slides: List<Pair<ParcelFileDescriptor, Long>>?,
        val picture: Pair<Bitmap, Long>?) {

    /**
     * size, debugEnabled, scaleMode and slides as a list can be given only to the constructor,
     * since no setters exist for them.
     */
    data class Builder(private var size: Size,
                  private var debugEnabled: Boolean = false,
                  private var animationEnabled: Boolean = true,
                  private var destFile: File? = null,
                  private var scaleMode: ScaleMode = ScaleMode.SCALE_BALANCED,
                  private var slides: List<Pair<ParcelFileDescriptor, Long>>? = null,
                  private var picture: Pair<Bitmap, Long>? = null) {

        fun setPicture(bitmap: Bitmap, durationMs: Long) = apply {
            this.picture = Pair(bitmap, durationMs)
        }

        /**
         * Replaces any earlier slides with a one-element list, so repeated calls keep only the
         * last slide.
         */
        fun setSlide(slide: Pair<ParcelFileDescriptor, Long>) = apply {
            this.slides = listOf(slide)
        }

        fun setDestFile(destFile: File) = apply {
            this.destFile = destFile
        }

        fun setAnimationEnabled(animationEnabled: Boolean) = apply {
            this.animationEnabled = animationEnabled
        }

        /**
         * Throws unless picture or slides is set and destFile is non-null. Both sources may be
         * set, and both are passed on unchanged.
         */
        fun build(): SlideShow {
            if (picture == null && slides == null) {
                throw IllegalArgumentException("SlideShow. picture or slides must be set!")
            }
            return SlideShow(size, debugEnabled, animationEnabled, destFile
                    ?: throw IllegalArgumentException("'destDir' must be set!"), scaleMode, slides, picture)
        }
    }
}
