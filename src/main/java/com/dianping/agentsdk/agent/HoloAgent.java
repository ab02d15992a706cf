package com.dianping.agentsdk.agent;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dianping.agentsdk.framework.AgentInterface;
import com.dianping.agentsdk.framework.ModuleInterface;
import com.dianping.agentsdk.framework.PageContainerInterface;
import com.dianping.agentsdk.framework.WhiteBoard;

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

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onDestroy() {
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
