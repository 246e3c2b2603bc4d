package com.fenriro.sdk.ve.media;

import android.graphics.RectF;
import android.opengl.Matrix;
import android.util.Size;

import com.fenriro.sdk.core.gl.GlUtils;
import com.fenriro.sdk.config.ScaleType;
import com.fenriro.sdk.config.VideoDrawParams;

public final class TransformMatrices {

    // Static pre-built matrices for rotation (center/uncenter a rotation around origin)
    private static final float[] centerTranslation = GlUtils.copyIdentityMatrix();
    private static final float[] uncenterTranslation = GlUtils.copyIdentityMatrix();

    static {
        Matrix.translateM(centerTranslation, 0, 0.5f, 0.5f, 0.0f);
        Matrix.translateM(uncenterTranslation, 0, -0.5f, -0.5f, 0.0f);
    }

    /**
     * Computes an aspect-fit transformation matrix for center-crop or fit rendering.
     * <p>
     * Takes into account the video frame dimensions, crop rectangle, rotation, and target scale type
     * to produce a matrix that scales the video correctly for the given target aspect ratio.
     *
     * @param videoDrawParams draw parameters describing crop and scale type
     * @param rotation        current rotation angle in degrees (0, 90, 180, 270)
     * @param frameSize       native size of a decoded video frame
     * @param targetAspect    target aspect ratio (width / height) for the output
     * @param outMatrix       the 4x4 matrix (column-major) that will be filled with transform
     */
    public static void computeAspectFitMatrix(
            VideoDrawParams videoDrawParams,
            int rotation,
            Size frameSize,
            double targetAspect,
            float[] outMatrix
    ) {

        final RectF normalizedCropRect = videoDrawParams.getNormalizedCropRect();
        final double w = frameSize.getWidth() * normalizedCropRect.width();
        final double h = frameSize.getHeight() * normalizedCropRect.height();

        final boolean rotated = (rotation == 90 || rotation == 270);
        // Aspect ratio of the cropped region, swapped for 90/270 because those rotations exchange
        // output width and height. Example: a full 1920x1080 frame rotated 90 gives 1080/1920 =
        // 0.5625.
        final double ar = (rotated ? h : w) / (rotated ? w : h);
        final double sx, sy;
        // Fill enlarges one axis to cover the target, and other scale types shrink one axis to fit
        // inside it. Example: ar 1.778, target 1.0 gives Fill sx=1.778, sy=1, and fit sx=1,
        // sy=0.5625.
        if ((videoDrawParams.getScaleType() instanceof ScaleType.Fill && targetAspect < ar) ||
                (!(videoDrawParams.getScaleType() instanceof ScaleType.Fill) && targetAspect > ar)) {
            sx = ar / targetAspect;
            sy = 1.0f;
        } else {
            sx = 1.0f;
            sy = targetAspect / ar;
        }

        // Any previous content of outMatrix is discarded.
        Matrix.setIdentityM(outMatrix, 0);
        Matrix.scaleM(outMatrix, 0, (float) sx, (float) sy, 1.0f);
    }

    /**
     * Applies crop offset from the crop rectangle.
     * <p>
     * Modifies the transformation matrix so that the shader samples the correct
     * region of the video frame based on normalized crop coordinates.
     *
     * @param videoDrawParams draw parameters containing the normalized crop rectangle
     * @param outMatrix       the matrix to apply the crop offset to (modified in place)
     */
    public static void applyCropTransform(VideoDrawParams videoDrawParams, float[] outMatrix) {
        final RectF normalizedCropRect = videoDrawParams.getNormalizedCropRect();
        final float normTl = normalizedCropRect.left;
        // RectF measures top-down, but texture coordinates grow upward, so the offset is taken
        // from the bottom edge: bottom 0.8 gives 0.2.
        final float normTb = 1.0f - normalizedCropRect.bottom;
        final float normW = normalizedCropRect.width();
        final float normH = normalizedCropRect.height();

        // Translate then scale maps the unit square onto the crop: x' = left + x * width.
        Matrix.translateM(outMatrix, 0, normTl, normTb, 0.0f);
        Matrix.scaleM(outMatrix, 0, normW, normH, 1.0f);
    }

    /**
     * Applies rotation around the center of the quad to the given matrix.
     *
     * @param outMatrix the matrix to apply rotation to (modified in place)
     * @param rotation  rotation angle in degrees
     */
    public static void applyRotation(float[] outMatrix, int rotation) {
        // Allocates three temporary matrices on every call.
        final float[] rotationMatrix = GlUtils.copyIdentityMatrix();
        final float[] centeredRotation = GlUtils.copyIdentityMatrix();
        final float[] resultMatrix = GlUtils.copyIdentityMatrix();

        // The angle is negated, so the turn runs opposite to setRotateM's counterclockwise
        // convention for positive angles.
        Matrix.setRotateM(rotationMatrix, 0, -rotation, 0.0f, 0.0f, 1.0f);
        // center * R * uncenter shifts by -0.5, rotates, then shifts back, pivoting about the quad
        // centre.
        Matrix.multiplyMM(centeredRotation, 0, centerTranslation, 0, rotationMatrix, 0);
        Matrix.multiplyMM(resultMatrix, 0, centeredRotation, 0, uncenterTranslation, 0);
        // Pre-multiplying applies the rotation after the transforms already in outMatrix.
        Matrix.multiplyMM(rotationMatrix, 0, resultMatrix, 0, outMatrix, 0);
        System.arraycopy(rotationMatrix, 0, outMatrix, 0, 16);
    }
}
