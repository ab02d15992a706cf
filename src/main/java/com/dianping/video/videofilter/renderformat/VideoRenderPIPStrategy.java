/*
 * The coordinate update here is empty, so a resize changes neither the model's canvas size nor any
 * frame coordinates.
 */
package com.dianping.video.videofilter.renderformat;

import com.dianping.video.model.RenderStrategyModel;
import com.meituan.android.paladin.b;

public class VideoRenderPIPStrategy extends VideoRenderStrategy {

    static {
        b.a("774c79c01d1f29e0836bd4b57844d8c4");
    }

    @Override
    public void updateCoordinates(RenderStrategyModel renderStrategyModel,int canvasWidth, int canvasHeight) {
    }

}
