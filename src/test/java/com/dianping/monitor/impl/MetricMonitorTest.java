/*
 * Tests that metrics reach a broker that each test starts as a JDK HttpServer on a free loopback
 * port, which the code finds through the dppos.cat.host system property. Each test starts the
 * server, sets the property, builds a metric, forces a flush, and then polls a blocking queue that
 * the server's handler fills with gunzipped request bodies. Because the sender is shared across
 * the whole run, the tests skip requests queued by other code until they see their own metric.
 * tearDown resets the reporter switch and the property and stops the server.
 */
package com.dianping.monitor.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dianping.monitor.MonitorConfig;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

/**
 * A metric built through MetricMonitorService goes to the CAT broker (a setting points it at a
 * server on this machine): posted for its app id, gzip-compressed, with its values, tags and the
 * device's common tags.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MetricMonitorTest {

    private HttpServer server;

    @After
    public void tearDown() {
        // Only the second test turns on the new reporter, so the switch is turned back off here to
        // keep later tests on the default path.
        MonitorConfig.setUseNewMetricReporter(false);
        System.clearProperty("dppos.cat.host");
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void metricIsPostedToTheBroker() throws Exception {
        final BlockingQueue<String[]> received = new ArrayBlockingQueue<String[]>(64);
        // Port 0 lets the system choose a free port, and a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Every body is read through GZIPInputStream, so a request that was not
            // gzip-compressed fails in the handler and is never queued.
            InputStream in = new GZIPInputStream(exchange.getRequestBody());
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                body.write(buf, 0, n);
            }
            // The URI keeps the query string, so the test can find its request by app id, paired
            // with the decoded JSON body.
            received.add(new String[]{exchange.getRequestURI().toString(), body.toString("UTF-8")});
            // A length of -1 sends the 200 status with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // The port is read only after binding, because the system chose it.
        System.setProperty("dppos.cat.host", "http://127.0.0.1:" + server.getAddress().getPort());

        Application app = RuntimeEnvironment.getApplication();
        new MetricMonitorService(7, app, "union-1")
                .addValues("load", Arrays.asList(1.5f, 2.5f))
                .addTags("page", "home")
                .send();
        // Sends what is queued now, so the test does not depend on the sender's own timing.
        MetricSendManager.getInstance(app).flush();

        // the sender is one for the run: metrics that earlier apps' starts queued may go first
        String[] request = received.poll(10, TimeUnit.SECONDS);
        // The trailing ampersand in "p=7&" matches app id 7 but not 70 or 712. When no request
        // arrives within 10 seconds, poll returns null and the loop ends.
        while (request != null && !request[0].contains("p=7&")) {
            request = received.poll(10, TimeUnit.SECONDS);
        }
        assertNotNull("nothing reached the broker", request);
        assertTrue(request[0], request[0].startsWith("/broker-service/metrictag?p=7&v=2&unionId=union-1"));
        JSONObject payload = new JSONObject(request[1]);
        // The device's common tags come with each payload, and "1" is the platform value expected
        // here.
        assertEquals("1", payload.getJSONObject("commonTags").getString("platform"));
        JSONObject data = payload.getJSONArray("data").getJSONObject(0);
        // Two values were added under "load", so its array holds 2 entries.
        assertEquals(2, data.getJSONObject("kvs").getJSONArray("load").length());
        assertEquals("home", data.getJSONObject("tags").getString("page"));
    }

    @Test
    public void aValueThatIsNotANumberLeavesTheRestOfTheMetricToBeSent() throws Exception {
        final BlockingQueue<String> received = new ArrayBlockingQueue<String>(64);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only the v2 metric path is served. Requests to other paths get the server's 404 and are
        // never queued.
        server.createContext("/broker-service/api/metric/v2", exchange -> {
            InputStream in = new GZIPInputStream(exchange.getRequestBody());
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                body.write(buf, 0, n);
            }
            received.add(body.toString("UTF-8"));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.setProperty("dppos.cat.host", "http://127.0.0.1:" + server.getAddress().getPort());
        // Switches to the new reporter, which is the one this test expects to post to the v2 path.
        MonitorConfig.setUseNewMetricReporter(true);

        Application app = RuntimeEnvironment.getApplication();
        // The NaN value must be dropped while 2.5 still gets through.
        new MetricBuilderImpl(9, app).addValues("fmp", Arrays.asList(Float.NaN, 2.5f)).flush();
        CatMetricReporter2.getInstance(app).flush();

        String body = received.poll(10, TimeUnit.SECONDS);
        while (body != null && !body.contains("fmp")) {
            body = received.poll(10, TimeUnit.SECONDS);
        }
        assertNotNull("nothing reached the broker", body);
        // Each value travels as a name, a tab, the value and a newline, so "fmp\t2.5\n" shows that
        // 2.5 survived next to the NaN.
        assertTrue(body, body.contains("fmp\t2.5\n"));
    }
}
