package com.dianping.shield.dynamic.agent;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.agentsdk.framework.ModuleInterface;
import com.dianping.agentsdk.framework.PageContainerInterface;
import com.dianping.agentsdk.framework.SectionProvider;
import com.dianping.agentsdk.fragment.AgentManagerFragment;
import com.dianping.shield.dynamic.agent.viewcell.DynamicViewCell;
import com.dianping.shield.dynamic.agent.viewcell.LegacyStructDelegate;
import com.dianping.shield.dynamic.agent.viewcell.LegacyStructHolder;
import com.dianping.shield.dynamic.items.DynamicModuleStruct;
import com.dianping.shield.component.utils.ComponentConfig;
import com.dianping.shield.dynamic.env.DynamicEnvironment;
import com.dianping.shield.dynamic.env.DynamicModule;
import com.dianping.shield.dynamic.env.HostEnvironment;
import com.dianping.shield.dynamic.mapping.DynamicMapping;
import com.dianping.agentsdk.framework.Bridge;
import com.dianping.shield.dynamic.protocols.ComputingItem;
import com.dianping.shield.dynamic.protocols.DynamicChassisInterface;
import com.dianping.shield.dynamic.protocols.DynamicHostInterface;
import com.dianping.shield.dynamic.protocols.DynamicLoadListener;
import com.dianping.shield.dynamic.protocols.PaintingListener;
import com.dianping.shield.dynamic.model.DiffableInfo;
import com.dianping.shield.monitor.ShieldGAKey;
import com.dianping.shield.monitor.ShieldGAType;
import com.dianping.shield.dynamic.protocols.DynamicHost;
import com.dianping.shield.dynamic.protocols.ICommonHost;
import com.dianping.shield.dynamic.template.PaintingTemplate;
import com.dianping.shield.dynamic.utils.DMConstant;
import com.dianping.shield.dynamic.views.DMNormalView;
import com.dianping.shield.dynamic.views.DMTabView;
import com.dianping.shield.entity.CellInfo;
import com.dianping.shield.entity.ScrollDirection;
import com.dianping.shield.feature.CellFeature;
import com.dianping.shield.node.adapter.hotzone.CellHotZone;
import com.dianping.shield.dynamic.widget.DMDialog;

/**
 * The agent that shows one dynamic module on a Shield page: its cells and views call back into the
 * module's script through it (callMethod, handed to the host that runs the script), and it keeps
 * the module's pop dialog and the one normal cell whose action menu is open. Its section cell is
 * the module's view cell: each module info the module paints is parsed into a struct of sections
 * and cells (its struct holder, on the page's cell manager) and, once computed, laid out. It is its
 * module's chassis: the engine its mapping names (getDynamicMapping, kind "Dynamic_Module") gives it
 * an environment that loads the module's script, by the agent's host name, and a host that runs it.
 */
