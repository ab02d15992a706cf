package com.meituan.doraemon.api.media.camera;

/**
 * The full-canvas quad in GL clip space, as a triangle strip: bottom-left, bottom-right,
 * top-left, top-right.
 */
public final class VertexCoordinates {
    public static final float[] CUBE = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    private VertexCoordinates() {
    }
}
