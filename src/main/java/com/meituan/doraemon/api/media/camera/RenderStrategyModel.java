/*
 * Plain holder that MCBaseSurfaceView fills with the canvas size, frame size, rotation and flip
 * flags, then passes to VideoRenderStrategyPresets. Setters only store their values: zero or
 * negative sizes are kept as given.
 */
package com.meituan.doraemon.api.media.camera;

/**
 * What the renderer needs to place a camera frame on its canvas: both sizes, how the frame is
 * turned and mirrored, and how it fills the canvas.
 */
public class RenderStrategyModel {

    public enum ScaleType {
        /**
         * CENTER_CROP is the only value, and it is also the fixed default.
         */
        CENTER_CROP
    }

    private int canvasWidth;
    private int canvasHeight;
    private int frameWidth;
    private int frameHeight;
    private Rotation frameRotation = Rotation.NORMAL;
    private ScaleType scaleType = ScaleType.CENTER_CROP;
    /**
     * Both flags change only together, through setFlip.
     */
    private boolean flipHorizonal;
    private boolean flipVertical;
    /**
     * These two have no setters in this class, so they keep their starting values false and true.
     */
    private boolean frameIsRotated;
    private boolean frameNeedRotate = true;

    public int getCanvasWidth() {
        return canvasWidth;
    }

    public int getCanvasHeight() {
        return canvasHeight;
    }

    public void setCanvasSize(int width, int height) {
        this.canvasWidth = width;
        this.canvasHeight = height;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public void setFrameSize(int width, int height) {
        this.frameWidth = width;
        this.frameHeight = height;
    }

    public Rotation getFrameRotation() {
        return frameRotation;
    }

    public void setFrameRotation(Rotation frameRotation) {
        this.frameRotation = frameRotation;
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public boolean isFlipHorizonal() {
        return flipHorizonal;
    }

    public boolean isFlipVertical() {
        return flipVertical;
    }

    public void setFlip(boolean flipHorizonal, boolean flipVertical) {
        this.flipHorizonal = flipHorizonal;
        this.flipVertical = flipVertical;
    }

    public boolean isFrameIsRotated() {
        return frameIsRotated;
    }

    public boolean isFrameNeedRotate() {
        return frameNeedRotate;
    }
}
