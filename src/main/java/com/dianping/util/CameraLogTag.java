package com.dianping.util;

/**
 * The screen size helpers under the name the camera and picture views use: {@link ViewUtils}.
 */
public class CameraLogTag extends ViewUtils {
}
