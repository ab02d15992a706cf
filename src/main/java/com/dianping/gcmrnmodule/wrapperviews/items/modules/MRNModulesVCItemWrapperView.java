/*
 * Fills a modules page's ModulesVCInfo on each refresh. A kept map is cleared and passed with the
 * children to collectModuleKeys, whose result becomes the module keys. Then the list and page
 * background and mask fields are reset and refilled from matching slots. The map is the one
 * exposed by getModuleContainerViewMap.
 */
package com.dianping.gcmrnmodule.wrapperviews.items.modules;

import com.dianping.gcmrnmodule.protocols.IMRNModulesContainerInterface;
import com.dianping.gcmrnmodule.wrapperviews.MRNModuleBaseHostWrapperView;
import com.dianping.gcmrnmodule.wrapperviews.MRNModuleBaseWrapperView;
import com.dianping.gcmrnmodule.wrapperviews.containers.modulecontainer.MRNModuleModuleContainerWrapperView;
import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleBackgroundViewContainerWrapperView;
import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleMaskViewContainerWrapperView;
import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModulePageBackgroundViewContainerWrapperView;
import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModulePageMaskViewContainerWrapperView;
import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleViewContainerWrapperView;
import com.dianping.shield.dynamic.model.vc.ModulesVCInfo;
import com.dianping.shield.dynamic.model.view.ExtraViewInfo;
import com.facebook.react.bridge.ReactContext;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A page of modules (JS tag MRNModulesVCItemWrapper): its info is a ModulesVCInfo whose module keys are those of its module slots, and whose background and mask views (of the list and of the page) come from its slots.
 */
public class MRNModulesVCItemWrapperView extends MRNModuleBaseHostWrapperView implements IMRNModulesContainerInterface {

    public MRNModulesVCItemWrapperView(ReactContext context) {
        super(context);
    }

    /**
     * Insertion-ordered and handed out live by the getter, so it always reflects the last refresh.
     */
    private final Map<String, MRNModuleModuleContainerWrapperView> moduleContainerViewMap = new LinkedHashMap<>();

    @Override
    protected Object createInfo() {
        return new ModulesVCInfo();
    }

    @Override
    public void refreshInfo() {
        super.refreshInfo();
        ModulesVCInfo info = (ModulesVCInfo) getInfo();
        // Cleared just before collectModuleKeys receives it, so containers from the previous
        // refresh do not survive.
        moduleContainerViewMap.clear();
        info.setModuleKeys(MRNModuleModuleContainerWrapperView.collectModuleKeys(childWrapperViewList, moduleContainerViewMap));
        // Cleared so that a removed slot leaves null; when two slots of a kind are present, the
        // later one wins.
        info.setBackgroundView(null);
        info.setMaskView(null);
        info.setPageBackgroundView(null);
        info.setPageMaskView(null);
        for (MRNModuleBaseWrapperView child : childWrapperViewList) {
            // Page slots are tested before the list slots, and the else-if chain stores each child
            // in one field only, the first whose type test it passes.
            if (child instanceof MRNModulePageBackgroundViewContainerWrapperView) {
                info.setPageBackgroundView(extraView(((MRNModuleViewContainerWrapperView) child).getChildInfo()));
            } else if (child instanceof MRNModulePageMaskViewContainerWrapperView) {
                info.setPageMaskView(extraView(((MRNModuleViewContainerWrapperView) child).getChildInfo()));
            } else if (child instanceof MRNModuleBackgroundViewContainerWrapperView) {
                info.setBackgroundView(extraView(((MRNModuleViewContainerWrapperView) child).getChildInfo()));
            } else if (child instanceof MRNModuleMaskViewContainerWrapperView) {
                info.setMaskView(extraView(((MRNModuleViewContainerWrapperView) child).getChildInfo()));
            }
        }
    }

    /**
     * Tolerant cast: a child info that is not an ExtraViewInfo, or is null, becomes null instead
     * of throwing.
     */
    private static ExtraViewInfo extraView(Object view) {
        return view instanceof ExtraViewInfo ? (ExtraViewInfo) view : null;
    }

    @Override
    public Map<String, MRNModuleModuleContainerWrapperView> getModuleContainerViewMap() {
        // The live field itself, not a copy.
        return moduleContainerViewMap;
    }
}
