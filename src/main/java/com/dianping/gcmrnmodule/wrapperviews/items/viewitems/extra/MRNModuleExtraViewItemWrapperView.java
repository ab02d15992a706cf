package com.dianping.gcmrnmodule.wrapperviews.items.viewitems.extra;

import com.dianping.gcmrnmodule.wrapperviews.items.viewitems.MRNModuleViewItemWrapperView;
import com.dianping.shield.dynamic.model.view.ExtraViewInfo;
import com.dianping.shield.dynamic.model.view.ViewInfo;
import com.facebook.react.bridge.ReactContext;

/**
 * An extra view item (a page or cell background, mask or child view); its info is a ExtraViewInfo.
 */
public class MRNModuleExtraViewItemWrapperView extends MRNModuleViewItemWrapperView<ExtraViewInfo> {

    public MRNModuleExtraViewItemWrapperView(ReactContext context) {
        super(context);
    }

    @Override
    public ViewInfo createViewInfo() {
        return new ExtraViewInfo();
    }
}
