package com.dianping.agentsdk.agent;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dianping.agentsdk.framework.AgentInterface;
import com.dianping.agentsdk.framework.ModuleInterface;
import com.dianping.agentsdk.framework.PageContainerInterface;
import com.dianping.agentsdk.framework.SectionProvider;
import com.dianping.agentsdk.framework.WhiteBoard;
import com.dianping.agentsdk.framework.WhiteBoardProvider;
import com.dianping.agentsdk.fragment.AgentManagerFragment;
import com.dianping.portal.feature.LoginProviderInterface;

/**
 * The base of an agent: it knows the fragment of its page, the page's bridge (white board, other
 * agents, scrolling) and the page container.
 */
public class HoloAgent implements AgentInterface {

    protected Fragment fragment;
    protected ModuleInterface bridge;
    protected PageContainerInterface<?> pageContainer;
    private String hostName;

    public HoloAgent(Fragment fragment, ModuleInterface bridge, PageContainerInterface<?> pageContainer) {
        this.fragment = fragment;
        this.bridge = bridge;
        this.pageContainer = pageContainer;
    }

    public HoloAgent(Fragment fragment, ModuleInterface bridge, WhiteBoardProvider whiteBoardProvider) {
        this(fragment, bridge, fragment instanceof AgentManagerFragment
                ? ((AgentManagerFragment) fragment).getPageContainer() : null);
    }

    public Context getContext() {
        return fragment.getContext();
    }

    public Fragment getHostFragment() {
        return fragment;
    }

    public WhiteBoard getWhiteBoard() {
        return bridge.getWhiteBoard();
    }

    public ModuleInterface getFeature() {
        return bridge;
    }

    /** Whether the page this agent sits on has a signed-in user, as its login provider tells. */
    public boolean isLogined() {
        return bridge instanceof LoginProviderInterface && ((LoginProviderInterface) bridge).isLogin();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    /**
     * The agent's section cell; none by default.
     */
    @Override
    public SectionProvider getSectionCellInterface() {
        return null;
    }

    /**
     * Lays the agent's section cell out again, after its data changed.
     */
    public void updateAgentCell() {
        if (fragment instanceof AgentManagerFragment) {
            ((AgentManagerFragment) fragment).updateAgentCell(this);
        }
    }

    @Override
    public String getHostName() {
        return hostName;
    }

    @Override
    public void setHostName(String hostName) {
        this.hostName = hostName;
    }
}
