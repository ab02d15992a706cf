/*
 * Creates and updates DashLineView instances for the Picasso view framework. updateView copies
 * line color and orientation from the decoded DashLineModel into the view, optionally sets the
 * dash pattern, then requests a redraw. DashLineModel.PICASSO_DECODER is returned as the decoder
 * used to build models.
 */
package com.dianping.picassocommonmodules.views;

import android.content.Context;

import com.dianping.jscore.model.DecodingFactory;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso.creator.BaseViewWrapper;
import com.dianping.picassocommonmodules.model.DashLineModel;
import com.dianping.picassocommonmodules.model.DashLineParams;
import com.meituan.android.paladin.b;

public class DashLineWrapper  extends BaseViewWrapper<DashLineView, DashLineModel> {
    static {
        b.a("cd5dccdda5ab98720ba0bb64a4002916");
    }

    public DashLineView createView(Context context) {
        DashLineView ret = new DashLineView(context);
        return ret;
    }


    public void updateView(DashLineView dashLineView, PicassoView picassoView, DashLineModel dashLineModel, DashLineModel t1) {
        // Models whose params are not DashLineParams leave the view untouched, so its previous
        // color, orientation and pattern remain.
        if (!(dashLineModel.getViewParams() instanceof DashLineParams)) {
            return;
        }

        DashLineParams dashLineParams = (DashLineParams) dashLineModel.getViewParams();

        dashLineView.dashColor = dashLineParams.lineColor;
        // Orientation comes from the model itself, not from its params.
        dashLineView.orientation = dashLineModel.orientation;

        // The dash pattern is applied only when the params carry at least two effect values.
        if (dashLineParams.effectParams != null && dashLineParams.effectParams.length >= 2) {
            dashLineView.setDashEffectParams(dashLineParams.effectParams);
        }

        // Invalidating is required so the view redraws with the new color, orientation and
        // pattern.
        dashLineView.invalidate();
    }


    @Override
    public DecodingFactory<DashLineModel> getDecodingFactory() {
        return DashLineModel.PICASSO_DECODER;
    }

}
