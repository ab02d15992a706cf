/*
 * Tests drive the account page, hosted as the only tab of a tab screen, against a local merchant
 * API server that the app's network mock routes requests to. setUp marks the server's demo account
 * as bound in the server's binding set and signs the app in with a session for it, so every test
 * starts from a signed-in page that shows the binding as bound. The first two tests confirm the
 * unbind dialog. In one, the server removes the id and the page reloads its module list and shows
 * unbound. In the other, the server's set is emptied first, and the test expects a toast and no
 * reload. The two avatar tests write a small JPEG, return it as the photo picker's result, and
 * expect the upload to set the account's image URL; one of them first passes through the camera
 * permission prompt. tearDown winds the screen down, signs out, turns the mock and debug flag off
 * and stops the server.
 */
package com.dianping.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantTabActivity;
import com.dianping.base.entity.FragmentPage;
import com.dianping.base.entity.TabItem;
import com.dianping.dppos.R;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.MerchantApiState;
import com.dianping.standin.merchantapi.MyModuleAnswers;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Set;

/**
 * The native "my" page: the account's rows, and the WeChat binding row, which offers to unbind a
 * bound account and, once confirmed, asks the server to and shows the rows again. No screen of
 * the app hosts the page now, so it is hosted here as it was: a tab of a tab screen.
 */
@RunWith(RobolectricTestRunner.class)
public class UserMyFragmentTest {

    /** A tab screen with the "my" page as its only tab. */
    public static class MyHostActivity extends MerchantTabActivity {
        @Override
        protected ArrayList<FragmentPage> getTabFragmentPages() {
            ArrayList<FragmentPage> pages = new ArrayList<>();
            // The single page is the fragment under test, given by class name, with a tab item
            // whose flags and numbers are passed as they stand.
            pages.add(new FragmentPage(UserMyFragment.class.getName(), new TabItem("我的", false, 0, 0), null));
            return pages;
        }
    }

