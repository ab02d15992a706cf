package com.dianping.shield.dynamic.protocols;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.dianping.agentsdk.framework.Bridge;
import com.dianping.agentsdk.framework.ModuleInterface;
import com.dianping.agentsdk.framework.PageContainerInterface;
import com.dianping.shield.dynamic.env.DynamicEnvironment;
import com.dianping.shield.component.utils.ComponentConfig;
import com.dianping.shield.monitor.ShieldGAKey;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The chassis a dynamic module runs on (its agent, or the module page itself): the context and
 * fragment it shows in, its names, its statistics key and the host that paints its script's views.
 * A chassis that is its own host fragment is a module page; any other is an agent on a page.
 */
public interface DynamicChassisInterface {
    Context getHostContext();

    Fragment getHostFragment();

    /** The module's name as its page and statistics know it. */
    String getAliasName();

    /** The name of the module host the chassis was made for. */
    String getHostName();

    ShieldGAKey getShieldGAInfo();

    /** The host running the module's script; null until one is made. */
    DynamicHost getDynamicHost();

    /** The page's bridge to the app. */
    Bridge getBridge();

    /** The arguments the module was opened with (the page's, or the agent's config), if any. */
    HashMap<String, Serializable> getChassisArguments();

    /** The page container's theme (its pull-to-refresh and loading views). */
    ComponentConfig getContainerThemePackage();

    /** The page's features (its agents, scrolling, cells) as the module's host reaches them. */
    ModuleInterface getFeature();

    /** The engine environment that loads and runs the module's script; null until made. */
    DynamicEnvironment getDynamicExecutor();

    /** The page container the module shows in. */
    PageContainerInterface<?> getPageContainer();
}
