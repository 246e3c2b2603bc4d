package image.metadata.exif

import androidx.exifinterface.media.ExifInterface
import java.io.FileDescriptor
import java.io.FileInputStream

/**
 * Reads the rotation that a picture's EXIF orientation asks for, from the descriptor's current
 * offset on. The descriptor stays open; its owner closes it.
 */
class ExifRotationReader(private val fileDescriptor: FileDescriptor) {

    /**
     * 0, 90, 180 or 270 degrees clockwise; 0 when the picture has no orientation tag.
     */
    fun readRotation(): Int = ExifInterface(FileInputStream(fileDescriptor)).rotationDegrees
}
