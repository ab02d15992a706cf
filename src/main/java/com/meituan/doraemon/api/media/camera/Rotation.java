package com.meituan.doraemon.api.media.camera;

/**
 * How far a camera frame is turned clockwise.
 */
public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270
}
