/*
 * Renders a GridItemModel as a PicassoGroupView. Each update rebuilds or reuses its child views
 * through PicassoUtils.reUseViewTree, and the children are the model's subviews. A click action is
 * tried first, and other actions go to the base wrapper; unbinding turns off click and long click.
 */
package com.dianping.picassocommonmodules.views.gridview;

import android.content.Context;
import android.support.annotation.Keep;

import com.dianping.jscore.model.DecodingFactory;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso.creator.BaseViewWrapper;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picasso.PicassoGroupView;
import com.meituan.android.paladin.b;

public class GridItemWrapper extends BaseViewWrapper<PicassoGroupView, GridItemModel> {

    static {
        b.a("6960ef2971787a33ed1ab3c625f535eb");
    }

    @Keep
    @Override
    public PicassoGroupView createView(Context context) {
        return new PicassoGroupView(context);
    }

    @Keep
    @Override
    public void updateView(PicassoGroupView view, PicassoView pcsView, GridItemModel model, GridItemModel oldModel) {
        PicassoUtils.reUseViewTree(model, view, pcsView);
    }

    @Keep
    @Override
    public DecodingFactory<GridItemModel> getDecodingFactory() {
        return GridItemModel.DeCODER;
    }

    @Keep
    @Override
    public PicassoModel[] getSubModels(GridItemModel model) {
        return model.subviews;
    }

    @Keep
    @Override
    protected boolean bindAction(PicassoGroupView view, GridItemModel model, String action) {
        // A click action handled by bindClickAction ends here and is not passed to the base
        // wrapper.
        if (bindClickAction(view, model, action)) {
            return true;
        }
        return super.bindAction(view, model, action);
    }

    @Keep
    @Override
    protected void unbindActions(PicassoGroupView view, GridItemModel model) {
        // Both flags are cleared so a recycled item view does not keep click handling from an
        // earlier binding.
        view.setLongClickable(false);
        view.setClickable(false);
    }
}
