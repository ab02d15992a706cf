/*
 * Registers a React Native view manager that creates loading-more container wrapper views and
 * keeps each parent's wrapper-child list in step with its native children. When a wrapper child is
 * added or removed, the parent's list changes first and then MRNUpdateManager is asked to update
 * the parent's host wrapper view.
 */
package com.dianping.gcmrnmodule.wrapperviews.containers.module;

import android.view.View;

import com.dianping.gcmrnmodule.MRNUpdateManager;
import com.dianping.gcmrnmodule.wrapperviews.MRNModuleBaseWrapperView;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.z;

@ReactModule(name = MRNModuleLoadingMoreViewContainerManager.REACT_CLASS)
public class MRNModuleLoadingMoreViewContainerManager extends ViewGroupManager<MRNModuleLoadingMoreViewContainerWrapperView> {

    protected static final String REACT_CLASS = "MRNModuleLoadingMoreViewContainerWrapper";

    @Override
    public MRNModuleLoadingMoreViewContainerWrapperView createViewInstance(z reactContext) {
        return new MRNModuleLoadingMoreViewContainerWrapperView(reactContext);
    }

    @Override
    public void addView(MRNModuleLoadingMoreViewContainerWrapperView parent, View child, int index) {
        super.addView(parent, child, index);
        // Only wrapper-view children enter the wrapper list; other views are attached natively but
        // trigger no update.
        if (child instanceof MRNModuleBaseWrapperView) {
            parent.addChildWrapperView((MRNModuleBaseWrapperView) child, index);
            MRNUpdateManager.getInstance().update(parent.getHostWrapperView());
        }
    }

    @Override
    public void removeViewAt(MRNModuleLoadingMoreViewContainerWrapperView parent, int index) {
        // The child is read before super.removeViewAt runs, because after removal the index no
        // longer points at it.
        View child = parent.getChildAt(index);
        if (child instanceof MRNModuleBaseWrapperView) {
            parent.removeChildWrapperView((MRNModuleBaseWrapperView) child);
            MRNUpdateManager.getInstance().update(parent.getHostWrapperView());
        }
        super.removeViewAt(parent, index);
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

}
