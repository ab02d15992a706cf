package com.dianping.util;

/**
 * The camera helper whose class the video tools' CameraUtils names as the tag of its camera
 * parameter logs; no file calls a member of it, so it holds none.
 */
public class CameraHelper {
}
