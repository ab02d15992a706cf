/*
 * Opens a report page in the web screen and checks two bridge calls. print is sent as a broadcast
 * whose action is the page's action field and whose content extra is the page's content, and the
 * manifest resolves it to the daily report receiver. getPrintDevice answers an empty deviceName
 * until a paired printer has been selected. tearDown clears the selected printer and logs out, so
 * neither carries into other tests.
 */
package com.dianping.base.web.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.dianping.app.DPApplication;
import com.dianping.app.DeviceInfo;
import com.dianping.base.web.ui.NovaTitansActivity;
import com.dianping.dppos.R;
import com.dianping.merchant.hui.HuiConstants;
import com.dianping.merchant.hui.HuiDailyReportPrintJSMessageReceiver;
import com.dianping.printer.PairedPrinter;
import com.dianping.printer.utils.BluetoothUtils;
import com.dianping.titans.js.PageCalls;
import com.meituan.android.aurora.AppStart;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * A merchant H5 page in the app's web screen (dpmer://web) printing: its print call is broadcast
 * with the content to the app's receivers, and it asks which printer is connected.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintBridgeTest {
    private static final String PAGE = "https://e.merchant.example/merchant/hui/report.html";

    private WebView webView;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://web?url=" + Uri.encode(PAGE)));
        NovaTitansActivity activity = Robolectric.buildActivity(NovaTitansActivity.class, intent).setup().get();
        webView = activity.mNovaTitansFragment.getView().findViewById(R.id.layout_webview);
    }

    @After
    public void tearDown() {
        // The selected printer is set through a static call, so clearing it keeps the no-printer
        // case true whichever order the tests run in.
        BluetoothUtils.setSelectedDevice(null);
        DPApplication.instance().accountService().logout();
    }

    @Test
    public void pagesPrintCallReachesTheDailyReportReceiver() throws Exception {
        String report = "{\"shopName\":\"示例店\",\"dailySaleAmount\":1100}";
        PageCalls.request(webView, "print",
                new JSONObject().put("action", HuiConstants.PRINT_BIZ_ID).put("content", report).toString(), "1");

        Intent broadcast = null;
        // All broadcasts sent so far are scanned, and the last one with the print action is kept.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (HuiConstants.PRINT_BIZ_ID.equals(sent.getAction())) {
                broadcast = sent;
            }
        }
        assertNotNull(broadcast);
        assertEquals(report, broadcast.getStringExtra("content"));
        List<ResolveInfo> receivers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryBroadcastReceivers(broadcast, 0);
        assertEquals(HuiDailyReportPrintJSMessageReceiver.class.getName(), receivers.get(0).activityInfo.name);
        // Only the presence of status is checked, not its value.
        assertTrue(PageCalls.answer(webView, "window.DPApp.callback", "1").has("status"));
    }

    @Test
    public void printerNameIsGivenOnlyOnceAPrinterIsBonded() throws Exception {
        PageCalls.request(webView, "getPrintDevice", "{}", "2");
        // With no printer selected, deviceName is present as the empty string.
        assertEquals("", PageCalls.answer(webView, "window.DPApp.callback", "2").getString("deviceName"));

        // Selecting a paired printer is what makes the next reply carry a name.
        BluetoothUtils.setSelectedDevice(PairedPrinter.pair("00:11:22:33:44:77"));
        PageCalls.request(webView, "getPrintDevice", "{}", "3");
        String name = PageCalls.answer(webView, "window.DPApp.callback", "3").getString("deviceName");
        assertNotEquals("", name);
        // The reported name is compared with DeviceInfo.getChannel(), so the reply carries that
        // value here.
        assertEquals(DeviceInfo.getChannel(), name);
    }
}
