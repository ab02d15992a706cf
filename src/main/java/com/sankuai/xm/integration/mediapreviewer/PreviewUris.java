/*
 * URI set for one preview item: the main URI plus separate preview, GIF, video and thumbnail URIs,
 * all public and unset by default.
 */
package com.sankuai.xm.integration.mediapreviewer;

import android.net.Uri;

import com.meituan.android.paladin.PaladinResources;

public class PreviewUris {
    public Uri uri;
    public Uri previewUri;
    public Uri gifUri;
    public Uri videoUri;
    public Uri thumbnailUri;

    static {
        PaladinResources.register("6e31871af7781f8cfbc00096c5cdc030");
    }
}
