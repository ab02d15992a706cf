/*
 * Groups shared constants: a request code for starting a preview and the string keys used to put
 * and read Intent extras. Both sides of an Intent must use the same key for the value to be found.
 */
package com.meituan.doraemon.component.imagepicker.utils;

public interface PicConstantsPool {

    interface RequestCode {
        int START_PREVIEW = 1001;
    }

    interface IntentKey {

        String EXTRA_RESULT_EVENT = "event";
        String EXTRA_SELECT_MODE = "select_mode";
        String EXTRA_SELECT_LIMITS = "lmits";

        String EXTRA_SELECTED_IMAGES = "selected";
        String EXTRA_POS = "pos";
        String EXTRA_RESULT_IMAGES = "results";
        String EXTRA_COMPLETION_TEXT = "completion_text";
        String COMMON_EXTRA_ID = "common_extra_id";
        String EXTRA_ALBUM_NAME = "bucket_name";
        String EXTRA_ALBUM_ID = "bucket_id";
    }
}
