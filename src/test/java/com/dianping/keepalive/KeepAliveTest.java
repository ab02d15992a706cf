package com.dianping.keepalive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dianping.activity.SettingsActivity;
import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.base.widget.BasicSingleItem;
import com.dianping.dppos.R;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.MerchantApiState;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The keep-alive guide (dpmer://keepalive, from Settings' "optimize" link): the phone's settings
 * from the server, each marked for this phone, a tap opening the system page.
 */
@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest {

    /**
     * Started fresh for each test; one test stops it early, so tearDown calls stop() on an already
     * stopped server.
     */
    private MerchantApiServer server;
    /**
     * Set only once openFromSettings runs; if it stays null, tearDown has no screen to close.
     */
    private ActivityController<SettingGuidesActivity> controller;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
        // Signs an account in before the screens open; tearDown's logout undoes it.
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
        DPApplication.instance().accountService().logout();
        // the app keeps the last guide list: the next test's screen would show it before its own answer
        SettingManager.getInstance(DPApplication.instance()).syncSettingGuideList(null);
    }

    /** Settings' link to the guide, resolved and opened as the app opens it. */
    private SettingGuidesActivity openFromSettings() {
        // Built with setup() so its layout, including the optimize link, exists before the click.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://setting"))).setup().get();
        settings.findViewById(R.id.optimize).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(Uri.parse("dpmer://keepalive"), next.getData());
        // Resolving through the package manager checks that the manifest maps this link to
        // SettingGuidesActivity, rather than assuming the class.
        ResolveInfo screen = settings.getPackageManager().resolveActivity(next, 0);
        assertEquals(SettingGuidesActivity.class.getName(), screen.activityInfo.name);
        // The intent Settings started is passed on unchanged, so the guide screen sees the same
        // data it would get in the app.
        controller = Robolectric.buildActivity(SettingGuidesActivity.class, next).setup();
        return controller.get();
    }

    @Test
    public void guidesForThisPhoneShowAndATapOpensTheSystemPage() throws Exception {
        SettingGuidesActivity guides = openFromSettings();
        final ListView list = guides.findViewById(R.id.tv_setting_guides);
        // The adapter fills only after the server answers; idleUntil keeps running queued work
        // until a row exists.
        AppStart.idleUntil(() -> list.getAdapter().getCount() > 0);

        // SDK 35, no brand page: power save, volume, notifications and the battery whitelist
        ListAdapter adapter = list.getAdapter();
        // Four rows, with the battery whitelist last at index 3.
        assertEquals(4, adapter.getCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        BasicSingleItem whitelist = (BasicSingleItem) adapter.getView(3, null, list);
        assertEquals("电池优化白名单", whitelist.getTitle().toString());
        assertEquals("去检查", whitelist.getSubTitle().toString());

        // A null view and id 0 are enough for performItemClick to run the list's item listener for
        // position 3.
        list.performItemClick(null, 3, 0);
        Intent page = shadowOf(guides).getNextStartedActivity();
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, page.getAction());
    }

    @Test
    public void aGuideWithOnlyANativePageShowsAndATapOpensIt() throws Exception {
        // Replaces this path's answer for this test only, since each test starts a new server.
        server.route("/gateway/merchantcommunication/KeepAliveService/brandInfoToManual", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                // Only nativeUrl is set, and the started intent's action equals that string, so a
                // nativeUrl is used as an intent action.
                DPObject guide = new DPObject("SettingGuide").edit().putString("settingCode", "107")
                        .putString("name", "媒体音量").putString("nativeUrl", "android.settings.SOUND_SETTINGS").generate();
                return new DPObject("KeepAliveManual").edit().putArray("data", new DPObject[]{guide}).generate();
            }
        });
        SettingGuidesActivity guides = openFromSettings();
        final ListView list = guides.findViewById(R.id.tv_setting_guides);
        AppStart.idleUntil(() -> list.getAdapter().getCount() > 0);

        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertEquals(Settings.ACTION_SOUND_SETTINGS, shadowOf(guides).getNextStartedActivity().getAction());
    }

    @Test
    public void aGuideWithABadlyEncodedPageIsSkippedAndTheOthersShow() throws Exception {
        server.route("/gateway/merchantcommunication/KeepAliveService/brandInfoToManual", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                // The h5url ends in the invalid percent escape %zz, so it cannot be decoded.
                DPObject bad = new DPObject("SettingGuide").edit().putString("settingCode", "113")
                        .putString("name", "通知").putString("h5url", "https://help.example/%zz").generate();
                DPObject good = new DPObject("SettingGuide").edit().putString("settingCode", "107")
                        .putString("name", "媒体音量").putString("nativeUrl", "android.settings.SOUND_SETTINGS").generate();
                return new DPObject("KeepAliveManual").edit().putArray("data", new DPObject[]{bad, good}).generate();
            }
        });
        SettingGuidesActivity guides = openFromSettings();
        final ListView list = guides.findViewById(R.id.tv_setting_guides);
        AppStart.idleUntil(() -> list.getAdapter().getCount() > 0);

        // Of the two guides, only the one with a valid page is listed: one row, titled 媒体音量.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("媒体音量", ((BasicSingleItem) list.getAdapter().getView(0, null, list)).getTitle().toString());
    }

    @Test
    public void aFailedRequestShowsThePlaceholder() throws Exception {
        // Stopping the server before the screen opens makes its request fail.
        server.stop();
        SettingGuidesActivity guides = openFromSettings();
        final View nothing = guides.findViewById(R.id.keepalive_nothing);
        AppStart.idleUntil(() -> nothing.getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, nothing.getVisibility());
        // On failure the list is GONE while the placeholder shows.
        assertEquals(View.GONE, guides.findViewById(R.id.tv_setting_guides).getVisibility());
    }
}
