package com.dianping.shield.dynamic.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dianping.agentsdk.fragment.AgentManagerFragment;
import com.dianping.agentsdk.framework.Bridge;
import com.dianping.agentsdk.framework.PageContainerInterface;
import com.dianping.agentsdk.framework.AgentListConfig;
import com.dianping.agentsdk.framework.WhiteBoard;
import com.dianping.app.DPActivity;
import com.dianping.shield.AgentConfigParser;
import com.dianping.shield.bridge.PortalBridgeCreator;
import com.dianping.shield.component.utils.ComponentConfig;
import com.dianping.shield.component.widgets.container.CommonPageContainer;
import com.dianping.shield.dynamic.env.DynamicEnvironment;
import com.dianping.shield.dynamic.env.DynamicModule;
import com.dianping.shield.dynamic.env.HostEnvironment;
import com.dianping.shield.dynamic.mapping.DynamicMapping;
import com.dianping.shield.dynamic.model.DiffableInfo;
import com.dianping.shield.dynamic.model.extra.MPTInfo;
import com.dianping.shield.dynamic.model.vc.ModuleKeyUnionType;
import com.dianping.shield.dynamic.model.vc.ModulesVCInfo;
import com.dianping.shield.dynamic.protocols.ComputingItem;
import com.dianping.shield.dynamic.protocols.DynamicChassisInterface;
import com.dianping.shield.dynamic.protocols.DynamicHost;
import com.dianping.shield.dynamic.protocols.PaintingListener;
import com.dianping.shield.framework.ShieldConfigInfo;
import com.dianping.shield.framework.ShieldPlatformCustomization;
import com.dianping.shield.manager.PortalBridge;
import com.dianping.shield.monitor.ShieldGAKey;
import com.dianping.shield.monitor.ShieldGAType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page of dynamic modules: a Shield page whose agents are the modules its configuration names
 * (the module layout the screen reads for it), in the common page container, which also takes the
 * page's and its list's background and mask layers. It is its page script's chassis: the engine its
 * mapping names (getDynamicMapping, kind "Dynamic_PAGE") gives it an environment that loads the
 * script (its executor) and a host that runs it, which hears the page appear and disappear.
 */
