package com.dianping.video.model;

import com.dianping.video.videofilter.gpuimage.Rotation;
import com.dianping.video.videofilter.renderformat.VideoRenderNomalStrategy;
import com.dianping.video.videofilter.renderformat.VideoRenderPIPStrategy;
import com.dianping.video.videofilter.renderformat.VideoRenderStrategy;

/**
 * Where and how a video frame is drawn on the output canvas: the canvas size, the margins kept
 * free around the picture, how the picture fills what is left, and the frame's size and rotation.
 */
public class RenderStrategyModel {

    /** Draws the frame in the canvas between the margins. */
    public static final String RENDER_TYPE_NORMAL = "normal";
    /** Picture in picture: the frames keep the coordinates they were given. */
    public static final String RENDER_TYPE_PIP = "pip";

    /** How the picture fills the space between the margins. */
    public enum ScaleType {
        /** Fills the space; what does not fit is cut off. */
        CENTER_CROP,
        /** Shows the whole picture inside the space. */
        FIT_CENTER
    }

    private String renderType = RENDER_TYPE_NORMAL;
    private int leftMargin;
    private int topMargin;
    private int rightMargin;
    private int bottomMargin;
    private ScaleType scaleType = ScaleType.CENTER_CROP;
    private int canvasWidth;
    private int canvasHeight;
    private boolean frameIsRotated;
    private int frameWidth;
    private int frameHeight;
    private Rotation frameRotation = Rotation.NORMAL;

    /** The strategy for the render type: picture in picture, or else the normal one. */
    public VideoRenderStrategy getRenderStrategy() {
        return RENDER_TYPE_PIP.equals(renderType) ? new VideoRenderPIPStrategy() : new VideoRenderNomalStrategy();
    }

    public String getRenderType() {
        return renderType;
    }

    public void setRenderType(String renderType) {
        this.renderType = renderType;
    }

    public int getLeftMargin() {
        return leftMargin;
    }

    public void setLeftMargin(int leftMargin) {
        this.leftMargin = leftMargin;
    }

    public int getTopMargin() {
        return topMargin;
    }

    public void setTopMargin(int topMargin) {
        this.topMargin = topMargin;
    }

    public int getRightMargin() {
        return rightMargin;
    }

    public void setRiginMargin(int rightMargin) {
        this.rightMargin = rightMargin;
    }

    public int getBottomMargin() {
        return bottomMargin;
    }

    public void setBottomMargin(int bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public int getCanvasWidth() {
        return canvasWidth;
    }

    public void setCanvasWidth(int canvasWidth) {
        this.canvasWidth = canvasWidth;
    }

    public int getCanvasHeight() {
        return canvasHeight;
    }

    public void setCanvasHeight(int canvasHeight) {
        this.canvasHeight = canvasHeight;
    }

    public boolean isFrameIsRotated() {
        return frameIsRotated;
    }

    public void setFrameIsRotated(boolean frameIsRotated) {
        this.frameIsRotated = frameIsRotated;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public void setFrameWidth(int frameWidth) {
        this.frameWidth = frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public void setFrameHeight(int frameHeight) {
        this.frameHeight = frameHeight;
    }

    public Rotation getFrameRotation() {
        return frameRotation;
    }

    public void setFrameRotation(Rotation frameRotation) {
        this.frameRotation = frameRotation == null ? Rotation.NORMAL : frameRotation;
    }
}
