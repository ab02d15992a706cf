package com.meituan.doraemon.api.component.imagepicker.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Constants of the image picker.
 */
public final class ImageConstants {
    /** The orientations (degrees) that MediaStore records for a photo. */
    public static final List<Integer> VALID_ORIENTATIONS = Collections.unmodifiableList(Arrays.asList(0, 90, 180, 270));

    private ImageConstants() {
    }
}
