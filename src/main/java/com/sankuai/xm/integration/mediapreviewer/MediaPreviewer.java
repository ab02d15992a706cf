/*
 * Previewer implementation that opens the preview screen through an Intent built from the
 * activity's fully qualified class name.
 */
package com.sankuai.xm.integration.mediapreviewer;

import android.content.Context;
import android.content.Intent;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.util.ActivityUtils;

import java.util.List;

public class MediaPreviewer implements MediaPreviewerProxy {

    private final String activityClassName = "com.sankuai.xm.integration.mediapreviewer.preview.PreviewActivity";

    static {
        PaladinResources.register("04ce1023df84dd15c2fb8b3116a3a13e");
    }

    public MediaPreviewer() {

    }

    @Override
    public void preview(Context context, PreviewParams params, List<PreviewUris> previewMap) {
        // The string becomes the Intent's action; of the parameters, only uuid and chatActivityId
        // are attached as extras.
        Intent intent = new Intent(activityClassName);
        intent.putExtra("UUID", params.uuid);
        intent.putExtra("CHAT_ACTIVITY_ID", params.chatActivityId);
        ActivityUtils.startActivity(context, intent, -1);
    }
}
