package com.dianping.video.videofilter.renderformat;

import com.dianping.video.model.FrameRenderInfo;
import com.dianping.video.model.RenderStrategyModel;

import java.util.ArrayList;

/**
 * Places the frames of a video on the output canvas: when the canvas size changes, it works out
 * each frame's vertex and texture coordinates again.
 */
public abstract class VideoRenderStrategy {

    protected ArrayList<FrameRenderInfo> frameRenderInfos = new ArrayList<>();

    public void setFrameRenderInfos(ArrayList<FrameRenderInfo> frameRenderInfos) {
        this.frameRenderInfos = frameRenderInfos == null ? new ArrayList<FrameRenderInfo>() : frameRenderInfos;
    }

    public ArrayList<FrameRenderInfo> getFrameRenderInfos() {
        return frameRenderInfos;
    }

    public abstract void updateCoordinates(RenderStrategyModel renderStrategyModel, int canvasWidth, int canvasHeight);
}
