/*
 * Tests WifiInfoUploadUtils.checkAndUploadWifiInfo with a signed-in shop. setUp signs in shop 1001
 * under shop account 5001, opens a DebugMockCrashActivity to serve as the screen argument, and
 * gives the shadow WifiManager a known connection. Each test sets the active network type with
 * activeNetwork before the call. The server's ShopWifiAnswers map records what arrives, keyed by
 * shop id.
 */
package com.dianping.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.dianping.archive.DPObject;
import com.dianping.base.app.DPApplication;
import com.dianping.debug.activity.DebugMockCrashActivity;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.ShopWifiAnswers;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Map;

/**
 * A signed-in shop's screen on Wi-Fi uploads the Wi-Fi it is on (for in-shop verification) to the
 * server, which keeps it for the shop; off Wi-Fi nothing is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiInfoUploadTest {

    private MerchantApiServer server;
    /**
     * The server fills this map as uploads arrive, keyed by shop id, with each upload's fields by
     * name.
     */
    private Map<Integer, Map<String, String>> kept;
    private DebugMockCrashActivity screen;

    @Before
    public void setUp() throws Exception {
        DPApplication app = (DPApplication) RuntimeEnvironment.getApplication();
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
        kept = server.answers(ShopWifiAnswers.class);
        // The shop id becomes the map key checked later, and the shop account id comes back as the
        // "5001" field.
        app.accountService().update(new DPObject("MerchantAccount").edit()
                .putInt("ShopId", 1001).putInt("ShopAccountId", 5001).putString("Edper", "token-wifi").generate());
        screen = Robolectric.buildActivity(DebugMockCrashActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://mockcrash"))).setup().get();

        // These SSID, BSSID and RSSI values are the ones the first test expects back as ssid, mac
        // and weight.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("示例餐厅-WiFi");
        shadowOf(info).setBSSID("a4:5e:60:12:34:56");
        shadowOf(info).setRssi(-48);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    @After
    public void tearDown() {
        DPApplication.instance().accountService().logout();
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    @Test
    public void theShopsWifiIsUploadedWhileOnWifi() throws Exception {
        activeNetwork(ConnectivityManager.TYPE_WIFI);
        // The extra "verify" argument comes back as the extrainfo field.
        WifiInfoUploadUtils.checkAndUploadWifiInfo(screen, "verify");

        long end = System.currentTimeMillis() + 20000;
        // The upload is asynchronous, so this polls for up to 20 seconds, draining the main
        // looper, until shop 1001 has an entry.
        while (!kept.containsKey(1001) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Map<String, String> wifi = kept.get(1001);
        assertEquals("示例餐厅-WiFi", wifi.get("ssid"));
        assertEquals("a4:5e:60:12:34:56", wifi.get("mac"));
        // The RSSI of -48 arrives as the string "weight" value.
        assertEquals("-48", wifi.get("weight"));
        assertEquals("5001", wifi.get("shopaccountid"));
        assertEquals("verify", wifi.get("extrainfo"));
    }

    @Test
    public void nothingIsSentOffWifi() throws Exception {
        activeNetwork(ConnectivityManager.TYPE_MOBILE);
        WifiInfoUploadUtils.checkAndUploadWifiInfo(screen);
        // With no result to poll for, a fixed 300 ms wait and a looper drain give any upload that
        // did start a chance to reach the server before the counts are checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, server.hits("/merchant/poiwifi/addpoiwifi.mp"));
        // Both the request count and the server's map must show that nothing was sent.
        assertTrue(kept.isEmpty());
    }

    private void activeNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are detailed state, network type, subtype 0, available true and state
        // CONNECTED, so only the type differs between the two tests.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }
}
