/*
 * Converts a ScrollViewModel's optional content offsets from dip to pixels using the inherited
 * scale, once the base switchModel has run.
 */
package com.dianping.picasso.model.params;

import com.dianping.picasso.model.ScrollViewModel;
import com.meituan.android.paladin.b;

public class ScrollViewParams extends PicassoModelParams<ScrollViewModel> {
    /**
     * Both offsets stay -1 when the model leaves them null, marking an offset the model did not
     * set.
     */
    public int contentOffsetX = -1;
    public int contentOffsetY = -1;

    static {
        b.a("bc109f23f029f8c751e70c8d69cdf21d");
    }

    @Override
    public void switchModel(ScrollViewModel scrollViewModel) {
        super.switchModel(scrollViewModel);

        if (scrollViewModel.contentOffsetX != null) {
            contentOffsetX = dip2px(scrollViewModel.contentOffsetX.floatValue(), scaleInput);
        }

        if (scrollViewModel.contentOffsetY != null) {
            contentOffsetY = dip2px(scrollViewModel.contentOffsetY.floatValue(), scaleInput);
        }
    }
}
