/*
 * Robolectric tests drive a module page through paintings of one dynamic agent and check how the
 * page lays out the result. Before each test, openPage shows an empty module page in a fresh
 * activity and configures it with a single DynamicAgent under the key "module". After each test,
 * closePage ends the activity unless the test has already done so. The helper module builds
 * painting JSON with one section whose cells carry the given reuse identifiers, and findList digs
 * the page's RecyclerView out of its view tree. The engine test swaps in EngineAgent, whose
 * environment and script host are proxies logging every call into one list, so call order can be
 * asserted across lifecycle steps.
 */
package com.dianping.shield.dynamic.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.agentsdk.framework.CellStatus;
import com.dianping.agentsdk.framework.ModuleInterface;
import com.dianping.agentsdk.framework.PageContainerInterface;
import com.dianping.agentsdk.manager.SectionRecyclerCellManager;
import com.dianping.shield.dynamic.agent.viewcell.DynamicViewCell;
import com.dianping.shield.dynamic.fragments.DynamicModulesFragment;
import com.dianping.shield.dynamic.env.DynamicEnvironment;
import com.dianping.shield.dynamic.env.HostEnvironment;
import com.dianping.shield.dynamic.mapping.DynamicMapping;
import com.dianping.shield.dynamic.model.DiffableInfo;
import com.dianping.shield.dynamic.protocols.DynamicChassisInterface;
import com.dianping.shield.dynamic.protocols.DynamicHostInterface;
import com.dianping.shield.dynamic.protocols.PaintingListener;
import com.dianping.shield.framework.ShieldConfigInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A dynamic module on a module page paints its info: the struct holder on the page's cell manager
 * parses it into sections and cells, and the agent's view cell lays them out in its slot.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicAgentTest {

    /**
     * Held so closePage can end the activity; a test that destroys the activity itself sets it to
     * null so closePage skips a second destroy.
     */
    private ActivityController<FragmentActivity> controller;
    private DynamicModulesFragment page;

    @Before
    public void openPage() {
        // setup() takes the activity through create, start and resume, so the page below joins an
        // activity that is already showing.
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        page = new DynamicModulesFragment();
        // commitNow attaches the fragment synchronously, so the page has its view before it is
        // configured and its agents are looked up.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // The configuration is a list of groups of entries; one group holding one entry gives the
        // page exactly one agent, later found by its key "module".
        page.setShieldConfigInfo(new ArrayList<ArrayList<ShieldConfigInfo>>(Collections.singletonList(
                new ArrayList<ShieldConfigInfo>(Collections.singletonList(new ShieldConfigInfo("module", DynamicAgent.class))))));
    }

    @After
    public void closePage() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Builds {"sectionInfos":[{"identifier":"s","cellInfos":[...]}]} with one cell per argument,
     * each with identifier "c" plus its index, type 0 and the given reuse identifier; for example
     * module("row", "other") gives cells c0/row and c1/other, and no arguments give an empty
     * cellInfos array.
     */
    private static JSONObject module(String... reuseIdentifiers) throws Exception {
        StringBuilder cells = new StringBuilder();
        for (int i = 0; i < reuseIdentifiers.length; i++) {
            // The comma is left out before the first cell so the array stays valid JSON.
            cells.append(i == 0 ? "" : ",").append("{\"identifier\":\"c").append(i)
                    .append("\",\"type\":0,\"reuseIdentifier\":\"").append(reuseIdentifiers[i]).append("\"}");
        }
        return new JSONObject("{\"sectionInfos\":[{\"identifier\":\"s\",\"cellInfos\":[" + cells + "]}]}");
    }

    /**
     * Depth-first, pre-order search that returns the first RecyclerView met; it returns null when
     * none is found, and also for a null view, since instanceof is false for null.
     */
    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    @Test
    public void aPaintedModuleLaysItsCellsOutAndItsReuseIdentifiersStayWithTheModule() throws Exception {
        DynamicAgent agent = (DynamicAgent) page.findAgent("module");
        // Two cells that share one reuse identifier.
        agent.painting(module("row", "row"));

        RecyclerView list = findList(page.getView());
        assertNotNull(list);
        // The view cell's row count for section 0 and the adapter's item count both equal the two
        // cells, so each cell becomes one list item.
        assertEquals(2, ((DynamicViewCell) agent.getSectionCellInterface()).getRowCount(0));
        assertEquals(2, list.getAdapter().getItemCount());

        // A later painting keeps the view types given before and adds the new identifier's.
        agent.painting(module("other", "row", "row"));
        // The manager keeps, per module key, a map from reuse identifier to view type.
        SectionRecyclerCellManager manager = (SectionRecyclerCellManager) page.getCellManager();
        // "row" got view type 0 in the first painting and keeps it.
        assertEquals(Integer.valueOf(0), manager.getReuseIdentifierMap("module").get("row"));
        // "other", first seen in this painting, takes the next number, 1, even though its cell
        // comes first.
        assertEquals(Integer.valueOf(1), manager.getReuseIdentifierMap("module").get("other"));
        assertEquals(3, list.getAdapter().getItemCount());
        // The repaint reuses the same RecyclerView instead of putting a new one in the page.
        assertSame(list, findList(page.getView()));
    }

    @Test
    public void aModulesHoverViewShowsOverThePageUntilTheModuleStopsPaintingIt() throws Exception {
        DynamicAgent agent = (DynamicAgent) page.findAgent("module");
        JSONObject hovering = module("row");
        // Adds a hover view description to a painting with one cell.
        hovering.put("hoverViewInfo", new JSONObject("{\"viewInfo\":{\"identifier\":\"h\"}}"));
        agent.painting(hovering);
        ViewGroup root = page.getCommonPageContainer().getPageContainerRootLayout();
        // The hover view is looked for as the last child of the page container's root layout.
        View hover = root.getChildAt(root.getChildCount() - 1);
        assertEquals(com.dianping.shield.dynamic.views.DMWrapperView.class, hover.getClass());
        assertEquals(View.VISIBLE, hover.getVisibility());

        // A painting without hoverViewInfo leaves the view object held above set to GONE.
        agent.painting(module("row"));
        assertEquals(View.GONE, hover.getVisibility());
    }

    /** A module agent on an engine whose environment and script host record what they are asked. */
    public static class EngineAgent extends DynamicAgent {
        /**
         * Shared log: "name.method" for each call on a proxy, and "host <a> <b>" each time a
         * script host is made.
         */
        final List<String> asked = new ArrayList<String>();

        public EngineAgent(Fragment fragment, ModuleInterface bridge, PageContainerInterface<?> pageContainer) {
            super(fragment, bridge, pageContainer);
        }

        @Override
        protected DynamicMapping getDynamicMapping() {
            return new DynamicMapping() {
                @Override
                public EnvironmentFactory getModuleFactory(String type) {
                    // Only the agent's own MODULE_TYPE gets a factory; any other type gets null.
                    return !MODULE_TYPE.equals(type) ? null : new EnvironmentFactory() {
                        @Override
                        public HostEnvironment createEnvironment(DynamicChassisInterface chassis, PaintingListener<? extends DiffableInfo> painting) {
                            // The host factory logs the first two entries of the data it is given;
                            // after loadJs("script", "engine") the test expects "host script
                            // engine", and each call returns a new host proxy.
                            return new HostEnvironment(data -> {
                                asked.add("host " + data[0] + " " + data[1]);
                                return recorder(DynamicHostInterface.class, "host");
                            }, recorder(DynamicEnvironment.class, "env"));
                        }
                    };
                }
            };
        }

        /**
         * Dynamic proxy for the given interface. Calls declared on Object are answered without
         * logging: equals by identity, hashCode as 0, toString as the name. Every other call is
         * logged as "name.method" and returns null.
         */
        @SuppressWarnings("unchecked")
        <T> T recorder(Class<T> type, String name) {
            return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, args) -> {
                if (method.getDeclaringClass() == Object.class) {
                    return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : name;
                }
                asked.add(name + "." + method.getName());
                return null;
            });
        }
    }

    @Test
    public void aModuleRunsOnItsEngineAndItsLoadingMoreRowAsksTheScriptForMore() throws Exception {
        // Reconfigures the page, which is already showing, with one EngineAgent under the key
        // "engine".
        page.setShieldConfigInfo(new ArrayList<ArrayList<ShieldConfigInfo>>(Collections.singletonList(
                new ArrayList<ShieldConfigInfo>(Collections.singletonList(new ShieldConfigInfo("engine", EngineAgent.class))))));
        EngineAgent agent = (EngineAgent) page.findAgent("engine");
        agent.loadJs("script", "engine");
        // made on a page already showing, the module's environment resumes with it, and so does
        // the host of the script it loads
        assertEquals(Arrays.asList("env.bindModule", "env.onAttach", "env.onPause", "env.onResume",
                "host script engine", "host.onPageAppear"), agent.asked);
        agent.asked.clear();
        // Pausing and resuming the activity: the expected log is the host told the page
        // disappeared, the environment resumed, then the host told the page appeared.
        controller.pause().resume();
        assertEquals(Arrays.asList("host.onPageDisappear", "env.onResume", "host.onPageAppear"), agent.asked);

        // while it loads, its loading view stands in place of its cells
        agent.asked.clear();
        // loadingStatus 1 with a loading view and no section infos.
        agent.painting(new JSONObject("{\"loadingStatus\":1,\"loadingViewInfo\":{\"identifier\":\"l\"}}"));
        RecyclerView list = findList(page.getView());
        // The slot is the list's parent; the loading view is expected there as a second child
        // beside the hidden list.
        ViewGroup slot = (ViewGroup) list.getParent();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(2, slot.getChildCount());
        assertEquals(com.dianping.shield.dynamic.views.DMWrapperView.class, slot.getChildAt(1).getClass());
        // Only onPaintSuccess reaches the host for this painting.
        assertEquals(Collections.singletonList("host.onPaintSuccess"), agent.asked);

        // its cells come with more to load: the loading-more row follows them and asks for more
        agent.asked.clear();
        JSONObject more = module("row", "row");
        // loadingMoreStatus 1 together with a loadingMoreViewInfo marks that the module has more
        // to load.
        more.put("loadingMoreStatus", 1);
        more.put("loadingMoreViewInfo", new JSONObject("{\"identifier\":\"m\"}"));
        agent.painting(more);
        // With cells painted again, the list is shown once more.
        assertEquals(View.VISIBLE, list.getVisibility());
        // The adapter count still equals the two cells, so the loading-more view is not counted as
        // an adapter item.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(2, slot.getChildCount());
        assertEquals(com.dianping.shield.dynamic.views.DMWrapperView.class, slot.getChildAt(1).getClass());
        // The host is asked for more before it is told the paint succeeded.
        assertEquals(Arrays.asList("host.onNeedLoadMore", "host.onPaintSuccess"), agent.asked);

        // the page ends: the module's host ends and its environment is detached
        agent.asked.clear();
        controller.pause().stop().destroy();
        // Cleared so closePage does not destroy the activity a second time.
        controller = null;
        assertEquals(Arrays.asList("host.onPageDisappear", "env.onStop", "host.destroy", "env.onDetach"), agent.asked);
    }

    @Test
    public void aLoadingModuleWithNoLoadingViewShowsItsStatusAndNoCells() throws Exception {
        DynamicAgent agent = (DynamicAgent) page.findAgent("module");
        // A first painting with one cell, then the same cell again with loadingStatus 1 and no
        // loading view.
        agent.painting(module("row"));
        JSONObject loading = module("row");
        loading.put("loadingStatus", 1);
        agent.painting(loading);

        DynamicViewCell cell = (DynamicViewCell) agent.getSectionCellInterface();
        // loadingStatus 1 reads back from the view cell as LOADING.
        assertEquals(CellStatus.LoadingStatus.LOADING, cell.loadingStatus());
        RecyclerView list = findList(page.getView());
        assertEquals(View.GONE, list.getVisibility());
        // With no loading view described, the slot gains no extra child: the list, now GONE, stays
        // its only child.
        assertEquals(1, ((ViewGroup) list.getParent()).getChildCount());
    }
}
