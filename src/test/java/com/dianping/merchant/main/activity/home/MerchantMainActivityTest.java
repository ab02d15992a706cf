/*
 * Runs the older home screen against a local MerchantApiServer that answers its requests. Setup
 * seeds the server with the demo shop's home answers (one opened module and a turnover), starts it
 * as the app's mock server and signs the demo account in with a real session from it. The tests
 * then drive the dashboard, the coupon pad, the My tab and the avatar upload, and wait with
 * AppStart.idleUntil for the asynchronous answers. A custom shadow turns ordered broadcasts into
 * plain ones so the data source's answers can reach the dashboard in one pass. Teardown destroys
 * the activity before it signs out and switches the mocking off.
 */
package com.dianping.merchant.main.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.dppos.R;
import com.dianping.merchant.main.entity.MerchantMainDataSource;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.LegacyHomeAnswers;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.MerchantApiState;
import com.dianping.utils.DPObjectCacheUtils;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.Map;

/**
 * The older home: its dashboard page shows the signed-in shop's name, the day's takings and the
 * modules the server keeps for the account, opened ones in the grid and the rest below it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MerchantMainActivityTest.ShadowPlainBroadcasts.class)
public class MerchantMainActivityTest {

    /**
     * Robolectric gives every ordered broadcast in flight to one receiver the same pending result, so
     * two of the data source's broadcasts (one per answer) reaching the dashboard in one pass would
     * finish it twice; they go out here as plain broadcasts, which none of their receivers tells apart.
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class ShadowPlainBroadcasts extends ShadowContextImpl {
        @Implementation
        @Override
        protected void sendOrderedBroadcast(Intent intent, String receiverPermission) {
            // Hands the same intent and permission to the plain sendBroadcast. Receivers then get
            // no pending result they could finish or abort.
            sendBroadcast(intent, receiverPermission);
        }
    }

    /**
     * Created fresh in each setUp and stopped in tearDown.
     */
    private MerchantApiServer server;
    /**
     * Null until a test builds the activity, so tearDown skips the lifecycle calls when no
     * activity was started.
     */
    private ActivityController<MerchantMainActivity> controller;

    /**
     * Answers must be in place before start(), because the activity's first requests can come as
     * soon as it is built.
     */
    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer();
        MerchantApiState.Account demo = server.state().findAccount("demo");
        LegacyHomeAnswers.Home home = new LegacyHomeAnswers.Home();
        home.openModules.add(97);
        home.turnover = 1234.5;
        // Home answers are keyed by shopAccountId, so this entry is only served to a session of
        // the demo account.
        server.<Map<Integer, LegacyHomeAnswers.Home>>answers(LegacyHomeAnswers.class).put(demo.shopAccountId, home);
        server.start().useAsAppMockServer();
        // The Edper is a session the server opened for demo, so the requests from the home screen
        // are recognised as that account. The ShopId and ShopAccountId values match it.
        DPApplication.instance().accountService().update(new DPObject("MerchantAccount").edit()
                .putInt("ShopId", demo.shopId).putInt("ShopAccountId", demo.shopAccountId)
                .putString("Edper", server.state().openSession(demo)).generate());
    }

    /**
     * Stops the activity first so that none of its callbacks run against a signed-out account or a
     * stopped server. Then it turns the network's mock routing and debug mode off again.
     */
    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        DPApplication.instance().accountService().logout();
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    @Test
    public void dashboardShowsTheShopItsTakingsAndItsModules() throws Exception {
        controller = Robolectric.buildActivity(MerchantMainActivity.class).setup();
        MerchantMainActivity home = controller.get();
        final TextView title = (TextView) home.findViewById(R.id.titleText);
        final TextView takings = (TextView) home.findViewById(R.id.dashboardText);
        final GridView open = (GridView) home.findViewById(R.id.openBizGrid);
        final GridView unopen = (GridView) home.findViewById(R.id.unopenBizGrid);

        // Title, grid and takings fill in from separate answers, so the wait holds until all three
        // are there. Checking only one of them would race the rest.
        AppStart.idleUntil(() -> "示例餐厅".contentEquals(title.getText()) && open.getAdapter().getCount() == 2
                && takings.getText().length() > 0);

        // The seeded turnover 1234.5 is shown with two decimals, giving "1234.50".
        assertEquals("1234.50", takings.getText().toString());
        // Builds the first cell outside any layout pass and reads its title, the module shown
        // first in the opened grid.
        assertEquals("团购/闪惠", ((TextView) open.getAdapter().getView(0, null, open).findViewById(R.id.bizTitle)).getText().toString());
        // One module the account has not opened is listed below the grid, and its section is
        // visible.
        assertEquals(1, unopen.getAdapter().getCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.unopenBizLayout).getVisibility());
    }

    @Test
    public void aRefusedModuleRequestWithNothingCachedFallsBackToTheBuiltInModules() throws Exception {
        // Storing null under the module cache key leaves no cached module list to fall back on.
        // That forces the built-in list.
        DPObjectCacheUtils.getInstance(DPApplication.instance()).put((DPObject) null, MerchantMainDataSource.CACHE_MODULE);
        // The server has no session for this token, so the module request is refused. The ids are
        // set to 1 and do not match the demo account.
        DPApplication.instance().accountService().update(new DPObject("MerchantAccount").edit()
                .putInt("ShopId", 1).putInt("ShopAccountId", 1).putString("Edper", "expired-session").generate());
        controller = Robolectric.buildActivity(MerchantMainActivity.class).setup();
        final MerchantMainActivity home = controller.get();
        final GridView open = (GridView) home.findViewById(R.id.openBizGrid);

        // moduleDataSource stays None until the data source has picked a source, so this wait ends
        // once the refused request has been handled.
        AppStart.idleUntil(() -> home.getDataSource().moduleDataSource != MerchantMainDataSource.ModuleDataSource.None);

        assertEquals(MerchantMainDataSource.ModuleDataSource.Code, home.getDataSource().moduleDataSource);
        // With no answer and nothing cached, the grid holds the 13 built-in modules.
        assertEquals(13, open.getAdapter().getCount());
        // Without shop data from the server, the title shows a fixed greeting in place of a shop
        // name.
        assertEquals("尊敬的商户，您好", ((TextView) home.findViewById(R.id.titleText)).getText().toString());
    }

    @Test
    public void theCouponFieldOpensThePadUnderTheShopPickerAndBackClosesBoth() throws Exception {
        controller = Robolectric.buildActivity(MerchantMainActivity.class).setup();
        MerchantMainActivity home = controller.get();
        View pad = home.getConsumeReceiptHelper().padView;
        View shopPicker = home.findViewById(R.id.selectLayout);
        View titleBar = home.findViewById(R.id.titleBar);

        // Tapping the coupon field shows the pad's container and the shop picker and hides the
        // title bar. The pad is checked through its parent because the parent's visibility is what
        // switches.
        home.findViewById(R.id.verify).performClick();
        assertEquals(View.VISIBLE, ((View) pad.getParent()).getVisibility());
        assertEquals(View.VISIBLE, shopPicker.getVisibility());
        assertEquals(View.GONE, titleBar.getVisibility());

        // Back is expected to close the pad, not to leave the screen.
        home.onBackPressed();
        // The title bar comes back after posted work, so the test waits for it before it checks
        // the other views.
        AppStart.idleUntil(() -> titleBar.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, ((View) pad.getParent()).getVisibility());
        assertEquals(View.GONE, shopPicker.getVisibility());
        // The back press was used up by the pad, so the activity is still running.
        assertFalse(home.isFinishing());
    }

    @Test
    public void theMyTabShowsTheAccountAndItsRowsOpenTheirPages() throws Exception {
        controller = Robolectric.buildActivity(MerchantMainActivity.class).setup();
        MerchantMainActivity home = controller.get();
        // Selects the fourth tab, the My tab the test is about.
        home.clickItem(3);
        final TextView account = (TextView) home.findViewById(R.id.tv_set_info);
        final android.view.ViewGroup rows = (android.view.ViewGroup) home.findViewById(R.id.user_item_layout);

        // The account label and the rows fill in later, so the wait needs both: the label ending
        // in the account name and more than one row.
        AppStart.idleUntil(() -> account.getText().toString().endsWith("demo") && rows.getChildCount() > 1);
        // The label is the subordinate-account string, a colon, two spaces and then the account
        // name.
        assertEquals(home.getString(R.string.subordinate_account) + ":  demo", account.getText().toString());

        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // Finds the settings row by its visible text, which lands on an inner text view.
        rows.findViewsWithText(found, "设置", View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        // Climbs from that text view to the ancestor tagged under user_item_layout, the row view
        // that handles the tap.
        while (row.getTag(R.id.user_item_layout) == null) {
            row = (View) row.getParent();
        }
        row.performClick();
        assertEquals(android.net.Uri.parse("dpmer://setting"), shadowOf(home).getNextStartedActivity().getData());
    }

    @Test
    public void theMyTabsAvatarTapUploadsThePickedPictureAndMakesItTheAccountsFace() throws Exception {
        controller = Robolectric.buildActivity(MerchantMainActivity.class).setup();
        MerchantMainActivity home = controller.get();
        home.clickItem(3);
        final TextView account = (TextView) home.findViewById(R.id.tv_set_info);
        AppStart.idleUntil(() -> account.getText().toString().endsWith("demo"));
        // Writes a 60×60 JPEG into the cache directory to act as the picked picture.
        java.io.File picture = new java.io.File(home.getCacheDir(), "face.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(60, 60, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }

        home.findViewById(R.id.head_icon).performClick();
        // The avatar tap starts a content picker for a result; the shadow holds it in place of a
        // real chooser.
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Delivers the picked file's URI as a successful result, which starts the upload.
        shadowOf(home).receiveResult(pick, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(picture)));

        final MerchantApiState.Account demo = server.state().findAccount("demo");
        // The success toast marks the end of the upload and the profile update, so waiting on it
        // orders the checks after both.
        AppStart.idleUntil(() -> "修改头像成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // The server stores the face under its base URL at /pic/face/1.jpg and records it on the
        // demo account.
        assertEquals(server.baseUrl() + "/pic/face/1.jpg", demo.userImageUrl);
        // The avatar view now loads the same URL the server recorded.
        assertEquals(demo.userImageUrl,
                ((com.dianping.widget.CircleNetworkImageView) home.findViewById(R.id.head_icon)).getUrl());
    }
}
