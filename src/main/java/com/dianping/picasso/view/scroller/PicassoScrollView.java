/*
 * Bounce-capable scroll view whose setInnerView override supplies a new CustomizedScrollView,
 * built for the given context, as the inner view of BaseBounceView.
 */
package com.dianping.picasso.view.scroller;

import android.content.Context;

import com.dianping.picassocontroller.widget.BaseBounceView;
import com.meituan.android.paladin.PaladinResources;

public class PicassoScrollView extends BaseBounceView<CustomizedScrollView> {

    static {
        PaladinResources.register("f92dc7df690fb4cbc68c3999eae686d0");
    }

    public PicassoScrollView(Context context) {
        super(context);
    }

    @Override
    public CustomizedScrollView setInnerView(Context context) {
        return new CustomizedScrollView(context);
    }
}
