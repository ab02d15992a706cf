package com.dianping.gcmrnmodule.wrapperviews.base;

import android.view.View;

import com.dianping.gcmrnmodule.MRNUpdateManager;
import com.dianping.gcmrnmodule.wrapperviews.MRNModuleBaseWrapperView;
import com.dianping.gcmrnmodule.wrapperviews.shadow.MRNModuleBaseWrapperShadowView;
import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.ViewGroupManager;

/**
 * The base of the wrapper views' managers: each child JS adds is first checked (checkChildren, a
 * soft assertion naming the tag the slot takes), then a wrapper child is mirrored into the
 * parent's wrapper list and the host above is marked for an update; removal likewise.
 */
public abstract class MRNModuleBaseViewGroupManager<T extends MRNModuleBaseWrapperView> extends ViewGroupManager<T> {

    /** Checks a child before it is added; the default takes any child. */
    protected void checkChildren(T parent, View child, int index) {
    }

    protected LayoutShadowNode createMRNModuleShadowNode() {
        return new MRNModuleBaseWrapperShadowView();
    }

    @Override
    public LayoutShadowNode createShadowNodeInstance() {
        return createMRNModuleShadowNode();
    }

    @Override
    public void addView(T parent, View child, int index) {
        checkChildren(parent, child, index);
        super.addView(parent, child, index);
        if (child instanceof MRNModuleBaseWrapperView) {
            parent.addChildWrapperView((MRNModuleBaseWrapperView) child, index);
            MRNUpdateManager.getInstance().update(parent.getHostWrapperView());
        }
    }

    @Override
    public void removeViewAt(T parent, int index) {
        View child = parent.getChildAt(index);
        if (child instanceof MRNModuleBaseWrapperView) {
            parent.removeChildWrapperView((MRNModuleBaseWrapperView) child);
            MRNUpdateManager.getInstance().update(parent.getHostWrapperView());
        }
        super.removeViewAt(parent, index);
    }
}
