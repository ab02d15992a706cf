/*
 * Drives the share panel through the share adapter that the app's start-up registers, under
 * Robolectric. openPanel builds a host activity, hands the adapter a share info, checks that the
 * intent it started resolves to ShareActivity, and builds that activity from the intent. One test
 * routes the SDK manager host to a local MerchantApiServer through a process-wide ProxySelector,
 * which tearDown restores before stopping the server. The other test lays out the channel grid and
 * closes the panel with its cancel button.
 */
package com.sankuai.android.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.SdkManagerAnswers;
import com.meituan.android.aurora.AppStart;
import com.meituan.doraemon.api.share.MCShareInfo;
import com.meituan.doraemon.sdk.MCEnviroment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The share panel as the mini-app share adapter (set by the app's Doraemon start-up) opens it:
 * the channel grid leaves out what the share filters refuse (no WeChat, QQ or Weibo here, no
 * custom extra), and the cancel button closes the panel after its exit animation. The panel asks
 * the SDK manager (the share SDK's kill switch) each time it shows, and closes when told its
 * version is stopped.
 */
@RunWith(RobolectricTestRunner.class)
public class SharePanelTest {
    /**
     * Set only by the stopped-SDK test; tearDown takes a non-null server as the sign that the
     * default proxy selector was replaced and must be put back.
     */
    private MerchantApiServer server;
    /**
     * ProxySelector.setDefault is process-wide, so the selector in force before the test is kept
     * here; leaving the test's selector in place would route later tests' requests.
     */
    private ProxySelector savedProxySelector;

    @After
    public void tearDown() {
        if (server != null) {
            ProxySelector.setDefault(savedProxySelector);
            server.stop();
        }
    }

    private ActivityController<ShareActivity> openPanel() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MCShareInfo info = new MCShareInfo();
        info.setChannels(0);
        info.setTitle("门店活动");
        info.setDesc("满100减20");
        info.setUrl("https://shop.example/act/1");
        // Without the adapter the next line would throw a NullPointerException; this assertion
        // names the missing start-up step instead.
        assertNotNull("the start-up sets the share adapter", MCEnviroment.getShareAdapter());
        MCEnviroment.getShareAdapter().toShare(host, info);
        // Robolectric records the activity that toShare starts rather than launching it, so the
        // intent is read back here and the panel is built from it by hand.
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals("imeituan://www.meituan.com/shareActivity", opened.getDataString());
        // Resolving through the package manager checks that the manifest maps this deep link to
        // ShareActivity, not only that some intent was sent.
        assertEquals(ShareActivity.class.getName(), opened.resolveActivity(host.getPackageManager()).getClassName());
        return Robolectric.buildActivity(ShareActivity.class, opened).setup();
    }

    @Test
    public void stoppedSdkVersionClosesThePanel() throws Exception {
        server = new MerchantApiServer().start();
        // The server answers SDK manager requests from this map; an entry keyed by the share SDK's
        // name and version, with a message, marks that version as stopped.
        Map<String, String> stopped = server.answers(SdkManagerAnswers.class);
        stopped.put("share-sdk@5.2.15.3", "该版本已停用");
        savedProxySelector = ProxySelector.getDefault();
        // HTTP proxy at the local server's port, so plain HTTP to the SDK manager host lands on
        // the server.
        final Proxy standIn = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.port()));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Only the SDK manager host goes through the local server; every other host
                // connects directly, so the rest of the app's traffic is not rerouted.
                return Collections.singletonList("sdkmanager.example".equals(uri.getHost()) ? standIn : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });

        final ActivityController<ShareActivity> panel = openPanel();
        // Waits until the panel's check has reached the server; without it the next wait could
        // start before any answer exists.
        AppStart.idleUntil(() -> server.hits("http://sdkmanager.example/sdkmanager/api/sdkinfo") > 0);
        AppStart.idleUntil(() -> {
            // Each round moves the main looper clock 300 ms forward so posted work, such as the
            // close after the answer, gets to run before finishing is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return panel.get().isFinishing();
        });
    }

    @Test
    public void panelOffersTheChannelsThisDeviceCanShareTo() {
        ActivityController<ShareActivity> panel = openPanel();
        // Runs the posted work that shows the dialog fragment, so the lookup by tag finds it.
        shadowOf(Looper.getMainLooper()).idle();

        ShareDialog dialog = (ShareDialog) panel.get().getSupportFragmentManager().findFragmentByTag("share_dialog");
        RecyclerView grid = dialog.getView().findViewById(R.id.share_recycle);
        // The grid creates its child views only after measure and layout; a 1080 by 1920 frame
        // leaves room for both entries, so getChildAt(0) and getChildAt(1) exist.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        // Two entries are left once the share filters have dropped the rest.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("短信", ((TextView) grid.getChildAt(0).findViewById(R.id.share_name)).getText().toString());
        assertEquals("复制链接", ((TextView) grid.getChildAt(1).findViewById(R.id.share_name)).getText().toString());

        dialog.getView().findViewById(R.id.share_cancel).performClick();
        // Moves main looper time 400 ms forward so the close that follows the exit animation runs;
        // checking right after the click would still see the activity open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(panel.get().isFinishing());
    }
}
