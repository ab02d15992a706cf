/*
 * One Robolectric test hosts EnginePage, a module page whose mapping gives a factory only for
 * PAGE_MODULE_TYPE. That factory keeps the chassis it is handed and returns an environment and
 * script hosts that are logging proxies. The test attaches the page to a resumed activity and
 * asserts, in order, the calls made on the environment and hosts as the page attaches, across two
 * script loads and a page-info reload, and as the activity is destroyed. All proxies and the host
 * factory write into the one calls list, which the test clears between phases.
 */
package com.dianping.shield.dynamic.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.support.v4.app.FragmentActivity;

import com.dianping.shield.dynamic.env.DynamicEnvironment;
import com.dianping.shield.dynamic.env.HostEnvironment;
import com.dianping.shield.dynamic.mapping.DynamicMapping;
import com.dianping.shield.dynamic.model.DiffableInfo;
import com.dianping.shield.dynamic.protocols.DynamicChassisInterface;
import com.dianping.shield.dynamic.protocols.DynamicHost;
import com.dianping.shield.dynamic.protocols.PaintingListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A dynamic module page is its script's chassis: the engine its mapping names for pages makes its
 * environment, which loads the script; the script's host follows the page and ends with it.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicModulesFragmentTest {

    /** A module page on an engine whose parts record what the page asks of them. */
    public static class EnginePage extends DynamicModulesFragment {
        final List<String> calls = new ArrayList<String>();
        /**
         * Set when the page's environment is created; the test expects the page itself here.
         */
        DynamicChassisInterface chassis;

        @Override
        protected DynamicMapping getDynamicMapping() {
            return new DynamicMapping() {
                @Override
                public EnvironmentFactory getModuleFactory(String type) {
                    // Any type other than PAGE_MODULE_TYPE gets null.
                    return !PAGE_MODULE_TYPE.equals(type) ? null : new EnvironmentFactory() {
                        @Override
                        public HostEnvironment createEnvironment(DynamicChassisInterface c, PaintingListener<? extends DiffableInfo> painting) {
                            chassis = c;
                            // Logs the first two data entries, which the test expects to be the
                            // script name and type given to loadJs, and returns a new host proxy
                            // for each load.
                            return new HostEnvironment(data -> {
                                calls.add("host " + data[0] + " " + data[1]);
                                return recorder(DynamicHost.class, "host");
                            }, recorder(DynamicEnvironment.class, "env"));
                        }
                    };
                }
            };
        }

        /**
         * Same recorder as in the agent test: Object methods are answered locally (identity
         * equals, hashCode 0, toString the name), and every other call is logged and returns null.
         */
        @SuppressWarnings("unchecked")
        <T> T recorder(Class<T> type, String name) {
            return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, args) -> {
                if (method.getDeclaringClass() == Object.class) {
                    return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : name;
                }
                calls.add(name + "." + method.getName());
                return null;
            });
        }
    }

    @Test
    public void thePageLoadsItsScriptThroughItsEngineAndTheScriptsHostFollowsThePage() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        EnginePage page = new EnginePage();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // The environment is created while commitNow attaches the page, with the page passed as
        // its chassis.
        assertSame(page, page.chassis);
        // Joining an already resumed activity, the environment is bound, attached, then paused and
        // resumed.
        assertEquals(Arrays.asList("env.bindModule", "env.onAttach", "env.onPause", "env.onResume"), page.calls);

        page.calls.clear();
        page.loadJs("script", "Page");
        // loadPageInfo reaches the environment as a reload followed by a refresh.
        page.loadPageInfo();
        // A second load destroys the first script's host before the new host is made and told the
        // page appears.
        page.loadJs("script2", "Page");
        assertEquals(Arrays.asList("host script Page", "host.onPageAppear", "env.onReload", "env.onRefresh",
                "host.destroy", "host script2 Page", "host.onPageAppear"), page.calls);

        page.calls.clear();
        controller.pause().stop().destroy();
        // On teardown, the host is told the page disappears before the environment stops; the host
        // is destroyed before the environment is detached.
        assertEquals(Arrays.asList("host.onPageDisappear", "env.onStop", "host.destroy", "env.onDetach"), page.calls);
    }
}
