/*
 * Handles a canvas resize by storing the new size on the model and recomputing vertex and texture
 * coordinates for every frame this strategy holds, using the shared presets.
 */
package com.dianping.video.videofilter.renderformat;

import com.dianping.video.model.FrameRenderInfo;
import com.dianping.video.model.RenderStrategyModel;
import com.meituan.android.paladin.b;

public class VideoRenderNomalStrategy extends VideoRenderStrategy {

    static {
        b.a("22d5447c6117bc9cafef41344a47a4df");
    }

    @Override
    public void updateCoordinates(RenderStrategyModel renderStrategyModel,int canvasWidth,int canvasHeight) {
        // The size is written before the loop, so each preset call receives the model with the new
        // canvas size.
        renderStrategyModel.setCanvasWidth(canvasWidth);
        renderStrategyModel.setCanvasHeight(canvasHeight);
        for (FrameRenderInfo frameRenderInfo : frameRenderInfos){
            VideoRenderStrategyPresets.updateCoordinates(frameRenderInfo.vertexCoordinates,frameRenderInfo.textureCoordinates,renderStrategyModel,"VideoRenderNomalStrategy.updateCoordinates");
        }
    }
}
