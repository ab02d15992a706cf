package com.dianping.shield.components.scrolltab;

import android.support.v4.app.Fragment;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.agentsdk.framework.ModuleInterface;
import com.dianping.agentsdk.framework.PageContainerInterface;

/**
 * The agent of a scroll-tab module: each tab shows a page of its own modules, and the features of
 * the tab shown (its agents, its scrolling) are reached through it.
 */
public abstract class ScrollTabAgent extends HoloAgent {

    public ScrollTabAgent(Fragment fragment, ModuleInterface bridge, PageContainerInterface<?> pageContainer) {
        super(fragment, bridge, pageContainer);
    }

    /** The features of the page of the tab now shown. */
    public abstract ModuleInterface getCurrentChildFeature();
}
