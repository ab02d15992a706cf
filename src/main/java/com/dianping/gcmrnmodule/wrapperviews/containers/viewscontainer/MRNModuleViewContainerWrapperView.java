package com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer;

import com.dianping.gcmrnmodule.wrapperviews.MRNModuleBaseWrapperView;
import com.facebook.react.bridge.ReactContext;

/**
 * A slot that holds one view item (a module's loading view, a section's header view, ...): what
 * it describes is its child's info.
 */
public class MRNModuleViewContainerWrapperView extends MRNModuleBaseWrapperView {

    public MRNModuleViewContainerWrapperView(ReactContext context) {
        super(context);
    }

    /** The info of the view item in this slot (null while the slot is empty). */
    public Object getChildInfo() {
        return childWrapperViewList.isEmpty() ? null : childWrapperViewList.get(0).getInfo();
    }
}
