/*
 * Robolectric drives a withdrawal from the texted-code step to the result screen against a server
 * this test starts itself. setUp builds the server, grabs its list of recorded withdrawals, starts
 * it as the app's mock server, and signs the demo account in with a fresh session. The test sends
 * a code, types the code the server stored for the phone, submits, and then checks both the
 * recorded request and the result screen built from the next intent. tearDown signs out, switches
 * the network mock and debug mode back off, and stops the server.
 */
package com.dianping.merchant.t.bill;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.app.DPApplication;
import com.dianping.dppos.R;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.MerchantApiState;
import com.dianping.standin.merchantapi.WithdrawAnswers;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A withdrawal (dpmer://withdrawmain, opened from the bill with the amount, product, account and
 * phone): a code is texted to the account's phone, and the amount with that code is withdrawn, after
 * which the result screen (dpmer://withdrawresult) shows the server's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class WithdrawMainActivityTest {

    private MerchantApiServer server;
    private List<Map<String, String>> withdrawals;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer();
        withdrawals = server.answers(WithdrawAnswers.class);
        server.start().useAsAppMockServer();
        MerchantApiState.Account demo = server.state().findAccount("demo");
        // Signs in by writing the account straight into the account service, with the shop ids and
        // a session opened on the server, so requests carry a session the server accepts.
        DPApplication.instance().accountService().update(new DPObject("MerchantAccount").edit()
                .putInt("ShopId", demo.shopId).putInt("ShopAccountId", demo.shopAccountId)
                .putString("Edper", server.state().openSession(demo)).generate());
    }

    /**
     * Undoes setUp in the opposite order so later tests start signed out, with the real network
     * path and no server left running.
     */
    @After
    public void tearDown() {
        DPApplication.instance().accountService().logout();
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    @Test
    public void theTextedCodeConfirmsTheWithdrawal() throws Exception {
        String phone = server.state().findAccount("demo").phoneNo;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://withdrawmain"));
        intent.putExtra("amount", "1234.5");
        intent.putExtra("productCode", "1");
        intent.putExtra("accountId", "88");
        intent.putExtra("phoneNum", phone);
        assertEquals(WithdrawMainActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        WithdrawMainActivity withdraw = Robolectric.buildActivity(WithdrawMainActivity.class, intent).setup().get();
        // Compares against the activity's own masking method, so the test checks that the masked
        // number is shown, not which digits are hidden.
        assertEquals(WithdrawMainActivity.encryptPhoneNumber(phone),
                ((TextView) withdraw.findViewById(R.id.phone_num)).getText().toString());

        withdraw.findViewById(R.id.send_code).performClick();
        // Two conditions end the wait: the server has stored a code for the phone, and the send
        // button no longer takes clicks after the send.
        AppStart.idleUntil(() -> server.state().smsCode(phone) != null && !withdraw.findViewById(R.id.send_code).isClickable());
        ((EditText) withdraw.findViewById(R.id.code)).setText(server.state().smsCode(phone));
        withdraw.findViewById(R.id.submit).performClick();
        // The screen finishes once the withdrawal request has succeeded, so this wait stands for
        // the request's round trip.
        AppStart.idleUntil(withdraw::isFinishing);

        // The server records each withdrawal request as a map of its parameters; exactly one means
        // submit sent once.
        assertEquals(1, withdrawals.size());
        assertEquals("1234.5", withdrawals.get(0).get("amount"));
        assertEquals("88", withdrawals.get(0).get("accountid"));
        Intent next = shadowOf(withdraw).getNextStartedActivity();
        assertEquals(Uri.parse("dpmer://withdrawresult"), next.getData());
        // The result screen is built from the very intent the withdrawal screen started, so
        // whatever extras it passed decide what is shown.
        WithdrawResultActivity result = Robolectric.buildActivity(WithdrawResultActivity.class, next).setup().get();
        assertEquals("提现申请已提交", ((TextView) result.findViewById(R.id.attention_title)).getText().toString());
    }
}