public class DynamicModulesFragment extends AgentManagerFragment
        implements DynamicChassisInterface, DynamicModule, PaintingListener<DiffableInfo> {

    /** The module kind of a whole page, as an engine's mapping serves it. */
    public static final String PAGE_MODULE_TYPE = "Dynamic_PAGE";

    private ArrayList<ArrayList<ShieldConfigInfo>> shieldConfigInfo;
    private CommonPageContainer commonPageContainer;
    private StatisticsListener statisticsListener;
    private HostEnvironment hostEnvironment;
    private DynamicHost dynamicHost;
    private ShieldGAKey shieldGAInfo;
    private Bridge bridge;
    private ArrayList<ArrayList<String>> paintedModuleNames;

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
    protected ArrayList<AgentListConfig> generaterDefaultConfigAgentList() {
        ArrayList<AgentListConfig> configs = new ArrayList<AgentListConfig>();
        configs.add(new AgentListConfig() {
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

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadPageInfo();
    }

    /**
     * Loads the page's script: the first time, the engine's page environment is made for this page,
     * attached and started (its onPause reads the page's url and makes its first request); a later
     * call (a retry) has it reload and refresh. With no engine, or none serving pages, nothing is
     * loaded.
     */
    protected void loadPageInfo() {
        if (hostEnvironment == null) {
            DynamicMapping mapping = getDynamicMapping();
            DynamicMapping.EnvironmentFactory factory = mapping == null ? null : mapping.getModuleFactory(PAGE_MODULE_TYPE);
            hostEnvironment = factory == null ? null : factory.createEnvironment(this, this);
            if (hostEnvironment == null) {
                return;
            }
            hostEnvironment.getDynamicEnvironment().bindModule(this);
            hostEnvironment.getDynamicEnvironment().onAttach();
            hostEnvironment.getDynamicEnvironment().onPause();
            return;
        }
        hostEnvironment.getDynamicEnvironment().onReload();
        hostEnvironment.getDynamicEnvironment().onRefresh();
    }

    /** The module engine this page's script runs on; none for a page that has no script. */
    protected DynamicMapping getDynamicMapping() {
        return null;
    }

    /** The environment loading the page's script (its engine's executor); null until made. */
    public DynamicEnvironment getDynamicExecutor() {
        return hostEnvironment == null ? null : hostEnvironment.getDynamicEnvironment();
    }

    @Override
    public DynamicHost getDynamicHost() {
        return dynamicHost;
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
        if (isResumed()) {
            dynamicHost.onPageAppear();
        }
    }

    /** A page imports no module of its own: only a module's host loads one it names. */
    @Override
    public void loadImportedModule(String pageName, String version, int subVersion) {
    }

    /** A view item its script computed again is painted anew by the host. */
    public void refreshHostViewItem(ComputingItem computingItem) {
        if (dynamicHost != null) {
            dynamicHost.refreshHostViewItem(computingItem);
        }
    }

    /**
     * The page's script paints the page (a ModulesVCInfo): its module keys, in groups, become the
     * page's agents (built again only when the names change), and its statistics info (cid,
     * category and labs) goes to the statistics listener. Its settings and layers are not laid out
     * yet (README).
     */
    @Override
    public void painting(DiffableInfo info) {
        if (info instanceof ModulesVCInfo && ((ModulesVCInfo) info).getModuleKeys() != null) {
            ArrayList<ArrayList<String>> names = new ArrayList<ArrayList<String>>();
            for (List<ModuleKeyUnionType> group : ((ModulesVCInfo) info).getModuleKeys()) {
                ArrayList<String> groupNames = new ArrayList<String>();
                for (ModuleKeyUnionType key : group) {
                    if (key instanceof ModuleKeyUnionType.StructKey) {
                        groupNames.add(((ModuleKeyUnionType.StructKey) key).getName());
                    }
                }
                names.add(groupNames);
            }
            if (!names.equals(paintedModuleNames)) {
                paintedModuleNames = names;
                setShieldConfigInfo(AgentConfigParser.getShieldConfig(names));
            }
        }
        MPTInfo mptInfo = info instanceof ModulesVCInfo ? ((ModulesVCInfo) info).getMptInfo() : null;
        if (mptInfo == null || statisticsListener == null) {
            return;
        }
        JSONObject sakstInfo = new JSONObject();
        try {
            sakstInfo.put("cid", mptInfo.getCid());
            sakstInfo.put("category", mptInfo.getCategory());
            if (mptInfo.getLabs() != null) {
                sakstInfo.put("labs", new JSONObject(mptInfo.getLabs()));
            }
        } catch (JSONException e) {
            return;
        }
        statisticsListener.onStatisticsInfo(sakstInfo);
    }

    @Override
    public void sendEvent(JSONObject data) {
    }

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
        if (dynamicHost != null) {
            dynamicHost.destroy();
            dynamicHost = null;
        }
        if (getDynamicExecutor() != null) {
            getDynamicExecutor().onDetach();
        }
        super.onDestroy();
    }

    @Override
    public Context getHostContext() {
        return getContext();
    }

    @Override
    public Fragment getHostFragment() {
        return this;
    }

    /** The page's script names it: the host name it was opened with. */
    @Override
    public String getAliasName() {
        return getHostName();
    }

    /** The page's module host; a page with no script has none. */
    @Override
    public String getHostName() {
        return null;
    }

    /** The page's statistics key, made once, under the module page type and its alias name. */
    @Override
    public ShieldGAKey getShieldGAInfo() {
        if (shieldGAInfo == null) {
            shieldGAInfo = new ShieldGAKey(ShieldGAType.PICASSOMODULESVC, String.valueOf(getAliasName()));
        }
        return shieldGAInfo;
    }

    /**
     * The page's bridge to the app: sign-in, fingerprint and capture through the platform's portal
     * bridge for this page (none when the app set no portal bridge maker), the board through the page.
     */
    @Override
    public Bridge getBridge() {
        if (bridge == null) {
            PortalBridgeCreator creator = ShieldPlatformCustomization.INSTANCE.getPortalBridgeCreator();
            final PortalBridge portal = creator == null ? null : creator.createPortalBridge();
            if (portal != null) {
                portal.setHostFragment(this);
            }
            bridge = new Bridge() {
                @Override
                public void gotoLogin() {
                    if (portal != null) {
                        portal.gotoLogin();
                    }
                }

                @Override
                public boolean isLogin() {
                    return portal != null && portal.isLogin();
                }

                @Override
                public WhiteBoard getWhiteBoard() {
                    return DynamicModulesFragment.this.getWhiteBoard();
                }

                @Override
                public void bindCaptureProvider() {
                    if (portal != null) {
                        portal.bindCaptureProvider();
                    }
                }

                @Override
                public String fingerPrint() {
                    return portal == null ? null : portal.fingerPrint();
                }
            };
        }
        return bridge;
    }

    /** The page's arguments: its screen's serializable extras, then its own arguments over them. */
    @Override
    public HashMap<String, Serializable> getChassisArguments() {
        HashMap<String, Serializable> arguments = new HashMap<String, Serializable>();
        Bundle extras = getActivity() == null || getActivity().getIntent() == null ? null : getActivity().getIntent().getExtras();
        Bundle[] bundles = {extras, getArguments()};
        for (Bundle bundle : bundles) {
            if (bundle == null) {
                continue;
            }
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof Serializable) {
                    arguments.put(key, (Serializable) value);
                }
            }
        }
        return arguments;
    }

    @Override
    public ComponentConfig getContainerThemePackage() {
        return new ComponentConfig();
    }
}
