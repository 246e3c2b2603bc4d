/*
 * Holds one camera setup as six fixed values: projection type, near and far planes, field of view,
 * and frame width and height. The object is immutable, with final fields set only by the
 * constructor and read through getters. Same-package code may also read the fields directly.
 */
package com.fenriro.sdk.scene;

import androidx.annotation.Keep;

@Keep
public final class CameraParameters {
    /*package*/ final ProjectionType projection;

    /*package*/ final float zNear;

    /*package*/ final float zFar;

    /*package*/ final float fov;

    /*package*/ final int frameWidth;

    /*package*/ final int frameHeight;

    /**
     * Stores the arguments as given, with no range or order checks, so zNear greater than zFar or
     * a null projection are accepted.
     */
    public CameraParameters(ProjectionType projection,
                            float zNear,
                            float zFar,
                            float fov,
                            int frameWidth,
                            int frameHeight) {
        this.projection = projection;
        this.zNear = zNear;
        this.zFar = zFar;
        this.fov = fov;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
    }

    public ProjectionType getProjection() {
        return this.projection;
    }

    public float getZNear() {
        return this.zNear;
    }

    public float getZFar() {
        return this.zFar;
    }

    public float getFov() {
        return this.fov;
    }

    public int getFrameWidth() {
        return this.frameWidth;
    }

    public int getFrameHeight() {
        return this.frameHeight;
    }

    /**
     * Prints every field in declaration order, for example
     * CameraParameters{projection=P,zNear=0.1,zFar=100.0,fov=60.0,frameWidth=1280,frameHeight=720}.
     */
    @Override
    public String toString() {
        return "CameraParameters{projection=" + this.projection + ",zNear=" + this.zNear + ",zFar=" + this.zFar
                + ",fov=" + this.fov + ",frameWidth=" + this.frameWidth + ",frameHeight=" + this.frameHeight + "}";
    }
}
