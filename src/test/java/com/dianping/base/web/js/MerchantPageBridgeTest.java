package com.dianping.base.web.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.app.DPApplication;
import com.dianping.base.web.ui.MenuTitleBar;
import com.dianping.base.web.ui.NovaTitansActivity;
import com.dianping.debug.activity.QRScanActivity;
import com.dianping.dppos.R;
import com.dianping.titans.js.PageCalls;
import com.meituan.android.aurora.AppStart;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * A merchant H5 page in the app's web screen (dpmer://web) calling the merchant bridge methods the
 * app registers at its start: it scans a code through the scan screen, picks a contact, and asks
 * the user to choose from an action sheet.
 */
@RunWith(RobolectricTestRunner.class)
public class MerchantPageBridgeTest {
    private static final String PAGE = "https://e.merchant.example/merchant/table.html";

    private NovaTitansActivity activity;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
        // The page address is encoded into the url parameter so its own colon and slashes stay
        // inside that one parameter.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://web?url=" + Uri.encode(PAGE)));
        activity = Robolectric.buildActivity(NovaTitansActivity.class, intent).setup().get();
        // The WebView is looked up by id inside the fragment's view, which exists only once the
        // activity has been fully set up.
        webView = activity.mNovaTitansFragment.getView().findViewById(R.id.layout_webview);
    }

    @After
    public void tearDown() {
        DPApplication.instance().accountService().logout();
    }

    private JSONObject answer(String callbackId) throws Exception {
        // Each reply is a call to window.DPApp.callback keyed by the same id the request used.
        return PageCalls.answer(webView, "window.DPApp.callback", callbackId);
    }

    @Test
    public void pageScansACodeThroughTheScanScreen() throws Exception {
        PageCalls.request(webView, "dpmerchant.scanQRCode", "{}", "1");
        // The scan screen is started for a result, so the page gets no answer until receiveResult
        // below.
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Uri.parse("dpmer://qrscan"), scan.intent.getData());
        assertEquals("js", scan.intent.getStringExtra("from"));
        assertEquals(QRScanActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(scan.intent, 0).activityInfo.name);

        // The scan result carries the code in the "qrcode" extra, and the page receives it as
        // value.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("qrcode", "TABLE-04"));
        assertEquals("TABLE-04", answer("1").getString("value"));
    }

    @Test
    public void pageOpensTheContactPickerOnceContactsMayBeRead() throws Exception {
        // The permission is granted up front, so the handler goes straight to the picker without
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        PageCalls.request(webView, "pickContact", "{}", "2");
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, picker.getData());

        // the picker gave back no contact: the page hears why
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, null);
        // A RESULT_OK with null data is the case that produces the ERR_DATA_NULL failure.
        JSONObject answer = answer("2");
        assertEquals("fail", answer.getString("status"));
        assertEquals("ERR_DATA_NULL", answer.getString("errMsg"));
    }

    @Test
    public void pageAsksTheUserToChooseFromAnActionSheet() throws Exception {
        // Selections keep their order, so the second one, 发短信, is reported as selectedIndex 1.
        PageCalls.request(webView, "actionSheet",
                "{\"title\":\"联系顾客\",\"selections\":[\"打电话\",\"发短信\"],\"cancelButton\":\"取消\"}", "3");
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertNotNull(sheet);
        // Tapping the entry found by its text both answers the page and closes the sheet.
        find(sheet.getWindow().getDecorView(), "发短信").performClick();
        assertEquals(1, answer("3").getInt("selectedIndex"));
        assertFalse(sheet.isShowing());
    }

    @Test
    public void pageReadsTheNetworkItIsOn() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the active network info is set: a connected TYPE_WIFI network is reported to the
        // page as "wifi".
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        PageCalls.request(webView, "networkStatus", "{}", "4");
        assertEquals("wifi", answer("4").getString("networkType"));
    }

    @Test
    public void pagePicksAnAreaFromAMultilevelList() throws Exception {
        // Two top-level areas, each with districts; the values in the request preselect 上海 and
        // then 浦东.
        String options = "[{\"value\":\"bj\",\"text\":\"北京\",\"children\":[{\"value\":\"cy\",\"text\":\"朝阳\"}]},"
                + "{\"value\":\"sh\",\"text\":\"上海\",\"children\":[{\"value\":\"jd\",\"text\":\"静安\"},"
                + "{\"value\":\"pd\",\"text\":\"浦东\"}]}]";
        PageCalls.request(webView, "multilevel", "{\"options\":" + options + ",\"values\":[\"sh\",\"pd\"]}", "5");
        Dialog picker = ShadowDialog.getLatestDialog();
        // The confirm button, found by its label, sends the wheels' current choices.
        find(picker.getWindow().getDecorView(), "确定").performClick();
        // Each level comes back as an object with value and text, top level first: here 上海/sh,
        // then 浦东/pd.
        JSONArray picked = answer("5").getJSONArray("value");
        assertEquals(2, picked.length());
        assertEquals("上海", picked.getJSONObject(0).getString("text"));
        assertEquals("pd", picked.getJSONObject(1).getString("value"));
        assertFalse(picker.isShowing());
    }

    @Test
    public void pageSetsAMenuTitleAndHearsTheEntryPickedFromIt() throws Exception {
        PageCalls.request(webView, "menuTitle", "{\"selectedTitle\":\"全部门店\",\"list\":["
                + "{\"title\":\"全部门店\",\"index\":0},{\"title\":\"二店\",\"index\":7}]}", "6");
        // The menu title bar is found by its class anywhere in the window's view tree.
        MenuTitleBar bar = (MenuTitleBar) kind(activity.getWindow().getDecorView(), MenuTitleBar.class);
        assertNotNull(find(bar, "全部门店"));

        // Tapping the bar opens the entries in a dialog.
        bar.performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView entries = (ListView) kind(menu.getWindow().getDecorView(), ListView.class);
        // populateItems makes the list build its rows from the adapter, so performItemClick has a
        // row to click.
        shadowOf(entries).populateItems();
        shadowOf(entries).performItemClick(1);
        // The page receives the entry's own index field, 7, not its position 1 in the list.
        assertEquals(7, answer("6").getInt("index"));
        // The bar's title switches to the picked entry.
        assertNotNull(find(bar, "二店"));
        assertFalse(menu.isShowing());
    }

    /**
     * Depth-first search that returns the first view, the root included, that is an instance of
     * the type, or null if there is none.
     */
    private static View kind(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = kind(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search for a TextView, buttons included since they extend it, whose text equals
     * the string exactly; returns the first match or null.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void pageHearsNoThirdLevelOnceTheFirstLevelMovesToOneWithout() throws Exception {
        // 上海 > 浦东 > 陆家嘴 has three levels while 北京 has none, so all three values are preselected
        // before the first wheel moves.
        String options = "[{\"value\":\"bj\",\"text\":\"北京\"},{\"value\":\"sh\",\"text\":\"上海\",\"children\":"
                + "[{\"value\":\"pd\",\"text\":\"浦东\",\"children\":[{\"value\":\"lj\",\"text\":\"陆家嘴\"}]}]}]";
        PageCalls.request(webView, "multilevel", "{\"options\":" + options + ",\"values\":[\"sh\",\"pd\",\"lj\"]}", "7");
        Dialog picker = ShadowDialog.getLatestDialog();
        // the user turns the first wheel to 北京, which has no districts
        ((com.dianping.widget.wheel.WheelView) picker.findViewById(R.id.wheel1)).setCurrentItem(0);
        find(picker.getWindow().getDecorView(), "确定").performClick();
        JSONArray picked = answer("7").getJSONArray("value");
        // Only one level comes back: the earlier 浦东 and 陆家嘴 choices are dropped rather than sent
        // with 北京.
        assertEquals(1, picked.length());
        assertEquals("北京", picked.getJSONObject(0).getString("text"));
    }

    @Test
    public void pageOpensAnAddressWhoseQueryCarriesAnEncodedLink() throws Exception {
        // The next parameter holds a whole encoded address with its own ? and &, so any decoding
        // or re-encoding along the way would change the string.
        String page = "https://e.merchant.example/merchant/share.html?next=https%3A%2F%2Fe.merchant.example%2Fa%3Fb%3D1%26c%3D2";
        PageCalls.request(webView, "openScheme", new JSONObject().put("url", page).toString(), "8");
        // openScheme leads to a started activity, which is then built from the captured intent.
        Intent open = shadowOf(activity).getNextStartedActivity();
        NovaTitansActivity opened = Robolectric.buildActivity(NovaTitansActivity.class, open).setup().get();
        // The new screen's fragment must hold the exact address, with the encoded query intact.
        assertEquals(page, opened.mNovaTitansFragment.getArguments().getString("url"));
    }
}
