/*
 * Fluent builder that collects preview parameters and passes them, with a list of item URIs, to
 * the previewer registered with ProxyManager under "Proxy_Media_Previewer". The setters change one
 * shared PreviewParams, so show can be called repeatedly with the same settings.
 */
package com.sankuai.xm.integration.mediapreviewer;

import android.content.Context;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.util.ToastUtils;
import com.sankuai.xm.integration.ProxyManager;
import com.sankuai.xm.log.Logger;

import java.util.List;

public class MediaPreviewBuilder {
    private Context context;
    private final PreviewParams params = new PreviewParams();

    static {
        PaladinResources.register("ac1db202aa79fd905306e18128489a78");
    }

    public MediaPreviewBuilder(Context context) {
        this.context = context;
    }

    public MediaPreviewBuilder setUuid(String uuid) {
        params.uuid = uuid;
        return this;
    }

    public MediaPreviewBuilder setChatActivityId(String chatActivityId) {
        params.chatActivityId = chatActivityId;
        return this;
    }

    /**
     * If this is never called, the position keeps PreviewParams' default of -1.
     */
    public MediaPreviewBuilder setStartPosition(int position) {
        params.position = position;
        return this;
    }

    /**
     * When no previewer is registered, the user gets a toast and a debug line is logged instead of
     * an exception.
     */
    public void show(List<PreviewUris> previewMap) {
        MediaPreviewerProxy proxy = (MediaPreviewerProxy)ProxyManager.getProxy("Proxy_Media_Previewer");
        if (proxy != null) {
            proxy.preview(context, params, previewMap);
        } else {
            ToastUtils.showToast(context, R.string.xm_sdk_image_preview_no_service);
            Logger.d("MediaPreviewBuilder", "previewImage:: media previewer proxy is not available.");
        }
    }

    public static MediaPreviewBuilder create(Context context) {
        return new MediaPreviewBuilder(context);
    }
}
