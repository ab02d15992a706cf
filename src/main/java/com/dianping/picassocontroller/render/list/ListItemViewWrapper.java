/*
 * Renders a list item as a PicassoGroupView. Each update passes the item model, the container and
 * the host PicassoView to PicassoUtils.reUseViewTree. getSubModels exposes the model's subviews as
 * its children.
 */
package com.dianping.picassocontroller.render.list;

import android.content.Context;

import com.dianping.jscore.model.DecodingFactory;
import com.dianping.picasso.PicassoGroupView;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso.creator.BaseViewWrapper;
import com.dianping.picasso.model.PicassoModel;

public class ListItemViewWrapper extends BaseViewWrapper<PicassoGroupView, ListItemModel> {

    @Override
    public PicassoGroupView createView(Context context) {
        return new PicassoGroupView(context);
    }

    @Override
    public void updateView(PicassoGroupView container, PicassoView picassoView, ListItemModel itemModel, ListItemModel lastItemModel) {
        // The previous model is not consulted; every update hands the whole current model to the
        // shared utility.
        PicassoUtils.reUseViewTree(itemModel, container, picassoView);
    }

    @Override
    public DecodingFactory<ListItemModel> getDecodingFactory() {
        return ListItemModel.DeCODER;
    }

    @Override
    public PicassoModel[] getSubModels(ListItemModel model) {
        return model.subviews;
    }
}
