/*
 * Carries per-frame render data: a list of filter entries plus vertex and texture coordinate
 * buffers. All three are held in public fields that callers may also set directly.
 */
package com.dianping.video.model;

import com.meituan.android.paladin.PaladinResources;

import java.nio.FloatBuffer;
import java.util.ArrayList;

public class FrameRenderInfo {

    /**
     * Never created here, so it stays null until assigned; the getter hands back this same list,
     * not a copy.
     */
    public ArrayList<RenderFilterInfo> renderFilterInfos;
    public FloatBuffer vertexCoordinates;
    public FloatBuffer textureCoordinates;

    static {
        PaladinResources.record("8ee906df8fd89edcbcdac0efdc1232d7");
    }

    public void setVertexCoordinates(FloatBuffer vertexCoordinates) {
        this.vertexCoordinates = vertexCoordinates;
    }

    public void setTextureCoordinates(FloatBuffer textureCoordinates) {
        this.textureCoordinates = textureCoordinates;
    }


    public ArrayList<RenderFilterInfo> getRenderFilterInfos() {
        return renderFilterInfos;
    }

    @Override
    public String toString() {
        return "FrameRenderInfo{" +
                "renderFilterInfos=" + renderFilterInfos +
                '}';
    }
}
