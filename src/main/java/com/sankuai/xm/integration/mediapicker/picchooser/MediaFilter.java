/*
 * Holds a media picker's selection rules and checks candidate items against them, showing a toast
 * for each failure. getTitle and isImageOnly derive the picker mode from mimeType.
 * exceedsSelectLimit, rejectsMimeType and exceedsSize each return true when a count or item must
 * be refused. The public limit fields are set by the caller before the checks run, and the context
 * supplies both strings and toasts.
 */
package com.sankuai.xm.integration.mediapicker.picchooser;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.util.ToastUtils;
import com.sankuai.xm.base.util.UriUtils;

public class MediaFilter {
    public String mimeType = "image/*";
    public String mediaType = "";
    /**
     * A zero limit turns the matching size check off.
     */
    public long maxImageSize = 0;
    public long maxGifSize = 0;
    public long maxVideoSize = 0;
    public int maxSelectCount = 9;
    private Context context;

    static {
        PaladinResources.register("e682a1728a87756d3b5518cf230c43be");
    }

    public MediaFilter(Context context) {
        this.context = context;
    }

    public String getTitle() {
        if (mimeType == null) {
            return "";
        }
        if (mimeType.equalsIgnoreCase("image/*;video/*")) {
            return context.getString(R.string.xm_sdk_title_all_media);
        } else if (mimeType.equalsIgnoreCase("image/*")) {
            return context.getString(R.string.xm_sdk_image);
        }
        return context.getString(R.string.xm_sdk_title_all_media);
    }

    public boolean isImageOnly() {
        if (mimeType == null) {
            return false;
        }
        if (mimeType.equalsIgnoreCase("image/*;video/*")) {
            return false;
        } else if (mimeType.equalsIgnoreCase("image/*")) {
            return true;
        }
        return false;
    }

    /**
     * Only strictly greater counts fail: with the default limit of 9, a size of 9 passes, while 10
     * shows the count prompt and returns true.
     */
    public boolean exceedsSelectLimit(int size) {
        if (maxSelectCount < size) {
            ToastUtils.showToast(context, String.format(context.getString(R.string.xm_sdk_media_image_pick_count_prompt), maxSelectCount));
            return true;
        }
        return false;
    }

    /**
     * An empty mediaType means no format restriction, so every item passes.
     */
    public boolean rejectsMimeType(MediaInfo mediaInfo) {
        if (!TextUtils.isEmpty(mediaType) && !UriUtils.isMimeTypeMatched(mediaType, mediaInfo.uri)) {
            ToastUtils.showToast(context.getApplicationContext(), R.string.xm_sdk_media_emotion_format_unsupported);
            return true;
        }
        return false;
    }

    /**
     * GIFs are checked against maxGifSize first; other items are checked against maxImageSize only
     * when their uri matches mediaType, and otherwise they pass. The comparison is inclusive, so a
     * maxImageSize of 1000 rejects a fileSize of 1000.
     */
    public boolean exceedsSize(MediaInfo mediaInfo) {
        if (UriUtils.isGif(mediaInfo.uri)) {
            if (maxGifSize != 0 && maxGifSize <= mediaInfo.fileSize) {
                ToastUtils.showToast(context.getApplicationContext(), R.string.xm_sdk_media_emotion_too_large);
                return true;
            }
        } else if (UriUtils.isMimeTypeMatched(mediaType, mediaInfo.uri)) {
            if (maxImageSize != 0 && maxImageSize <= mediaInfo.fileSize) {
                ToastUtils.showToast(context.getApplicationContext(), R.string.xm_sdk_media_emotion_too_large);
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "MediaFilter{" +
                "filterMimeType='" + mimeType + '\'' +
                ", filterMediaType='" + mediaType + '\'' +
                ", maxImageSize=" + maxImageSize +
                ", maxGifSize=" + maxGifSize +
                ", maxVideSize=" + maxVideoSize +
                ", maxSelectSize=" + maxSelectCount +
                '}';
    }
}
