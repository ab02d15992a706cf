package com.dianping.video.videofilter.renderformat;

import android.util.Log;

import com.dianping.video.model.RenderStrategyModel;
import com.dianping.video.videofilter.gpuimage.Rotation;

import java.nio.FloatBuffer;

/**
 * The coordinates of one frame drawn as a triangle strip (bottom-left, bottom-right, top-left,
 * top-right) in normalised device coordinates, and the matching texture coordinates.
 */
public final class VideoRenderStrategyPresets {

    private VideoRenderStrategyPresets() {
    }

    /**
     * Fills the two buffers (8 floats each) for the model: the picture is placed in the canvas
     * between the margins, cropped (CENTER_CROP) or fitted whole (FIT_CENTER), and its texture is
     * turned by the frame's rotation.
     */
    public static void updateCoordinates(FloatBuffer vertexCoordinates, FloatBuffer textureCoordinates,
                                         RenderStrategyModel model, String tag) {
        int canvasWidth = model.getCanvasWidth();
        int canvasHeight = model.getCanvasHeight();
        float areaLeft = model.getLeftMargin();
        float areaTop = model.getTopMargin();
        float areaWidth = canvasWidth - model.getLeftMargin() - model.getRightMargin();
        float areaHeight = canvasHeight - model.getTopMargin() - model.getBottomMargin();
        if (canvasWidth <= 0 || canvasHeight <= 0 || areaWidth <= 0 || areaHeight <= 0) {
            Log.w(tag, "no room to draw: canvas " + canvasWidth + "x" + canvasHeight);
            return;
        }
        Rotation rotation = model.getFrameRotation();
        boolean sideways = rotation == Rotation.ROTATION_90 || rotation == Rotation.ROTATION_270;
        if (model.isFrameIsRotated()) {
            sideways = !sideways;
        }
        float frameWidth = sideways ? model.getFrameHeight() : model.getFrameWidth();
        float frameHeight = sideways ? model.getFrameWidth() : model.getFrameHeight();
        if (frameWidth <= 0 || frameHeight <= 0) {
            frameWidth = areaWidth;
            frameHeight = areaHeight;
        }

        float left = areaLeft;
        float top = areaTop;
        float width = areaWidth;
        float height = areaHeight;
        // the share of the texture cut off on each side (crop), in texture units
        float cropX = 0;
        float cropY = 0;
        if (model.getScaleType() == RenderStrategyModel.ScaleType.FIT_CENTER) {
            float scale = Math.min(areaWidth / frameWidth, areaHeight / frameHeight);
            width = frameWidth * scale;
            height = frameHeight * scale;
            left = areaLeft + (areaWidth - width) / 2;
            top = areaTop + (areaHeight - height) / 2;
        } else {
            float scale = Math.max(areaWidth / frameWidth, areaHeight / frameHeight);
            cropX = (1 - areaWidth / (frameWidth * scale)) / 2;
            cropY = (1 - areaHeight / (frameHeight * scale)) / 2;
        }

        float x0 = 2 * left / canvasWidth - 1;
        float x1 = 2 * (left + width) / canvasWidth - 1;
        float y0 = 1 - 2 * (top + height) / canvasHeight;
        float y1 = 1 - 2 * top / canvasHeight;
        put(vertexCoordinates, new float[]{x0, y0, x1, y0, x0, y1, x1, y1});

        if (sideways && rotation != Rotation.ROTATION_90 && rotation != Rotation.ROTATION_270) {
            float swap = cropX;
            cropX = cropY;
            cropY = swap;
        }
        float u0 = cropX;
        float u1 = 1 - cropX;
        float v0 = cropY;
        float v1 = 1 - cropY;
        // the corners as drawn (bottom-left, bottom-right, top-left, top-right), turned with the frame
        float[][] corners = {{u0, v0}, {u1, v0}, {u0, v1}, {u1, v1}};
        int turns = rotation.asInt() / 90;
        float[] texture = new float[8];
        for (int i = 0; i < 4; i++) {
            float[] c = corners[i];
            float u = c[0];
            float v = c[1];
            for (int t = 0; t < turns; t++) {
                float nu = v;
                v = 1 - u;
                u = nu;
            }
            texture[i * 2] = u;
            texture[i * 2 + 1] = v;
        }
        put(textureCoordinates, texture);
    }

    private static void put(FloatBuffer buffer, float[] values) {
        if (buffer == null) {
            return;
        }
        buffer.clear();
        buffer.put(values);
        buffer.position(0);
    }
}
