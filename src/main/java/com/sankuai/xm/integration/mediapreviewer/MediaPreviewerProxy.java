package com.sankuai.xm.integration.mediapreviewer;

import android.content.Context;

import java.util.List;

/**
 * Shows media full screen (MediaPreviewer, or the host app's previewer named by the
 * "xm_sdk_integration_media_previewer" meta-data).
 */
public interface MediaPreviewerProxy {
    void preview(Context context, PreviewParams params, List<PreviewUris> previewMap);
}