    private MerchantApiServer server;
    private ActivityController<MyHostActivity> controller;
    /**
     * The server's own set of shop account ids it treats as bound; tests edit it directly to set
     * up a case and read it to see what the server did.
     */
    private Set<Integer> bound;
    /**
     * The server's demo account: the app signs in as it, its shopAccountId is the key in bound,
     * and its userImageUrl is what an upload changes.
     */
    private MerchantApiState.Account demo;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer();
        demo = server.state().findAccount("demo");
        // Mark demo bound before the page loads, so the first module fetch shows the row as bound
        // and the row offers unbinding.
        bound = server.answers(MyModuleAnswers.class);
        bound.add(demo.shopAccountId);
        // From here the app's requests reach this server; tearDown switches the mock interceptor
        // and the debug flag back off.
        server.start().useAsAppMockServer();
        // The account object carries the demo shop, its account id and a session the server
        // opened, so the server answers the page's calls as demo's.
        DPApplication.instance().accountService().update(new DPObject("MerchantAccount").edit()
                .putInt("ShopId", demo.shopId).putInt("ShopAccountId", demo.shopAccountId)
                .putString("Edper", server.state().openSession(demo)).generate());
    }

    @After
    public void tearDown() {
        // controller stays null when a test fails before building the screen; JUnit makes a new
        // instance per test, so it is never left from an earlier one.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Undo the rest of setUp: sign out, turn the network mock and debug off, then stop the
        // server, so the next test starts signed out.
        DPApplication.instance().accountService().logout();
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    /** The clickable row whose title is the given text, once the page lists it. */
    private View row(final MyHostActivity screen, final String title) throws Exception {
        final ArrayList<View> found = new ArrayList<>();
        // Poll until the account list holds a view with the text; FIND_VIEWS_WITH_TEXT matches a
        // case-insensitive substring, so a longer text that contains the title also counts.
        AppStart.idleUntil(() -> {
            // Cleared each round so views from an earlier pass are not kept or counted twice.
            found.clear();
            screen.findViewById(R.id.rlv_account_info).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        // The match is the text view itself; the loop climbs to the nearest ancestor with an
        // Integer tag under tag_index, and it relies on such an ancestor existing.
        View row = found.get(0);
        while (!(row.getTag(R.id.tag_index) instanceof Integer)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /**
     * Taps the binding row, checks that the latest dialog is showing and asks the expected
     * question, and presses its submit button; callers then wait for the outcome.
     */
    private void confirmUnbinding(MyHostActivity screen) throws Exception {
        row(screen, "微信绑定").performClick();
        // getLatestDialog gives the last dialog shown, so the isShowing check fails if the tap
        // opened none and an older dialog is returned.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals("解绑微信将无法在公众号收到门店信息，是否解绑？",
                ((TextView) ask.getWindow().findViewById(R.id.title_text_view)).getText().toString());
        ask.getWindow().findViewById(R.id.submit).performClick();
    }

    @Test
    public void aBoundAccountsWeixinRowUnbindsItAndTheRowsComeBackUnbound() throws Exception {
        // setup() runs the lifecycle through resume, so the tab and its page start loading.
        controller = Robolectric.buildActivity(MyHostActivity.class).setup();
        MyHostActivity screen = controller.get();
        final TextView shop = (TextView) screen.findViewById(R.id.tv_shop_name);
        // Waiting for the shop name lets the first module load finish before the hit count below
        // is read.
        AppStart.idleUntil(() -> "示例餐厅".contentEquals(shop.getText()));
        // Module list requests so far; a later rise shows the page reloaded after the unbind.
        int asked = server.hits("/mapi/mymodulenew.mp");

        confirmUnbinding(screen);

        AppStart.idleUntil(() -> server.hits("/mapi/mymodulenew.mp") > asked);
        // The server's unbind removed demo's account id from the set.
        assertFalse(bound.contains(demo.shopAccountId));
        final ArrayList<View> state = new ArrayList<>();
        // Poll until the reloaded rows show the unbound state text.
        AppStart.idleUntil(() -> {
            state.clear();
            screen.findViewById(R.id.rlv_account_info).findViewsWithText(state, "未绑定", View.FIND_VIEWS_WITH_TEXT);
            return !state.isEmpty();
        });
        // unbound, the row no longer offers the unbinding
        Dialog before = ShadowDialog.getLatestDialog();
        row(screen, "微信绑定").performClick();
        // The same latest dialog before and after the tap means the tap opened none.
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void anUnbindingTheServerRefusesShowsItsMessage() throws Exception {
        controller = Robolectric.buildActivity(MyHostActivity.class).setup();
        MyHostActivity screen = controller.get();
        // Waiting for the bound state text ensures the row will offer the unbind dialog.
        row(screen, "已绑定");
        // Emptied after the page loaded as bound, so the dialog still appears but the server has
        // no binding to remove.
        bound.clear();
        int asked = server.hits("/mapi/mymodulenew.mp");

        confirmUnbinding(screen);

        // The page shows the server's refusal message as a toast.
        AppStart.idleUntil(() -> "该账号未绑定微信".equals(ShadowToast.getTextOfLatestToast()));
        // Unchanged hit count: a refused unbind does not reload the list.
        assertEquals(asked, server.hits("/mapi/mymodulenew.mp"));
    }

    @Test
    public void theCameraGrantedAtTheAvatarTapsPromptStillGetsThePickedPhotoUploaded() throws Exception {
        // Storage is granted up front but camera is not, so the avatar tap must go through the
        // permission prompt.
        org.robolectric.Shadows.shadowOf(DPApplication.instance()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(MyHostActivity.class).setup();
        MyHostActivity screen = controller.get();
        // Waiting for this row means the account has loaded before the avatar is tapped.
        row(screen, "我的账号");
        // An 80 by 80 JPEG at quality 90 in the cache dir is the file the picker result points to
        // and the upload reads.
        java.io.File photo = new java.io.File(screen.getCacheDir(), "photo.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(80, 80, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }

        screen.findViewById(R.id.iv_user_image).performClick();
        // the prompt asks for the camera too, and the user allows it
        android.content.Intent ask = org.robolectric.Shadows.shadowOf(DPApplication.instance()).getNextStartedActivity();
        com.dianping.util.PermissionCheckHelper.PermissionActivity prompt = Robolectric.buildActivity(
                com.dianping.util.PermissionCheckHelper.PermissionActivity.class, ask).setup().get();
        // Camera is granted before the result is delivered, so a check made after the callback
        // sees it granted.
        org.robolectric.Shadows.shadowOf(DPApplication.instance()).grantPermissions(android.Manifest.permission.CAMERA);
        String[] asked = ask.getStringArrayExtra("permissions");
        // new int[n] holds zeros, and 0 is PERMISSION_GRANTED, so every asked permission is
        // reported granted; 0 is also the request code read if the extra is absent.
        prompt.onRequestPermissionsResult(ask.getIntExtra("requestCode", 0), asked, new int[asked.length]);

        // Only after the grant does the page start the photo picker for a result.
        android.content.Intent pick = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(android.net.Uri.parse("jla://selectphoto"), pick.getData());
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        // The result lists the one photo path under the key the page reads.
        org.robolectric.Shadows.shadowOf(screen).receiveResult(pick, android.app.Activity.RESULT_OK,
                new android.content.Intent().putStringArrayListExtra("selectedPhotos", picked));

        AppStart.idleUntil(() -> screen.getString(R.string.mod_image_success).equals(ShadowToast.getTextOfLatestToast()));
        // The server stored this URL, under its own base URL, as demo's face after the upload.
        assertEquals(server.baseUrl() + "/pic/face/1.jpg", demo.userImageUrl);
    }

    @Test
    public void theAvatarTapUploadsThePickedPhotoAndMakesItTheAccountsFace() throws Exception {
        // With camera already granted, the tap goes straight to the picker without a prompt.
        org.robolectric.Shadows.shadowOf(DPApplication.instance()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA);
        controller = Robolectric.buildActivity(MyHostActivity.class).setup();
        MyHostActivity screen = controller.get();
        row(screen, "我的账号");
        java.io.File photo = new java.io.File(screen.getCacheDir(), "photo.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(80, 80, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }

        screen.findViewById(R.id.iv_user_image).performClick();
        android.content.Intent pick = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(android.net.Uri.parse("jla://selectphoto"), pick.getData());
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        org.robolectric.Shadows.shadowOf(screen).receiveResult(pick, android.app.Activity.RESULT_OK,
                new android.content.Intent().putStringArrayListExtra("selectedPhotos", picked));

        AppStart.idleUntil(() -> screen.getString(R.string.mod_image_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(server.baseUrl() + "/pic/face/1.jpg", demo.userImageUrl);
    }
}
