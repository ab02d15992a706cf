/*
 * Binds a WaterfallItemModel to a PicassoGroupView. createView builds an empty group, and
 * updateView passes the model, view and host PicassoView to PicassoUtils.reUseViewTree.
 * getSubModels exposes the model's subviews as its children, and models are decoded with
 * WaterfallItemModel.DeCODER. Actions try the click binding first and fall back to the base class.
 */
package com.dianping.picassocommonmodules.views;

import android.content.Context;
import android.support.annotation.Keep;

import com.dianping.jscore.model.DecodingFactory;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso.creator.BaseViewWrapper;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picasso.PicassoGroupView;
import com.dianping.picassocommonmodules.widget.WaterfallItemModel;
import com.meituan.android.paladin.PaladinResources;

public class WaterfallItemViewWrapper extends BaseViewWrapper<PicassoGroupView, WaterfallItemModel> {
    static {
        PaladinResources.register("9722a8b2ae2d77fe9ea5a26a2c1cb7de");
    }

    @Override
    @Keep
    public PicassoGroupView createView(Context context) {
        return new PicassoGroupView(context);
    }

    @Override
    @Keep
    public void updateView(PicassoGroupView view, PicassoView picassoView, WaterfallItemModel model, WaterfallItemModel oldModel) {
        PicassoUtils.reUseViewTree(model, view, picassoView);
    }

    @Override
    @Keep
    public DecodingFactory<WaterfallItemModel> getDecodingFactory() {
        return WaterfallItemModel.DeCODER;
    }

    @Override
    @Keep
    public PicassoModel[] getSubModels(WaterfallItemModel model) {
        return model.subviews;
    }

    @Override
    @Keep
    protected boolean bindAction(PicassoGroupView view, WaterfallItemModel model, String action) {
        // A click binding that succeeds returns true without consulting the base class.
        return this.bindClickAction(view, model, action)?true:super.bindAction(view, model, action);
    }

    @Override
    @Keep
    protected void unbindActions(PicassoGroupView view, WaterfallItemModel model) {
        // Both flags are cleared so a reused view stays neither clickable nor long-clickable from
        // an earlier binding.
        view.setLongClickable(false);
        view.setClickable(false);
    }
}
