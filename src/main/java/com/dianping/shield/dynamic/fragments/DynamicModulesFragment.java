package com.dianping.shield.dynamic.fragments;

import android.os.Bundle;

import com.dianping.agentsdk.fragment.AgentManagerFragment;
import com.dianping.agentsdk.framework.PageContainerInterface;
import com.dianping.agentsdk.framework.b;
import com.dianping.app.DPActivity;
import com.dianping.shield.component.widgets.container.CommonPageContainer;
import com.dianping.shield.framework.ShieldConfigInfo;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A page of dynamic modules: a Shield page whose agents are the modules its configuration names
 * (the module layout the screen reads for it), in the common page container, which also takes the
 * page's and its list's background and mask layers.
 */
public class DynamicModulesFragment extends AgentManagerFragment {

    private ArrayList<ArrayList<ShieldConfigInfo>> shieldConfigInfo;
    private CommonPageContainer commonPageContainer;
    private StatisticsListener statisticsListener;

    /** Told the page's statistics info (its cid, category and labs) when the modules give it. */
    public interface StatisticsListener {
        void onStatisticsInfo(JSONObject sakstInfoObj);
    }

    public void setStatisticsListener(StatisticsListener statisticsListener) {
        this.statisticsListener = statisticsListener;
    }

    /** The page's modules, in groups; a page already laid out builds its agents again from them. */
    public void setShieldConfigInfo(ArrayList<ArrayList<ShieldConfigInfo>> shieldConfigInfo) {
        this.shieldConfigInfo = shieldConfigInfo;
        if (getView() != null) {
            resetAgents(null);
        }
    }

    @Override
    protected ArrayList<b> generaterDefaultConfigAgentList() {
        ArrayList<b> configs = new ArrayList<b>();
        configs.add(new b() {
            @Override
            public boolean shouldShow() {
                return shieldConfigInfo != null;
            }

            @Override
            public ArrayList<ArrayList<ShieldConfigInfo>> getAgentGroupConfig() {
                return shieldConfigInfo;
            }
        });
        return configs;
    }

    @Override
    public PageContainerInterface<?> initializePageContainer() {
        commonPageContainer = new CommonPageContainer(getContext());
        return commonPageContainer;
    }

    /** A page parameter: the fragment's arguments first, then its screen's intent. */
    public String getStringParam(String name) {
        Bundle args = getArguments();
        if (args != null && args.containsKey(name)) {
            Object value = args.get(name);
            return value == null ? null : String.valueOf(value);
        }
        return getActivity() instanceof DPActivity ? ((DPActivity) getActivity()).getStringParam(name) : null;
    }

    public CommonPageContainer getCommonPageContainer() {
        return commonPageContainer;
    }
}
