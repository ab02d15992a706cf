package com.sankuai.xm.integration.mediapicker;

import android.content.Context;

import com.sankuai.xm.base.callback.Callback2;

import java.util.List;

/**
 * Picks photos and videos (MediaPicker, or the host app's picker named by the
 * "xm_sdk_integration_media_picker" meta-data) and hands the chosen media to the callback.
 */
public interface MediaPickerProxy {
    void pickMedia(Context context, PickerOptions options, Callback2<List<MediaInfo>> callback);
}
