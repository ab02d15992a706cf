/*
 * Seeds the tools the server returns for the demo account and opens the tools screen through its
 * link. It then checks the fragment under tab 0's tag: a NovaTitansFragment whose url and
 * showTitleBar arguments come from the first tool. The second test stops the server so the tabs
 * request fails, then answers the error dialog with its negative button.
 */
package com.dianping.merchant.meidianbao;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;

import com.dianping.base.app.DPApplication;
import com.dianping.base.web.ui.NovaTitansFragment;
import com.dianping.standin.merchantapi.BeautyAnswers;
import com.dianping.standin.merchantapi.SignedInMerchant;
import com.meituan.android.aurora.AppStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The beauty-shop tools (美店宝): every tab comes from the server; the first tool's web page shows
 * once the tabs are in. A failed tab request offers a retry or going back.
 */
@RunWith(RobolectricTestRunner.class)
public class MeidianbaoTabTest {

    @Rule
    public final SignedInMerchant merchant = new SignedInMerchant();

    /** The tools screen as the link its server hands out opens it: its web tabs need the opening link. */
    private static MeidianbaoTabActivity open() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://meidianbao"))
                .setClass(DPApplication.instance(), MeidianbaoTabActivity.class);
        return Robolectric.buildActivity(MeidianbaoTabActivity.class, link).setup().get();
    }

    @Test
    public void theServersToolsBecomeTheTabs() throws Exception {
        Map<Integer, List<BeautyAnswers.Tool>> tools = merchant.server.answers(BeautyAnswers.class);
        List<BeautyAnswers.Tool> own = new ArrayList<>();
        BeautyAnswers.Tool album = new BeautyAnswers.Tool("album", "相册", "bar_icon_beauty_mdb_album");
        // showHead set to false on the first tool is what makes the fragment's showTitleBar
        // argument false.
        album.showHead = false;
        own.add(album);
        own.add(new BeautyAnswers.Tool("me", "我的", "bar_icon_beauty_mdb_me"));
        // Tools are keyed by shop account id, so only the demo account's list is set.
        tools.put(merchant.demo.shopAccountId, own);

        MeidianbaoTabActivity screen = open();
        // The fragment for tab 0 appears only after the tabs have arrived, so the test waits on
        // its tag.
        AppStart.idleUntil(() -> screen.getSupportFragmentManager().findFragmentByTag(screen.getFragmentTag(0)) != null);
        Fragment first = screen.getSupportFragmentManager().findFragmentByTag(screen.getFragmentTag(0));
        assertTrue(first instanceof NovaTitansFragment);
        // The url is the album tool's page with the demo shop id added as shopid.
        assertEquals("https://beauty.merchant.example/album?shopid=" + merchant.demo.shopId,
                first.getArguments().getString("url"));
        // Passing true as the default makes the assertion fail when the argument is missing,
        // instead of passing by default.
        assertFalse(first.getArguments().getBoolean("showTitleBar", true));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aFailedTabRequestOffersToGoBack() throws Exception {
        // With the server stopped, the tab request fails.
        merchant.server.stop();
        MeidianbaoTabActivity screen = open();
        // ProgressDialog is a subclass of AlertDialog and may be the latest dialog while the
        // request runs. It is excluded so the wait ends only on the shown retry dialog.
        AppStart.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button is the go-back choice. After the looper idles, the screen must be
        // finishing.
        retry.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }
}
