/*
 * Publishes and installs a mini-app whose bundle config names container plugins, turns the
 * framework switch on and reruns DoraemonInit as a fresh start. It then opens the mini-app through
 * its dpmer address and builds whichever activity that route started. Each test checks one
 * plugin's effect: the skeleton as progress view, one hit on a prefetched URL, a warm-up log for a
 * missing bundle, and a launch option copied into the intent. The three ContainerPluginEnvironment
 * statics, the bundle and instance managers and the stored switch are saved or reset around every
 * test.
 */
package com.meituan.doraemonpluginframework.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.dianping.init.DoraemonInit;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.mrn.component.skeleton.MrnSkeletonDrawerView;
import com.meituan.android.mrn.engine.MRNBundleManager;
import com.meituan.android.mrn.engine.MRNInstanceManager;
import com.meituan.android.mrn.utils.FileUtil;
import com.meituan.doraemon.sdk.container.mrn.MCCommonFragment;
import com.meituan.doraemon.sdk.install.MCInstallManager;
import com.meituan.doraemon.sdk.process.JvmReactBridge;
import com.meituan.doraemon.sdk.process.MiniAppPage;
import com.meituan.doraemonpluginframework.sdk.contract.ContainerHeaderPlugin;
import com.meituan.doraemonpluginframework.sdk.contract.ContainerParamsSource;
import com.meituan.doraemonpluginframework.sdk.contract.IContainerPlugin;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The container plugin framework: with its switch on, a mini-app whose bundle names plugins gets
 * them on its container page as the page is created; the skeleton plugin gives the page its loading view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JvmReactBridge.JavaOnlyArguments.class)
