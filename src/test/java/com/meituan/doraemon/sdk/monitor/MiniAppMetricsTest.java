/*
 * Verifies the install metric end to end. A local HTTP server stands in for the metrics endpoint,
 * the page opens a published mini-app, and the test flushes the metric sender and scans the
 * uploaded batches. The broker's handler thread decompresses each request and queues its body, and
 * the test thread polls that queue, so bodies cross threads only through it. setUp and tearDown
 * bracket the endpoint property, the server and the MRN singletons so none of them reaches later
 * tests.
 */
package com.meituan.doraemon.sdk.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.dianping.monitor.impl.MetricSendManager;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.mrn.engine.MRNBundleManager;
import com.meituan.android.mrn.engine.MRNInstanceManager;
import com.meituan.android.mrn.utils.FileUtil;
import com.meituan.doraemon.sdk.container.MCMiniAppEnvManager;
import com.meituan.doraemon.sdk.process.JvmReactBridge;
import com.meituan.doraemon.sdk.process.MiniAppPage;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

/**
 * The mini-app page-open funnel: the container page that installs a mini-app reports the install to
 * the CAT broker (a setting points it at a server on this machine), under the mini-app's bundle name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JvmReactBridge.JavaOnlyArguments.class)
public class MiniAppMetricsTest {
    private MerchantApiServer server;
    private HttpServer broker;
    /**
     * Filled on the broker's thread and drained by the test; the blocking queue lets poll wait for
     * bodies to arrive.
     */
    private final BlockingQueue<String> metrics = new LinkedBlockingQueue<>();
    private MiniAppPage page;
    private Object savedBundles;
    private Object savedInstances;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        savedBundles = MiniAppPage.swap(MRNBundleManager.class, null);
        savedInstances = MiniAppPage.swap(MRNInstanceManager.class, null);
        server = new MerchantApiServer().start().useAsAppMockServer();
        // Port 0 lets the system pick a free port, which is read back below for the host property.
        broker = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broker.createContext("/", exchange -> {
            // Upload bodies are gzip-compressed; each is inflated fully before it is decoded.
            InputStream in = new GZIPInputStream(exchange.getRequestBody());
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            metrics.add(body.toString("UTF-8"));
            // A length of -1 sends the 200 with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        broker.start();
        System.setProperty("dppos.cat.host", "http://127.0.0.1:" + broker.getAddress().getPort());
    }

    @After
    public void tearDown() throws Exception {
        // page stays null if the test failed before opening one.
        if (page != null) {
            page.close();
        }
        System.clearProperty("dppos.cat.host");
        broker.stop(0);
        server.stop();
        FileUtil.deleteFileForce(new File(RuntimeEnvironment.getApplication().getFilesDir(), "mrn_bundles/rn_mc_dpmer-tra-dealcheck"));
        MiniAppPage.swap(MRNBundleManager.class, savedBundles);
        MiniAppPage.swap(MRNInstanceManager.class, savedInstances);
    }

    @Test
    public void containerReportsTheMiniAppsInstallToTheBroker() throws Exception {
        MiniAppPage.publish(server, "dpmer-tra-dealcheck", "1.2.0");
        page = MiniAppPage.open("dpmer://doraemon?miniappid=dpmer-tra-dealcheck&mc_component=ReserveCheckPage");
        AppStart.idleUntil(() -> MCMiniAppEnvManager.instance().get(page.controller.get()) != null);
        // Flushing sends the queued metrics now instead of on the sender's own schedule.
        MetricSendManager.getInstance(RuntimeEnvironment.getApplication()).flush();

        JSONObject install = null;
        // Each poll waits up to 10 seconds; the loop ends once a match is found or no body arrives
        // within that time.
        for (String body; install == null && (body = metrics.poll(10, TimeUnit.SECONDS)) != null; ) {
            JSONArray data = new JSONObject(body).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                // the sender is one for the run: what earlier pages queued may come too
                if (data.getJSONObject(i).getJSONObject("kvs").has("MCBundleInstall") && "rn_mc_dpmer-tra-dealcheck"
                        .equals(data.getJSONObject(i).getJSONObject("tags").optString("bundle_name"))) {
                    install = data.getJSONObject(i);
                }
            }
        }
        assertNotNull("no install metric reached the broker", install);
        // The install metric's first value is 1.
        assertEquals(1, install.getJSONObject("kvs").getJSONArray("MCBundleInstall").getInt(0));
    }
}
