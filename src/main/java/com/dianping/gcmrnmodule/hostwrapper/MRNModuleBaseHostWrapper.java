package com.dianping.gcmrnmodule.hostwrapper;

import android.content.Context;

import com.dianping.agentsdk.framework.AgentInterface;
import com.dianping.agentsdk.framework.Bridge;
import com.dianping.agentsdk.framework.ModuleInterface;
import com.dianping.agentsdk.framework.PageContainerInterface;
import com.dianping.shield.dynamic.protocols.DynamicChassisInterface;

/**
 * The host that paints a module wrapper tree: the dynamic module agent (its chassis) that shows
 * the module on a Shield page; a change in the tree marks it to be painted again. JS reaches the
 * page through it (MRNModuleEventsManager: scrolls, anchors, tab selection, drag refresh).
 */
public class MRNModuleBaseHostWrapper {

    /**
     * What the page can do for a module: the Shield page's module functions, plus a scroll to a
     * list position and a drag refresh started from code.
     */
    public interface HostFeature extends ModuleInterface {
        void scrollToPositionWithOffset(int position, int offset, boolean smooth);

        void simulateDragRefresh();
    }

    private volatile boolean needUpdate;
    private final DynamicChassisInterface chassis;

    public MRNModuleBaseHostWrapper(DynamicChassisInterface chassis) {
        this.chassis = chassis;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public Context getHostContext() {
        return chassis.getHostContext();
    }

    public String getHostName() {
        return chassis.getHostName();
    }

    /** The host's key among the page's hosts: its agent's alias name, else its name. */
    public String getHostId() {
        String alias = chassis.getAliasName();
        return alias != null ? alias : chassis.getHostName();
    }

    public Bridge getBridge() {
        return chassis.getBridge();
    }

    public PageContainerInterface<?> getPageContainer() {
        return chassis.getPageContainer();
    }

    /** The module's agent (the chassis itself where it is one). */
    public AgentInterface getAgent() {
        return chassis instanceof AgentInterface ? (AgentInterface) chassis : null;
    }

    /** The page's functions, where the page offers the module ones (null elsewhere). */
    public HostFeature getFeature() {
        ModuleInterface feature = chassis.getFeature();
        return feature instanceof HostFeature ? (HostFeature) feature : null;
    }
}
