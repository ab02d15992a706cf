/*
 * Starts the app's own media-pick screen with an explicit action and package, passing only the
 * options that are set. It turns the returned list of Uris into MediaInfo objects for the caller's
 * callback. Failures are forwarded unchanged, and a null callback makes both paths do nothing.
 */
package com.sankuai.xm.integration.mediapicker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sankuai.xm.base.callback.Callback2;
import com.sankuai.xm.base.util.ActivityUtils;
import com.sankuai.xm.base.util.CollectionUtils2;
import com.sankuai.xm.base.util.UriUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Description: 媒体文件选择
 */
public class MediaPicker implements MediaPickerProxy {
    static {
        com.meituan.android.paladin.b.a("9008f3ec597ff485121b7641d04796bb");
    }

    /**
     * @param options  picker options
     * @param callback pick result
     */
    @Override
    public void pickMedia(Context context, PickerOptions options, final Callback2<List<MediaInfo>> callback) {
        Intent intent = new Intent("com.sankuai.xm.integration.mediaeditor.picchooser.MediaPickActivity");
        intent.setType("image/*;video/*");
        // Limiting the intent to this app's own package keeps other apps from answering the
        // action.
        intent.setPackage(context.getPackageName());
        // Zero or negative limits and sizes mean "not set" and are left out of the extras.
        if (options.limit > 0) {
            intent.putExtra("limit", options.limit);
        }
        if (options.maxSizeNormalImage > 0) {
            intent.putExtra("max_size_normal_image", options.maxSizeNormalImage);
        }
        if (options.supportMediaTypes != null) {
            // The types are sent as one list string: {"image","video"} becomes "[image, video]".
            intent.putExtra("support_media_type", new ArrayList<>(Arrays.asList(options.supportMediaTypes)).toString());
        }
        ActivityUtils.startForResult(intent, new com.sankuai.xm.base.callback.Callback2() {
            @Override
            public void onSuccess(Object data) {
                Intent result = (Intent) data;
                handleResult(result);
            }

            public void handleResult(Intent result) {
                if (callback == null) {
                    return;
                }
                ArrayList<Uri> medias = result.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                boolean isOrigin = result.getBooleanExtra("isOriginImage", false);
                ArrayList<MediaInfo> infos = null;
                // An empty or missing result list leaves infos null, so the callback then gets
                // null, not an empty list.
                if (!CollectionUtils2.isEmpty(medias)) {
                    infos = new ArrayList<>(medias.size());
                    for (Uri media : medias) {
                        // Uris that UriUtils rejects are skipped, so the list can be shorter than
                        // the selection.
                        if (!UriUtils.isValid(media)) {
                            continue;
                        }
                        // Each entry gets type 1, and the single isOriginImage flag is copied to
                        // every item.
                        MediaInfo info = new MediaInfo(media, 1);
                        info.setOrigin(isOrigin);
                        infos.add(info);
                    }
                }
                callback.onSuccess(infos);
            }

            @Override
            public void onFailure(int code, String reason) {
                if (callback != null) {
                    callback.onFailure(code, reason);
                }
            }
        });
    }
}
