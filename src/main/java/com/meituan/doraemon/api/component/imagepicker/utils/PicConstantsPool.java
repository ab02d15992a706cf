/*
 * Groups an activity request code and Intent extra keys; a value is found only when sender and
 * receiver use the identical key string.
 */
package com.meituan.doraemon.api.component.imagepicker.utils;

/**
 * Internal constants.
 */
public interface PicConstantsPool {

    interface RequestCode {
        /**
         * Same value, 1001, as ImageCropActivity.INTENT_REQUEST_CODE.
         */
        int START_PREVIEW = 1001;
    }

    interface IntentKey {
        String EXTRA_SELECTED_IMAGES = "selected";
        String EXTRA_SELECT_MODE = "select_mode";
        String EXTRA_SELECT_LIMITS = "lmits";
        String EXTRA_COMPLETION_TEXT = "completion_text";
        String EXTRA_POS = "pos";
        String EXTRA_ALBUM_ID = "bucket_id";
        String EXTRA_ALBUM_NAME = "bucket_name";
        String COMMON_EXTRA_ID = "common_extra_id";
        String EXTRA_RESULT_IMAGES = "results";
        String EXTRA_RESULT_EVENT = "event";
    }
}
