/*
 * Collects render settings into one RenderStrategyModel through chained setters. Each setter
 * writes straight to that model and returns the factory, so calls can be chained in any order
 * after the constructor has set the render type. The strategy is then read back from the model
 * rather than built here.
 */
package com.dianping.video.videofilter.renderformat;

import com.dianping.video.model.RenderStrategyModel;
import com.dianping.video.videofilter.gpuimage.Rotation;
import com.meituan.android.paladin.b;

public class RenderStrategyFactory {

    /**
     * This is the one model that every setter writes to, and getRenderModel returns this same
     * instance, so setter calls made after it is handed out still change it.
     */
    RenderStrategyModel model;

    static {
        b.a("568cc7f55c1b7525c39b5e9319e4fd25");
    }

    public RenderStrategyFactory(String renderType) {
        model = new RenderStrategyModel();
        model.setRenderType(renderType);
    }

    public RenderStrategyFactory setMargins(int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        model.setLeftMargin(leftMargin);
        model.setTopMargin(topMargin);
        model.setRiginMargin(rightMargin);
        model.setBottomMargin(bottomMargin);
        return this;
    }

    public RenderStrategyFactory setScaleType(RenderStrategyModel.ScaleType scaleType) {
        model.setScaleType(scaleType);
        return this;
    }

    public RenderStrategyFactory setCanvasSize(int width, int height) {
        model.setCanvasWidth(width);
        model.setCanvasHeight(height);
        return this;
    }

    public RenderStrategyFactory setFrameIsRotated(boolean isRotated){
        model.setFrameIsRotated(isRotated);
        return this;
    }

    public RenderStrategyFactory setFrameSize(int frameWidth, int frameHeight){
        model.setFrameWidth(frameWidth);
        model.setFrameHeight(frameHeight);
        return this;
    }

    public RenderStrategyFactory setFrameRotation(Rotation frameRotation){
        model.setFrameRotation(frameRotation);
        return this;
    }

    public RenderStrategyModel getRenderModel(){
        return model;
    }

    /**
     * This uses whatever settings are on the model when it is called, and no sizes or margins are
     * checked here.
     */
    public VideoRenderStrategy getRenderStrategy() {
        return model.getRenderStrategy();
    }

}
