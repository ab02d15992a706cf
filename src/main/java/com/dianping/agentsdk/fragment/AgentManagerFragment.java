package com.dianping.agentsdk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.agentsdk.framework.AgentInterface;
import com.dianping.agentsdk.framework.ModuleInterface;
import com.dianping.agentsdk.framework.PageContainerInterface;
import com.dianping.agentsdk.framework.WhiteBoard;
import com.dianping.agentsdk.framework.b;
import com.dianping.shield.component.widgets.container.CommonPageContainer;
import com.dianping.shield.entity.AgentScrollerParams;
import com.dianping.shield.framework.ShieldConfigInfo;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A Shield page: it builds its agents from its configuration (the first config source that applies),
 * in order, each in its own slot of the page container, and is the bridge they share.
 */
public abstract class AgentManagerFragment extends Fragment implements ModuleInterface {

    private static final String TAG = "AgentManagerFragment";

    private final WhiteBoard whiteBoard = new WhiteBoard();
    private final LinkedHashMap<String, AgentInterface> agents = new LinkedHashMap<String, AgentInterface>();
    protected PageContainerInterface<?> pageContainer;

    /**
     * The sources of this page's agent configuration, tried in order; null for none.
     */
    protected abstract ArrayList<b> generaterDefaultConfigAgentList();

    /**
     * The container of this page; null takes the common one.
     */
    public PageContainerInterface<?> initializePageContainer() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageContainer = initializePageContainer();
        if (pageContainer == null) {
            pageContainer = new CommonPageContainer(getContext());
        }
        return pageContainer.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupAgents(savedInstanceState);
    }

    /**
     * Ends the agents and builds them again from the current configuration.
     */
    public void resetAgents(Bundle savedInstanceState) {
        destroyAgents();
        if (pageContainer != null) {
            setupAgents(savedInstanceState);
        }
    }

    private void setupAgents(Bundle savedInstanceState) {
        ArrayList<b> configs = generaterDefaultConfigAgentList();
        if (configs == null) {
            return;
        }
        for (b config : configs) {
            if (config == null || !config.shouldShow()) {
                continue;
            }
            ArrayList<ArrayList<ShieldConfigInfo>> groups = config.getAgentGroupConfig();
            if (groups != null) {
                for (ArrayList<ShieldConfigInfo> group : groups) {
                    if (group != null) {
                        for (ShieldConfigInfo info : group) {
                            addAgent(info);
                        }
                    }
                }
            }
            break;
        }
        for (AgentInterface agent : new ArrayList<AgentInterface>(agents.values())) {
            agent.onCreate(savedInstanceState);
        }
    }

    private void addAgent(ShieldConfigInfo info) {
        if (info == null || info.agentClass == null || agents.containsKey(info.key)) {
            return;
        }
        AgentInterface agent = createAgent(info.agentClass);
        if (agent == null) {
            Log.e(TAG, "cannot create agent " + info.key + ": " + info.agentClass.getName());
            return;
        }
        agent.setHostName(info.key);
        pageContainer.addAgentSlot(info.key);
        agents.put(info.key, agent);
    }

    /**
     * An agent is made through its (Fragment, bridge, page container) constructor.
     */
    private AgentInterface createAgent(Class<?> agentClass) {
        for (Constructor<?> constructor : agentClass.getConstructors()) {
            Class<?>[] types = constructor.getParameterTypes();
            if (types.length == 3 && types[0].isInstance(this) && types[1].isInstance(this)
                    && types[2].isInstance(pageContainer)) {
                try {
                    return (AgentInterface) constructor.newInstance(this, this, pageContainer);
                } catch (Exception e) {
                    Log.e(TAG, "agent constructor failed", e);
                    return null;
                }
            }
        }
        return null;
    }

    private void destroyAgents() {
        for (AgentInterface agent : agents.values()) {
            agent.onDestroy();
        }
        agents.clear();
        if (pageContainer != null) {
            pageContainer.removeAgentSlots();
        }
    }

    @Override
    public void onDestroy() {
        destroyAgents();
        whiteBoard.clear();
        super.onDestroy();
    }

    @Override
    public WhiteBoard getWhiteBoard() {
        return whiteBoard;
    }

    public ModuleInterface getFeature() {
        return this;
    }

    @Override
    public AgentInterface findAgent(String agentKey) {
        return agents.get(agentKey);
    }

    @Override
    public void scrollToNode(AgentScrollerParams params) {
        if (params != null && params.agent != null && pageContainer != null) {
            pageContainer.scrollToAgent(params.agent.getHostName(), params.smooth);
        }
    }
}
