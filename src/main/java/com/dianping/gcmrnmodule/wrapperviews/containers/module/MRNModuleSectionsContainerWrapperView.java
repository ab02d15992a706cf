/*
 * The slot's info is a single list object that is created once and refilled in place on every
 * refresh, so a holder of that list sees the new sections.
 */
package com.dianping.gcmrnmodule.wrapperviews.containers.module;

import com.dianping.gcmrnmodule.wrapperviews.MRNModuleBaseWrapperView;
import com.dianping.shield.dynamic.model.section.SectionInfo;
import com.facebook.react.bridge.ReactContext;
import java.util.ArrayList;

/**
 * A module's sections slot: its info is the list of its section items' infos, in order.
 */
public class MRNModuleSectionsContainerWrapperView extends MRNModuleBaseWrapperView {

    public MRNModuleSectionsContainerWrapperView(ReactContext context) {
        super(context);
    }

    @Override
    protected Object createInfo() {
        return new ArrayList<SectionInfo>();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void refreshInfo() {
        // Children are refreshed first, so the infos collected below are current.
        super.refreshInfo();
        ArrayList<SectionInfo> sections = (ArrayList<SectionInfo>) getInfo();
        // Without the clear, each refresh would append the sections again after the earlier ones.
        sections.clear();
        for (MRNModuleBaseWrapperView child : childWrapperViewList) {
            // A child whose info is null or of another type is skipped.
            if (child.getInfo() instanceof SectionInfo) {
                sections.add((SectionInfo) child.getInfo());
            }
        }
    }
}
