package com.dianping.agentsdk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.agentsdk.framework.AgentInterface;
import com.dianping.agentsdk.framework.CellManagerInterface;
import com.dianping.agentsdk.framework.ModuleInterface;
import com.dianping.agentsdk.framework.PageContainerInterface;
import com.dianping.agentsdk.framework.WhiteBoard;
import com.dianping.agentsdk.framework.WhiteBoardProvider;
import com.dianping.agentsdk.framework.AgentListConfig;
import com.dianping.agentsdk.manager.SectionRecyclerCellManager;
import com.dianping.shield.component.widgets.container.CommonPageContainer;
import com.dianping.shield.entity.AgentScrollerParams;
import com.dianping.shield.entity.PageDividerThemeParams;
import com.dianping.shield.framework.ShieldConfigInfo;
import com.dianping.shield.monitor.PageTracker;
import com.dianping.shield.monitor.ShieldSpeedStep;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A Shield page: it builds its agents from its configuration (the first config source that applies),
 * in order, each in its own slot of the page container, and is the bridge they share. An agent's
 * section cell is laid out as a list in its slot.
 */
public abstract class AgentManagerFragment extends Fragment implements ModuleInterface, WhiteBoardProvider {

    private static final String TAG = "AgentManagerFragment";

    private final WhiteBoard whiteBoard = new WhiteBoard();
    private final LinkedHashMap<String, AgentInterface> agents = new LinkedHashMap<String, AgentInterface>();
    private final SectionRecyclerCellManager cellManager = new SectionRecyclerCellManager(this);
    protected PageContainerInterface<?> pageContainer;

    /**
     * The sources of this page's agent configuration, tried in order; null for none.
     */
    protected abstract ArrayList<AgentListConfig> generaterDefaultConfigAgentList();

    /**
     * The container of this page; null takes the common one.
     */
    public PageContainerInterface<?> initializePageContainer() {
        return null;
    }

    /**
     * The page's speed record starts with the page and is reported once its agents' sections are
     * laid out (PageTracker, under the page's class name), that moment as its first step.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PageTracker.INSTANCE.startPage(getClass().getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        destroyAgents();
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
        PageTracker.INSTANCE.recordEvent(getClass().getName(), ShieldSpeedStep.SHIELD_STEP_FIRST.getStep());
        PageTracker.INSTANCE.endPage(getClass().getName());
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
        ArrayList<AgentListConfig> configs = generaterDefaultConfigAgentList();
        if (configs == null) {
            return;
        }
        for (AgentListConfig config : configs) {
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
            if (isResumed()) {
                agent.onResume();
            }
        }
        for (AgentInterface agent : new ArrayList<AgentInterface>(agents.values())) {
            updateAgentCell(agent);
        }
    }

    /**
     * Lays the agent's section cell out in its slot, or refreshes it there (the page's cell
     * manager does).
     */
    public void updateAgentCell(AgentInterface agent) {
        cellManager.updateAgentCell(agent);
    }

    /** The page's cell manager: it lays the agents' section cells out in their slots. */
    public CellManagerInterface<ViewGroup> getCellManager() {
        return cellManager;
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
        cellManager.addAgentCell(agent, pageContainer.addAgentSlot(info.key));
        agents.put(info.key, agent);
    }

    /**
     * An agent is made through its (Fragment, bridge, page container) or (Fragment, bridge, white
     * board provider) constructor.
     */
    private AgentInterface createAgent(Class<?> agentClass) {
        for (Constructor<?> constructor : agentClass.getConstructors()) {
            Class<?>[] types = constructor.getParameterTypes();
            if (types.length == 3 && types[0].isInstance(this) && types[1].isInstance(this)
                    && (types[2].isInstance(pageContainer) || types[2].isInstance(this))) {
                try {
                    return (AgentInterface) constructor.newInstance(this, this,
                            types[2].isInstance(pageContainer) ? pageContainer : this);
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
        cellManager.removeAllCells();
        if (pageContainer != null) {
            pageContainer.removeAgentSlots();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        for (AgentInterface agent : new ArrayList<AgentInterface>(agents.values())) {
            agent.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        for (AgentInterface agent : new ArrayList<AgentInterface>(agents.values())) {
            agent.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        for (AgentInterface agent : new ArrayList<AgentInterface>(agents.values())) {
            agent.onStop();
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

    public PageContainerInterface<?> getPageContainer() {
        return pageContainer;
    }

    /**
     * The page's container lays sections out with no gaps or dividers between them, so there is
     * nothing for the theme to change.
     */
    @Override
    public void setPageDividerTheme(PageDividerThemeParams params) {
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
