/*
 * Tests remote diagnosis against a server the test starts. Starting HolmesIntentService with QR
 * extras makes it fetch this device's task from that server. Once a command watches a URL, a
 * request to that URL sent through OK3HolmesInterceptor is reported with its name, type, status
 * and body, while other requests are not. A further test checks that CloneUtil keeps a sorted
 * set's or map's comparator order, and another checks that a task for another device leaves
 * nothing watched. tearDown parses an empty command set, so no watch carries into the next test.
 */
package com.meituan.android.common.holmes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.dianping.standin.merchantapi.HolmesAnswers;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.common.holmes.cloner.CloneUtil;
import com.meituan.android.common.holmes.okhttp3.OK3HolmesInterceptor;
import com.meituan.android.common.holmes.service.HolmesIntentService;
import com.meituan.uuid.GetUUID;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.TreeMap;
import java.util.TreeSet;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Remote diagnosis: a scanned QR code's data starts HolmesIntentService, which asks
 * the Holmes server (the stand-in) for this device's task; a request the task watches, sent
 * through the Holmes interceptor, is reported to the task's report address with its status and
 * body.
 */
@RunWith(RobolectricTestRunner.class)
public class HolmesTest {

    private MerchantApiServer server;
    private HolmesAnswers holmes;

    @Before
    public void setUp() throws Exception {
        server = new MerchantApiServer().start();
        holmes = server.answers(HolmesAnswers.class);
    }

    @After
    public void tearDown() throws Exception {
        // the task ends: nothing stays watched or reported to this server
        CommandManager.parse("{}");
        server.stop();
    }

    private void scanQr() throws Exception {
        // FROM_QR marks the start as a scan, and the data's url is the base the service builds the
        // task path on.
        Intent qr = new Intent(RuntimeEnvironment.getApplication(), HolmesIntentService.class)
                .putExtra(HolmesIntentService.EXTRA_FROM, HolmesIntentService.FROM_QR)
                .putExtra("data", new JSONObject().put("url", server.baseUrl() + "/holmes/task").toString());
        // Start id 1 with no flags runs the service's command handling for this one intent.
        Robolectric.buildService(HolmesIntentService.class, qr).create().startCommand(0, 1);
    }

    @Test
    public void aWatchedRequestIsReportedWithItsAnswer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final String watched = server.baseUrl() + "/api/currentms";
        // The server holds a task under this device's uuid that names the watch "clock" and
        // targets this URL.
        holmes.watch(GetUUID.getInstance().getUUID(app), "clock", watched);

        scanQr();
        // Ids for the URL show that the task was fetched and parsed into a command.
        AppStart.idleUntil(() -> CommandManager.getIdsByUrl(watched) != null);

        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new OK3HolmesInterceptor()).build();
        String body;
        try (Response response = client.newCall(new Request.Builder().url(watched).build()).execute()) {
            // The body is read inside the try so it is kept before the response closes; it is
            // compared with the reported body below.
            body = response.body().string();
        }
        // a request no command watches goes by unreported
        client.newCall(new Request.Builder().url(server.baseUrl() + "/holmes/task/x/other").build()).execute().close();

        AppStart.idleUntil(() -> !holmes.reports().isEmpty());
        // The report holds a data array, and its first entry describes the watched request.
        JSONObject data = new JSONObject(holmes.reports().get(0)).getJSONArray("data").getJSONObject(0);
        assertEquals("clock", data.getString("name"));
        assertEquals("network", data.getString("type"));
        assertEquals(200, data.getInt("code"));
        assertEquals(body, data.getString("response"));
        // The wait gives any late report time to arrive before the count is checked.
        Thread.sleep(200);
        assertEquals(1, holmes.reports().size());
    }

    @Test
    public void aClonedSortedSetOrMapKeepsItsOrder() {
        // With a reverse comparator the order is c, b, a; a clone that fell back to natural order
        // would print a, b, c.
        TreeSet<String> set = new TreeSet<>(Collections.reverseOrder());
        set.addAll(Arrays.asList("a", "c", "b"));
        TreeMap<String, Integer> map = new TreeMap<>(Collections.reverseOrder());
        map.put("a", 1);
        map.put("c", 3);
        map.put("b", 2);

        assertEquals("[c, b, a]", String.valueOf(CloneUtil.clone(set)));
        assertEquals("{c=3, b=2, a=1}", String.valueOf(CloneUtil.clone(map)));
    }

    @Test
    public void aDeviceWithNoTaskWatchesNothing() throws Exception {
        // The task is stored under another device's id, so this device's uuid finds no task.
        holmes.watch("another-device", "clock", server.baseUrl() + "/api/currentms");

        scanQr();
        // the task is asked for under this build's hash and the device's uuid
        String taskPath = Uri.parse(server.baseUrl() + "/holmes/task").buildUpon().appendPath(Holmes.getRobustApkHash())
                .appendPath(GetUUID.getInstance().getUUID(RuntimeEnvironment.getApplication())).build().getPath();
        // One hit on that path shows the service asked for this device's task.
        AppStart.idleUntil(() -> server.hits(taskPath) > 0);
        // The short wait lets the answer be handled before the test checks that nothing is
        // watched.
        Thread.sleep(200);
        assertNull(CommandManager.getIdsByUrl(server.baseUrl() + "/api/currentms"));
    }
}
