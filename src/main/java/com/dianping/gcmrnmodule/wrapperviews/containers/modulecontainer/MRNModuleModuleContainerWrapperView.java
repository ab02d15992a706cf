package com.dianping.gcmrnmodule.wrapperviews.containers.modulecontainer;

import com.dianping.gcmrnmodule.wrapperviews.MRNModuleBaseWrapperView;
import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleViewContainerWrapperView;
import com.dianping.shield.dynamic.model.module.BaseModuleInfo;
import com.dianping.shield.dynamic.model.vc.ModuleKeyUnionType;
import com.facebook.react.bridge.ReactContext;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The slot of one module in a module page, a container module or a tab: what it describes is its module's info, and the module's identifier is its key among the page's modules.
 */
public class MRNModuleModuleContainerWrapperView extends MRNModuleViewContainerWrapperView {

    public MRNModuleModuleContainerWrapperView(ReactContext context) {
        super(context);
    }

    /** The key of the module in this slot: its identifier (null while the slot is empty or the module has none). */
    public String getModuleKey() {
        Object info = getChildInfo();
        return info instanceof BaseModuleInfo ? ((BaseModuleInfo) info).getIdentifier() : null;
    }

    /**
     * The module keys of the module slots among the given views, one row a module, in order; each
     * slot with a key is put in the map under it.
     */
    public static List<List<ModuleKeyUnionType>> collectModuleKeys(List<MRNModuleBaseWrapperView> views, Map<String, MRNModuleModuleContainerWrapperView> slots) {
        List<List<ModuleKeyUnionType>> keys = new ArrayList<>();
        for (MRNModuleBaseWrapperView view : views) {
            if (view instanceof MRNModuleModuleContainerWrapperView) {
                MRNModuleModuleContainerWrapperView slot = (MRNModuleModuleContainerWrapperView) view;
                String key = slot.getModuleKey();
                if (key != null) {
                    keys.add(Collections.<ModuleKeyUnionType>singletonList(new ModuleKeyUnionType.StructKey(key, 0)));
                    slots.put(key, slot);
                }
            }
        }
        return keys;
    }
}
