/*
 * Builds a module's ModuleInfo from its slot children after the inherited refresh. Every
 * slot-backed field is first cleared, then each child is matched by type and its info is copied or
 * cast into one field. Sections come from a sections container; the loading, failure, load-more,
 * empty, hover and pop views come from view container slots.
 */
package com.dianping.gcmrnmodule.wrapperviews.items.modules;

import com.dianping.gcmrnmodule.wrapperviews.MRNModuleBaseHostWrapperView;
import com.dianping.gcmrnmodule.wrapperviews.MRNModuleBaseWrapperView;
import com.dianping.gcmrnmodule.wrapperviews.containers.module.MRNModuleHoverViewContainerWrapperView;
import com.dianping.gcmrnmodule.wrapperviews.containers.module.MRNModulePopViewContainerWrapperView;
import com.dianping.gcmrnmodule.wrapperviews.containers.module.MRNModuleSectionsContainerWrapperView;
import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleEmptyViewContainerWrapperView;
import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleLoadingFailViewContainerWrapperView;
import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleLoadingMoreFailViewContainerWrapperView;
import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleLoadingMoreViewContainerWrapperView;
import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleLoadingViewContainerWrapperView;
import com.dianping.shield.dynamic.model.module.ModuleInfo;
import com.dianping.shield.dynamic.model.section.SectionInfo;
import com.dianping.shield.dynamic.model.view.HoverViewInfo;
import com.dianping.shield.dynamic.model.view.PopViewInfo;
import com.dianping.shield.dynamic.model.view.ViewInfo;
import com.facebook.react.bridge.ReactContext;
import java.util.ArrayList;

/**
 * A module (JS tag MRNModuleItemWrapper), the top of a module tree that its host paints: its info is a ModuleInfo whose sections, loading, failure, load-more, empty, hover and pop views come from its slots.
 */
public class MRNModuleItemWrapperView extends MRNModuleBaseHostWrapperView {

    public MRNModuleItemWrapperView(ReactContext context) {
        super(context);
    }

    @Override
    protected Object createInfo() {
        // Returns a new ModuleInfo on each call; refreshInfo casts getInfo back to ModuleInfo, so
        // the two must agree.
        return new ModuleInfo();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void refreshInfo() {
        super.refreshInfo();
        ModuleInfo info = (ModuleInfo) getInfo();
        // Without these resets, a slot deleted in JS would keep showing its last view, because
        // nothing below writes a field whose slot is absent.
        info.setChildren(null);
        info.setLoadingView(null);
        info.setLoadingFailView(null);
        info.setLoadingMoreView(null);
        info.setLoadingMoreFailView(null);
        info.setEmptyView(null);
        info.setHoverView(null);
        info.setPopView(null);
        // a removed slot leaves no old value behind; of two slots of a kind the later one wins
        for (MRNModuleBaseWrapperView child : childWrapperViewList) {
            if (child instanceof MRNModuleSectionsContainerWrapperView) {
                // The sections list is copied into a new ArrayList, so the info owns its own list
                // while the SectionInfo objects are shared. A null or non-ArrayList sections info
                // throws here.
                info.setChildren(new ArrayList<>((ArrayList<SectionInfo>) child.getInfo()));
            } else if (child instanceof MRNModuleLoadingViewContainerWrapperView) {
                // These five slots cast their child info straight to ViewInfo: null is stored as
                // is, and any other type throws ClassCastException.
                info.setLoadingView((ViewInfo) ((MRNModuleLoadingViewContainerWrapperView) child).getChildInfo());
            } else if (child instanceof MRNModuleLoadingFailViewContainerWrapperView) {
                info.setLoadingFailView((ViewInfo) ((MRNModuleLoadingFailViewContainerWrapperView) child).getChildInfo());
            } else if (child instanceof MRNModuleLoadingMoreViewContainerWrapperView) {
                info.setLoadingMoreView((ViewInfo) ((MRNModuleLoadingMoreViewContainerWrapperView) child).getChildInfo());
            } else if (child instanceof MRNModuleLoadingMoreFailViewContainerWrapperView) {
                info.setLoadingMoreFailView((ViewInfo) ((MRNModuleLoadingMoreFailViewContainerWrapperView) child).getChildInfo());
            } else if (child instanceof MRNModuleEmptyViewContainerWrapperView) {
                info.setEmptyView((ViewInfo) ((MRNModuleEmptyViewContainerWrapperView) child).getChildInfo());
            } else if (child instanceof MRNModuleHoverViewContainerWrapperView) {
                Object view = ((MRNModuleHoverViewContainerWrapperView) child).getChildInfo();
                // Unlike the plain views, a hover child of the wrong type is dropped to null
                // instead of throwing; for example a plain ViewInfo there leaves no hover view.
                info.setHoverView(view instanceof HoverViewInfo ? (HoverViewInfo) view : null);
            } else if (child instanceof MRNModulePopViewContainerWrapperView) {
                Object view = ((MRNModulePopViewContainerWrapperView) child).getChildInfo();
                // The same tolerant check applies to the pop view, which must be a PopViewInfo to
                // be kept.
                info.setPopView(view instanceof PopViewInfo ? (PopViewInfo) view : null);
            }
        }
    }
}
