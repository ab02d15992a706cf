/*
 * Builds list-view parameters from a ListModel: after the base switchModel, itemCount counts each
 * non-null section header plus each non-null item in the non-null item groups, and scroll
 * listeners are collected in a list that starts empty.
 */
package com.dianping.picasso.model.params;

import android.support.v7.widget.RecyclerView;

import com.dianping.picasso.model.ListModel;
import com.dianping.picasso.model.PicassoModel;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.List;

public class ListViewParams extends PicassoModelParams<ListModel> {
    public int itemCount;

    public List<RecyclerView.OnScrollListener> onScrollListeners = new ArrayList<RecyclerView.OnScrollListener>();

    static {
        b.a("312a98de292f34e3d3e66ba0354d59cf");
    }

    @Override
    public void switchModel(ListModel listModel) {
        super.switchModel(listModel);

        // Headers and items are counted alike; for example, headers [h, null model] and groups
        // [[a, b], null, [c]] add 1 + 3 = 4 to itemCount.
        if (listModel.sectionHeaders != null) {
            for (PicassoModel headerModel : listModel.sectionHeaders) {
                if (!headerModel.isNull()) {
                    itemCount++;
                }
            }
        }

        if (listModel.items != null) {
            for (ArrayList<PicassoModel> model : listModel.items) {
                if (model != null) {
                    for (PicassoModel viewModel : model) {
                        if (!viewModel.isNull()) {
                            itemCount++;
                        }
                    }
                }
            }
        }
    }
}
