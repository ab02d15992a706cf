/*
 * Shared string keys for the original-image and show-preview flags; the fields are static but not
 * final, so they can be reassigned.
 */
package com.sankuai.xm.integration.mediapicker.picchooser.utils;

import com.meituan.android.paladin.PaladinResources;

public class PreviewExtras {
    static {
        PaladinResources.register("889c23bb8291100b199ba4c9f041b376");
    }

    public static String originImageKey = "isOriginImage";
    public static String showPreviewKey = "isShowPreview";
}
