/*
 * Runs three recovery paths against a local MerchantApiServer, opening each screen by its URL
 * after open() checks the manifest routing. Codes are read back from the server's state, and
 * alert() finds a showing alert by its message prefix so the tests can wait for it and press it.
 * The server's hit counts and the demo record's password show which endpoint did the work.
 * tearDown only turns mock routing off and stops the server, as none of these paths signs anyone
 * in.
 */
package com.dianping.merchant.main.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.dppos.R;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.MerchantApiState;
import com.dianping.widget.PullToRefreshListView;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Password recovery without a login: by account name (a code texted to the account's phone, then
 * a new password sent there), by phone (a code, the phone's accounts, then a new password sent
 * to the chosen one) and by shop (the shop's accounts, then a code texted to the chosen one), each
 * screen opened by its dpmer:// URL and answered by the merchant API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RetrievePasswordTest {

    private MerchantApiServer server;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
    }

    @After
    public void tearDown() {
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    /**
     * Unlike a bare resolve, this fails with the intent's URL when no screen matches, instead of a
     * NullPointerException on activityInfo. The screen is built with the same intent object that
     * was resolved.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no screen for " + intent.getData(), info);
        assertEquals(screen.getName(), info.activityInfo.name);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Builds a VIEW intent with the URL as its data, the form the manifest is expected to match.
     */
    private static Intent url(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /** The alert on screen whose message starts so, or null. */
    private static AlertDialog alert(String message) {
        // The latest alert may be an older, dismissed one, so both isShowing and the prefix are
        // checked. String.valueOf turns a null message into "null", so startsWith never throws.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing()
                && String.valueOf(shadowOf(dialog).getMessage()).startsWith(message) ? dialog : null;
    }

    @Test
    public void byAccountTextsACodeThenSendsANewPassword() throws Exception {
        // The live server record, read at the end to see the password was replaced.
        MerchantApiState.Account demo = server.state().findAccount("demo");
        RetrieveByAccountActivity byAccount = open(RetrieveByAccountActivity.class, url("dpmer://retrievebyaccount"));
        ((EditText) byAccount.findViewById(R.id.account)).setText("demo");
        byAccount.findViewById(R.id.submit).performClick();
        // The lookup by account name is asynchronous; the wait ends when the code screen is
        // started.
        AppStart.idleUntil(() -> shadowOf(byAccount).peekNextStartedActivityForResult() != null);

        Intent next = shadowOf(byAccount).getNextStartedActivityForResult().intent;
        // The code screen gets the account's phone, and its shop account id as the String "5001",
        // not an int.
        assertEquals(demo.phoneNo, next.getStringExtra("phone"));
        assertEquals("5001", next.getStringExtra("shopaccountid"));
        RetrieveSendcodeActivity sendcode = open(RetrieveSendcodeActivity.class, next);
        // The hint shows the code was sent before anything is typed, and the server already holds
        // that code.
        assertTrue(((TextView) sendcode.findViewById(R.id.point)).getText().toString().startsWith("验证码已经发送至"));
        ((EditText) sendcode.findViewById(R.id.code)).setText(server.state().smsCode(demo.phoneNo));
        // Submitting the right code makes the server send a new password, which the alert then
        // reports.
        sendcode.findViewById(R.id.submit).performClick();
        AppStart.idleUntil(() -> alert("账号和密码已发送至手机") != null);
        // Exactly one call to the check-and-send endpoint. The new password is not known to the
        // test, so only the old one's absence is checked.
        assertEquals(1, server.hits("/mapi/checkverifycodesendpwd.mp"));
        assertNotEquals("demo123", demo.password);
    }

    @Test
    public void byPhoneListsThePhonesAccountsAndSendsTheChosenOneANewPassword() throws Exception {
        MerchantApiState.Account demo = server.state().findAccount("demo");
        RetrieveByPhoneActivity byPhone = open(RetrieveByPhoneActivity.class, url("dpmer://retrievebyphone"));
        ((EditText) byPhone.findViewById(R.id.phone_input)).setText(demo.phoneNo);
        byPhone.findViewById(R.id.send_code).performClick();
        AppStart.idleUntil(() -> server.state().smsCode(demo.phoneNo) != null);
        ((EditText) byPhone.findViewById(R.id.code)).setText(server.state().smsCode(demo.phoneNo));
        byPhone.findViewById(R.id.submit).performClick();
        // Submitting the code starts the account list for that phone.
        AppStart.idleUntil(() -> shadowOf(byPhone).peekNextStartedActivityForResult() != null);

        Intent next = shadowOf(byPhone).getNextStartedActivityForResult().intent;
        RetrieveAccountlistActivity list = open(RetrieveAccountlistActivity.class, next);
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.list)).getRefreshableView();
        // Positions count header views, so the first account row is at getHeaderViewsCount(); the
        // wait ends once that row holds a loaded DPObject.
        AppStart.idleUntil(() -> rows.getAdapter() != null && rows.getItemAtPosition(rows.getHeaderViewsCount()) instanceof DPObject);
        assertEquals("demo", ((DPObject) rows.getItemAtPosition(rows.getHeaderViewsCount())).getString("AccountName"));

        // Clicking the account asks for confirmation first; pressing the positive button sends the
        // new password and finishes the list.
        shadowOf(rows).performItemClick(rows.getHeaderViewsCount());
        AppStart.idleUntil(() -> alert("确定要将账号demo的密码") != null);
        alert("确定要将账号demo的密码").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idleUntil(list::isFinishing);
        // One call to the send-password endpoint, and the demo password on the server is no longer
        // the original.
        assertEquals(1, server.hits("/mapi/sendpwdmsg.mp"));
        assertNotEquals("demo123", demo.password);
    }

    @Test
    public void byShopListsTheShopsAccountsAndTextsTheChosenOneACode() throws Exception {
        // The record supplies both the shop id to open the list with and the phone the code should
        // go to.
        MerchantApiState.Account demo = server.state().findAccount("demo");
        // opened as the shop search opens it, with the picked shop
        RetrieveByShopAccountlistActivity list = open(RetrieveByShopAccountlistActivity.class,
                url("dpmer://retrievebyshopaccountlist").putExtra("shopid", demo.shopId));
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.list)).getRefreshableView();
        // The same header-offset wait as the phone path, on this shop's account list.
        AppStart.idleUntil(() -> rows.getAdapter() != null && rows.getItemAtPosition(rows.getHeaderViewsCount()) instanceof DPObject);
        assertEquals("demo", ((DPObject) rows.getItemAtPosition(rows.getHeaderViewsCount())).getString("AccountName"));

        shadowOf(rows).performItemClick(rows.getHeaderViewsCount());
        // Picking an account is asynchronous; the wait ends when the code screen is started.
        AppStart.idleUntil(() -> shadowOf(list).peekNextStartedActivityForResult() != null);
        Intent next = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(Uri.parse("dpmer://retrievesendcode"), next.getData());
        // The code screen gets the account's phone, and the server has already recorded a code for
        // it.
        assertEquals(demo.phoneNo, next.getStringExtra("phone"));
        assertNotNull(server.state().smsCode(demo.phoneNo));
    }
}