public class DynamicAgent extends HoloAgent implements ICommonHost, CellFeature, LegacyStructDelegate,
        DynamicChassisInterface, DynamicModule, DynamicLoadListener, PaintingListener<DiffableInfo> {

    /** The module kind of an agent's module, as an engine's mapping serves it. */
    public static final String MODULE_TYPE = "Dynamic_Module";

    /** The dialog of the module's pop view, while one is shown. */
    public DMDialog dmDialog;

    /** The normal cell whose action menu is open; one at a time. */
    public DMNormalView normalViewWithContextMenu;

    /** The host running the module's script; null until one is made for the agent. */
    protected DynamicHost dynamicHost;

    /** The module's section cell, and the holder of the struct it lays out; made with the agent. */
    protected DynamicViewCell dynamicViewCell;
    protected LegacyStructHolder legacyStructHolder;

    public DynamicAgent(Fragment fragment, ModuleInterface bridge, PageContainerInterface<?> pageContainer) {
        super(fragment, bridge, pageContainer);
    }

    /** The environment loading the module's script, and the module's statistics key; made once. */
    private HostEnvironment hostEnvironment;
    private ShieldGAKey shieldGAInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dynamicViewCell = new DynamicViewCell(getContext(), this);
        legacyStructHolder = new LegacyStructHolder(fragment instanceof AgentManagerFragment
                ? ((AgentManagerFragment) fragment).getCellManager() : null, new PaintingTemplate(this), this);
        legacyStructHolder.initLegacyHolder();
        loadModule();
    }

    /**
     * The engine's module environment is made for this agent, bound and attached, and loads the
     * module's script; with no engine, or none serving modules, nothing is loaded.
     */
    private void loadModule() {
        DynamicMapping mapping = getDynamicMapping();
        DynamicMapping.EnvironmentFactory factory = mapping == null ? null : mapping.getModuleFactory(MODULE_TYPE);
        hostEnvironment = factory == null ? null : factory.createEnvironment(this, this);
        if (hostEnvironment == null) {
            return;
        }
        hostEnvironment.getDynamicEnvironment().bindModule(this);
        hostEnvironment.getDynamicEnvironment().onAttach();
        hostEnvironment.getDynamicEnvironment().onPause();
    }

    /** The module engine this agent's script runs on; none for a module with no engine. */
    protected DynamicMapping getDynamicMapping() {
        return null;
    }

    /** The script loaded: its host is made (a host already running ends first) and runs it. */
    @Override
    public void loadJs(String js, String pageName) {
        if (hostEnvironment == null || getContext() == null) {
            return;
        }
        if (dynamicHost != null) {
            dynamicHost.destroy();
        }
        dynamicHost = hostEnvironment.getHostCreator().createHostView(js, pageName);
        if (fragment != null && fragment.isResumed()) {
            dynamicHost.onPageAppear();
        }
    }

    /** An imported module's host is made from its name and version. */
    @Override
    public void loadImportedModule(String pageName, String version, int subVersion) {
        if (hostEnvironment == null || getContext() == null) {
            return;
        }
        if (dynamicHost != null) {
            dynamicHost.destroy();
        }
        dynamicHost = hostEnvironment.getHostCreator().createHostView(pageName, version, subVersion);
        if (fragment != null && fragment.isResumed()) {
            dynamicHost.onPageAppear();
        }
    }

    /** The engine could not load the module's script, or found none: nothing more comes. */
    @Override
    public void onLoadCompleted() {
    }

    /** A view item the module's script computed again is painted anew by the host. */
    public void refreshHostViewItem(ComputingItem computingItem) {
        if (dynamicHost != null) {
            dynamicHost.refreshHostViewItem(computingItem);
        }
    }

    @Override
    public DynamicEnvironment getDynamicExecutor() {
        return hostEnvironment == null ? null : hostEnvironment.getDynamicEnvironment();
    }

    /** The module's script names it: the key it was configured under. */
    @Override
    public String getAliasName() {
        return getHostName();
    }

    @Override
    public ShieldGAKey getShieldGAInfo() {
        if (shieldGAInfo == null) {
            shieldGAInfo = new ShieldGAKey(ShieldGAType.PICASSOMODULE, String.valueOf(getAliasName()));
        }
        return shieldGAInfo;
    }

    /** A module on a module page shares its page's bridge to the app; elsewhere it has none. */
    @Override
    public Bridge getBridge() {
        return fragment instanceof DynamicChassisInterface ? ((DynamicChassisInterface) fragment).getBridge() : null;
    }

    /** The module was opened with its page's arguments. */
    @Override
    public HashMap<String, Serializable> getChassisArguments() {
        return fragment instanceof DynamicChassisInterface ? ((DynamicChassisInterface) fragment).getChassisArguments()
                : new HashMap<String, Serializable>();
    }

    @Override
    public ComponentConfig getContainerThemePackage() {
        return fragment instanceof DynamicChassisInterface ? ((DynamicChassisInterface) fragment).getContainerThemePackage()
                : new ComponentConfig();
    }

    @Override
    public SectionProvider getSectionCellInterface() {
        return dynamicViewCell;
    }

    /** The module paints its info (sections, cells, hover, pop and state views) as JSON. */
    public void painting(JSONObject moduleInfo) {
        if (legacyStructHolder != null) {
            legacyStructHolder.painting(moduleInfo);
        }
    }

    /**
     * The module's host paints a typed module info (the Picasso host turns the script's JSON into
     * one): no version has the layer that lays a typed info out, so it is not laid out (README).
     */
    @Override
    public void painting(DiffableInfo info) {
    }

    @Override
    public void sendEvent(JSONObject data) {
    }

    /** The struct is laid out; a computed one is told to the module's host as painted. */
    @Override
    public void refreshViewCell(DynamicModuleStruct struct, Set<String> errorSet, boolean fromCompute) {
        if (dynamicViewCell == null) {
            return;
        }
        dynamicViewCell.setDynamicModuleStruct(struct);
        updateAgentCell();
        if (fromCompute && dynamicHost instanceof DynamicHostInterface) {
            ((DynamicHostInterface) dynamicHost).onPaintSuccess();
        }
    }

    @Override
    public Context getHostContext() {
        return getContext();
    }

    /** The page shows: the environment resumes and the script's host hears its page appear; likewise as it hides. */
    @Override
    public void onResume() {
        super.onResume();
        if (getDynamicExecutor() != null) {
            getDynamicExecutor().onResume();
        }
        if (dynamicHost != null) {
            dynamicHost.onPageAppear();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (dynamicHost != null) {
            dynamicHost.onPageDisappear();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getDynamicExecutor() != null) {
            getDynamicExecutor().onStop();
        }
    }

    @Override
    public void onDestroy() {
        if (legacyStructHolder != null) {
            legacyStructHolder.destroy();
        }
        if (dynamicHost != null) {
            dynamicHost.destroy();
            dynamicHost = null;
        }
        if (getDynamicExecutor() != null) {
            getDynamicExecutor().onDetach();
        }
        super.onDestroy();
    }

    public DynamicHost getDynamicHost() {
        return dynamicHost;
    }

    public PageContainerInterface<?> getPageContainer() {
        return pageContainer;
    }

    /** The module's tab that follows the page: the tab of the section the page has scrolled to. */
    private DMTabView hoverAnchorTab;
    private boolean tabAnchorListening;

    public void setHoverAnchorTab(DMTabView tabView) {
        hoverAnchorTab = tabView;
    }

    /** From now on the cells passing the page's hot zone select the anchor tab's tab. */
    public void addTabAnchorListener() {
        tabAnchorListening = true;
    }

    /** The anchor tab's target cells, the cells the page's hot zone is watched for. */
    @Override
    public ArrayList<CellInfo> getCellInfos() {
        return hoverAnchorTab != null ? hoverAnchorTab.getTargetCells() : new ArrayList<CellInfo>();
    }

    @Override
    public void onCellHotZoneChanged(ArrayList<CellHotZone> cellHotZones, ScrollDirection scrollDirection) {
        if (tabAnchorListening && hoverAnchorTab != null) {
            hoverAnchorTab.changeTabByNewAnchor(cellHotZones);
        }
    }

    /** The module's loading-more row came into sight: its script is asked for more. */
    public void callHostNeedLoadMore() {
        if (dynamicHost != null) {
            dynamicHost.onNeedLoadMore();
        }
    }

    /** The retry of the module's failed load was tapped. */
    public void callHostRetryForLoadingFail() {
        if (dynamicHost != null) {
            dynamicHost.onRetryLoadingFail();
        }
    }

    public void callHostOnAppear(DMConstant.AppearanceType type) {
        if (dynamicHost != null) {
            dynamicHost.onModuleAppear(type);
        }
    }

    public void callHostOnDisappear(DMConstant.AppearanceType type) {
        if (dynamicHost != null) {
            dynamicHost.onModuleDisappear(type);
        }
    }

    /**
     * Runs the method of the module's script by name, with the given arguments, on the script's
     * host; without a host that runs methods there is no script to call.
     */
    @Override
    public void callMethod(String method, Object... params) {
        if (dynamicHost instanceof ICommonHost) {
            ((ICommonHost) dynamicHost).callMethod(method, params);
        }
    }
}
