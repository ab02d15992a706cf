package com.dianping.shield.dynamic.agent;

import android.support.v4.app.Fragment;

import java.util.ArrayList;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.agentsdk.framework.ModuleInterface;
import com.dianping.agentsdk.framework.PageContainerInterface;
import com.dianping.shield.dynamic.protocols.DynamicHost;
import com.dianping.shield.dynamic.protocols.ICommonHost;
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
 * the module's pop dialog and the one normal cell whose action menu is open.
 */
public class DynamicAgent extends HoloAgent implements ICommonHost, CellFeature {

    /** The dialog of the module's pop view, while one is shown. */
    public DMDialog dmDialog;

    /** The normal cell whose action menu is open; one at a time. */
    public DMNormalView normalViewWithContextMenu;

    /** The host running the module's script; null until one is made for the agent. */
    protected DynamicHost dynamicHost;

    public DynamicAgent(Fragment fragment, ModuleInterface bridge, PageContainerInterface<?> pageContainer) {
        super(fragment, bridge, pageContainer);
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