public class ContainerPluginTest {
    /**
     * The mini-app id; tearDown deletes the bundle directory named rn_mc_ followed by this id.
     */
    private static final String APP = "dpmer-tra-dealcheck";
    /**
     * Static fields of ContainerPluginEnvironment, saved and restored by position, so
     * savedState[i] always belongs to STATE[i].
     */
    private static final String[] STATE = {"hostAppInfo", "containerPluginOpen", "containerInfoProviders"};
    private final Object[] savedState = new Object[STATE.length];
    private MerchantApiServer server;
    private Object savedBundles;
    private Object savedInstances;
    /**
     * Wildcard type because the container's activity class is only known at run time, from the
     * intent the route starts.
     */
    private ActivityController<? extends Activity> page;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        for (int i = 0; i < STATE.length; i++) {
            // get(null) reads a static field.
            savedState[i] = state(STATE[i]).get(null);
        }
        savedBundles = MiniAppPage.swap(MRNBundleManager.class, null);
        savedInstances = MiniAppPage.swap(MRNInstanceManager.class, null);
        server = new MerchantApiServer().start().useAsAppMockServer();
    }

    @After
    public void tearDown() throws Exception {
        if (page != null) {
            // page is null when openWithPlugins failed before building the container.
            page.pause().stop().destroy();
        }
        // Turns the stored switch back off, so a later start in the same JVM does not find the
        // framework open.
        CIPStorageCenter.getInstance(RuntimeEnvironment.getApplication(), "doraemonpluginframework", 2)
                .setBoolean("doraemon_plugin_framework_is_open", false);
        for (int i = 0; i < STATE.length; i++) {
            // Also restores hostAppInfo, which openWithPlugins clears to null.
            state(STATE[i]).set(null, savedState[i]);
        }
        server.stop();
        FileUtil.deleteFileForce(new File(RuntimeEnvironment.getApplication().getFilesDir(), "mrn_bundles/rn_mc_" + APP));
        MiniAppPage.swap(MRNBundleManager.class, savedBundles);
        MiniAppPage.swap(MRNInstanceManager.class, savedInstances);
    }

    @Test
    public void skeletonPluginDrawsTheMiniAppsLoadingView() throws Exception {
        // The skeleton description travels as a JSON string inside the plugin parameters, so
        // JSONObject.quote escapes it before it is spliced in.
        String skeleton = "{\"id\":7,\"rects\":[{\"x\":16,\"y\":16,\"w\":120,\"h\":20}]}";
        openWithPlugins("{\"name\":\"MCSkeletonPlugin\",\"parameters\":{\"data\":" + JSONObject.quote(skeleton)
                + ",\"loadAsynchronous\":false}}");

        // Looks the container's fragment up by its tag, then checks that the plugin replaced the
        // progress view with the skeleton drawer.
        MCCommonFragment engine = (MCCommonFragment) ((FragmentActivity) page.get())
                .getSupportFragmentManager().findFragmentByTag("mcfragment");
        assertEquals(MrnSkeletonDrawerView.class, engine.getProgressView().getClass());
    }

    @Test
    public void preNetworkPluginFetchesWhatTheMiniAppConfiguresAsItsContainerOpens() throws Exception {
        // Points the request at the test server's own base URL, so server.hits can count the
        // fetch.
        JSONObject request = new JSONObject().put("url", server.baseUrl() + "/mapi/shop.bin").put("method", "GET")
                .put("params", new JSONObject().put("shopid", "1001")).put("channel", "mc");
        openWithPlugins(new JSONObject().put("name", "MCPreNetworkPlugin").put("parameters", new JSONObject()
                .put("configs", new JSONArray().put(new JSONObject().put("component", "main").put("type", "mapi")
                        .put("params", request)))).toString());

        // The condition needs exactly one hit: it stays false while there are none, and also if a
        // second fetch arrives.
        AppStart.idleUntil(() -> server.hits("/mapi/shop.bin") == 1);
    }

    @Test
    public void preHeatPluginWarmsUpTheBundlesTheMiniAppNamesAsItsContainerOpens() throws Exception {
        // rn_mc_menu is never published, so the warm-up can only find it missing.
        openWithPlugins("{\"name\":\"MCPreHeatPlugin\",\"parameters\":{\"bundleNames\":[\"rn_mc_menu\"]}}");

        // the stand-in engine's warm-up looks the bundle up, and tells of one that is not installed
        assertTrue(ShadowLog.getLogsForTag("MRNManager").stream()
                .anyMatch(log -> log.msg.equals("preload: bundle rn_mc_menu is not installed")));
    }

    @Test
    public void headerPluginsLaunchOptionsReachTheMiniAppsStartIntent() throws Exception {
        // serviceMap is a static map from interface name to a map of plugin name to class name.
        // Adding LaunchOptionsPlugin under IContainerPlugin lets the plugin name in the bundle
        // config resolve to this test's class.
        Field services = ServiceLoader.class.getDeclaredField("serviceMap");
        services.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, String> plugins = ((Map<String, Map<String, String>>) services.get(null)).get(IContainerPlugin.class.getName());
        plugins.put("LaunchOptionsPlugin", LaunchOptionsPlugin.class.getName());
        // The entry exists only while the page opens; finally removes it even if opening fails, so
        // later tests see the shared map without it.
        try {
            openWithPlugins("{\"name\":\"LaunchOptionsPlugin\",\"parameters\":{\"entry\":\"workbench\"}}");
        } finally {
            plugins.remove("LaunchOptionsPlugin");
        }

        // The header plugin returned entry=workbench from its parameters; this checks that pair
        // arrived as a string extra on the container's intent.
        assertEquals("workbench", page.get().getIntent().getStringExtra("entry"));
    }

    /** A header plugin that hands its "entry" parameter to the container as a launch option. */
    public static class LaunchOptionsPlugin implements ContainerHeaderPlugin {
        @Override
        public Map<String, String> getHeaders(ContainerParamsSource containerParams) {
            // optString gives a default instead of throwing when "entry" is absent from the
            // parameters.
            return Collections.singletonMap("entry", containerParams.getParameters().optString("entry"));
        }
    }

    /**
     * Publishes and installs the mini-app with the plugins its bundle names, switches the framework on
     * at a new start, and opens the mini-app from a screen.
     */
    private void openWithPlugins(String plugins) throws Exception {
        // The config text ends with a comma because it is spliced ahead of further fields in the
        // published config. plugins becomes the body of the plugins array, so it may hold one
        // object or several separated by commas.
        MiniAppPage.publish(server, APP, "1.2.0", "\"containerPluginConfig\":{\"plugins\":[" + plugins + "]},");
        AtomicBoolean installed = new AtomicBoolean();
        // as the container installs it (BusinessLauncher)
        MRNBundleManager.createInstance(RuntimeEnvironment.getApplication()).executeWhenBusinessInitialized(() ->
                MCInstallManager.getInstance(RuntimeEnvironment.getApplication()).installMiniApp(APP,
                        (code, info) -> installed.set(code == null)));
        // Blocks until the install reports success; a non-null code leaves installed false and the
        // wait never succeeds.
        AppStart.idleUntil(installed::get);
        // the switch as the last start's Horn answer left it, read by the next start
        CIPStorageCenter.getInstance(RuntimeEnvironment.getApplication(), "doraemonpluginframework", 2)
                .setBoolean("doraemon_plugin_framework_is_open", true);
        // a new start of the process: the framework is not set up yet
        state("hostAppInfo").set(null, null);
        new DoraemonInit().init(RuntimeEnvironment.getApplication());
        // Fails before any page opens if the init did not pick up the switch.
        assertTrue(ContainerPluginEnvironment.isContainerPluginOpen());

        // A plain activity to route from; its shadow captures the started intent instead of
        // launching it.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        screen.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://doraemon?miniappid=" + APP)));
        Intent next = shadowOf(screen).getNextStartedActivity();
        // Loads the activity class the route named and builds it with the forwarded intent, so the
        // container is created as the route chose and the plugins apply during that creation.
        page = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
    }

    /**
     * Returns an accessible handle on a ContainerPluginEnvironment field; callers pass null as the
     * target because these fields are static.
     */
    private static Field state(String name) throws Exception {
        Field field = ContainerPluginEnvironment.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
