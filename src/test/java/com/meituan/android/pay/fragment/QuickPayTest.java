/*
 * Runs quick pay's fragments inside PayActivity against a local PayServer stage, then checks both
 * the screens and what the server recorded: hit counts per path, order state, stored passwords and
 * option flags. Most steps get a Flow fragment as their target so that the BankInfo a step hands
 * on can be awaited. The order QP1 is created for the demo account in setUp, and open() passes it
 * to the password step as tradeno. Keys are pressed by finding them either by label or by resource
 * id.
 */
package com.meituan.android.pay.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dianping.pay.PayServer;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.MerchantApiState;
import com.dianping.standin.merchantapi.PayAnswers;
import com.google.gson.Gson;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.pay.activity.PayActivity;
import com.meituan.android.pay.activity.SetPasswordActivity;
import com.meituan.android.pay.model.bean.BankInfo;
import com.meituan.android.pay.utils.PayCallbacks;
import com.meituan.android.pay.widget.BankCardNumEditText;
import com.meituan.android.paycommon.lib.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Quick pay's steps on its host screen: the password step (six digits on the pad go to the page's
 * submit URL with the order), the password-free pay offer (confirming posts the choice) and the
 * two set-password steps, each answered by the pay server for the signed-in account (by the pay
 * SDK's user token).
 */
@RunWith(RobolectricTestRunner.class)
public class QuickPayTest {

    /**
     * Owns the local server and its answer state; it is closed after each test.
     */
    private PayServer stage;
    private MerchantApiServer server;
    private PayAnswers.Pay pay;
    private MerchantApiState.Account demo;

    /** The step's host: the quick pay flow that hears of the next step. */
    public static class Flow extends Fragment implements PayCallbacks {
        /**
         * Null until a step hands on its result, so tests wait on it turning non-null.
         */
        BankInfo next;

        @Override
        public void onDataLoaded(BankInfo bankInfo, Map<Object, Object> params) {
            next = bankInfo;
        }

        @Override
        public void onTimerTick(long secondsLeft) {
        }
    }

    @Before
    public void setUp() throws Exception {
        stage = new PayServer();
        server = stage.server;
        pay = stage.pay;
        demo = stage.demo;
        // The order that open() names as tradeno; its pendingTool and paid fields are checked
        // after the password step.
        pay.addOrder(new PayAnswers.Order("QP1", 1, demo.shopAccountId, 20));
    }

    @After
    public void tearDown() throws Exception {
        stage.close();
    }

    @Test
    public void passwordGoesToTheSubmitUrlAndTheNextStepIsHandedOn() throws Exception {
        pay.setPayPassword(demo.shopAccountId, "135790");
        PayActivity host = Robolectric.buildActivity(PayActivity.class).setup().get();
        Flow flow = new Flow();
        VerifyPasswordFragment step = open(host, flow);
        ViewGroup pad = (ViewGroup) step.getView().findViewById(R.id.safe_keyboard);
        // Six clicks on the on-screen pad, one per digit of the stored password, each found by its
        // key label.
        for (char digit : "135790".toCharArray()) {
            key(pad, String.valueOf(digit)).performClick();
        }
        AppStart.idleUntil(() -> flow.next != null);

        assertEquals(1, server.hits("/api/quickpay/verifypaypassword"));
        assertFalse(flow.next.isPayed());
        // Verifying the password records quick pay as the order's pending tool but does not mark
        // the order paid.
        assertEquals("quickpay", pay.orders.get("QP1").pendingTool);
        assertFalse(pay.orders.get("QP1").paid);
    }

    @Test
    public void cancelBeforeTheLastDigitClosesTheFlowUnsubmitted() throws Exception {
        // This host also receives window focus before the cancel button is used.
        PayActivity host = Robolectric.buildActivity(PayActivity.class).setup().windowFocusChanged(true).get();
        VerifyPasswordFragment step = open(host, new Flow());
        key((ViewGroup) step.getView().findViewById(R.id.safe_keyboard), "1").performClick();
        step.getView().findViewById(R.id.cancel).performClick();
        AppStart.idleUntil(host::isFinishing);

        assertEquals(Activity.RESULT_CANCELED, shadowOf(host).getResultCode());
        // Zero hits shows that cancelling after one digit submits nothing.
        assertEquals(0, server.hits("/api/quickpay/verifypaypassword"));
    }

    @Test
    public void confirmingTheOfferTurnsItOnForTheAccount() throws Exception {
        BankInfo answer = new Gson().fromJson("{\"submit_url\":\"/api/quickpay/nopasswordpay\",\"is_payed\":false,"
                + "\"nopassword_pay\":{\"title\":\"小额免密\",\"tip\":\"200元以下无需输入密码\","
                + "\"confirm_text\":\"开通并支付\",\"checkbox_text\":\"不再提醒\"}}", BankInfo.class);
        PayActivity host = Robolectric.buildActivity(PayActivity.class).setup().get();
        NoPasswordPayFragment offer = NoPasswordPayFragment.newInstance(answer);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, offer).commitNow();

        assertEquals("小额免密", ((TextView) offer.getView().findViewById(R.id.title)).getText().toString());
        assertEquals("不再提醒", ((CheckBox) offer.getView().findViewById(R.id.ckb_ignore)).getText().toString());
        ((CheckBox) offer.getView().findViewById(R.id.ckb_ignore)).setChecked(true);
        offer.getView().findViewById(R.id.confirm).performClick();
        // Confirming posts the choice; the test waits until the server has stored it for the demo
        // account.
        AppStart.idleUntil(() -> pay.noPasswordPayOn.containsKey(demo.shopAccountId));

        assertEquals(1, server.hits("/api/quickpay/nopasswordpay"));
        // The checked "don't remind" box is sent along with the confirmation and stored per
        // account.
        assertTrue(pay.noPasswordOfferIgnored.get(demo.shopAccountId));
    }

    @Test
    public void bankCardPageSubmitsOnlyWhenFilledAndTicked() throws Exception {
        BankInfo page = new Gson().fromJson("{\"submit_url\":\"/api/quickpay/bindcard\",\"page_title\":\"填写银行卡信息\","
                + "\"button_text\":\"下一步\",\"agreements\":[{\"name\":\"《快捷支付服务协议》\",\"url\":\"http://127.0.0.1/a\","
                + "\"canCheck\":true,\"isChecked\":false}],\"factors\":[[{\"factorType\":1,\"factorKey\":\"bankcardNo\","
                + "\"display\":{\"factor_name\":\"卡号\"}},{\"factorType\":1,\"factorKey\":\"userPhone\","
                + "\"display\":{\"factor_name\":\"手机号\"}}]]}", BankInfo.class);
        Bundle args = new Bundle();
        args.putSerializable("bankInfo", page);
        args.putSerializable("extraData", new HashMap<Object, Object>());
        PayActivity host = Robolectric.buildActivity(PayActivity.class).setup().get();
        Flow flow = new Flow();
        VerifyBankInfoFragment step = new VerifyBankInfoFragment();
        step.setArguments(args);
        // The flow fragment is committed first without a view, so the step's target already lives
        // in the same fragment manager.
        host.getSupportFragmentManager().beginTransaction().add(flow, "flow").commitNow();
        step.setTargetFragment(flow, 0);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, step).commitNow();
        View submit = step.getView().findViewById(com.meituan.android.pay.R.id.submit_button);
        // The factor rows sit two levels inside the container: its first child, then that child's
        // second child.
        ViewGroup rows = (ViewGroup) ((ViewGroup) ((ViewGroup) step.getView()
                .findViewById(com.meituan.android.pay.R.id.bankinfo_container)).getChildAt(0)).getChildAt(1);
        assertFalse(submit.isEnabled());

        ((TextView) rows.getChildAt(0).findViewById(16711696)).setText("6222020200112233");
        ((TextView) rows.getChildAt(1).findViewById(16711697)).setText("13800001111222");
        // The submit button stays disabled with both fields filled until the agreement box is
        // ticked.
        assertFalse(submit.isEnabled());
        ((CheckBox) ((ViewGroup) ((ViewGroup) step.getView().findViewById(
                com.meituan.android.pay.R.id.mpay_agreements_layout)).getChildAt(0)).getChildAt(0)).setChecked(true);

        assertTrue(submit.isEnabled());
        Map<Object, Object> params = step.genParams();
        assertEquals("6222020200112233", params.get("bankcardNo"));
        // The phone field was given 14 digits, but the generated params hold only the first 11.
        assertEquals("13800001111", params.get("userPhone"));
        assertEquals(1, params.get("need_bindcard"));
    }

    @Test
    public void answerArrivingAfterThePasswordStepWasLeftIsDropped() throws Exception {
        PayActivity host = Robolectric.buildActivity(PayActivity.class).setup().get();
        Flow flow = new Flow();
        VerifyPasswordFragment step = open(host, flow);
        host.getSupportFragmentManager().beginTransaction().remove(step).commitNow();

        // The answer arrives after the step was removed, and the flow must not receive it.
        step.onRequestSucc(3, new BankInfo());
        assertNull(flow.next);
    }

    @Test
    public void cardNumberEditedInTheMiddleChangesTheDigitAtTheCursor() throws Exception {
        PayActivity host = Robolectric.buildActivity(PayActivity.class).setup().get();
        BankCardNumEditText field = new BankCardNumEditText(host);
        field.setText("62220202");
        field.setSelection(2);
        field.getText().insert(2, "9");
        // Inserting 9 at index 2 of 62220202 gives the digits 629220202, regrouped in fours as
        // 6292 2020 2, with the cursor right after the inserted 9 at index 3.
        assertEquals("6292 2020 2", field.getText().toString());
        assertEquals(3, field.getSelectionEnd());

        field.setText("62220202");
        field.setSelection(5);
        // The text is grouped as 6222 0202, so index 4 is the space; the assertion expects the
        // digit before it to go, leaving 6220202 regrouped as 6220 202, with the cursor at 3.
        field.getText().delete(4, 5);
        assertEquals("6220 202", field.getText().toString());
        assertEquals(3, field.getSelectionEnd());
    }

    @Test
    public void passwordSetInTwoStepsIsKeptForTheAccount() throws Exception {
        SetPasswordActivity page = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        tap(page, "246801");
        // The second tap must wait until the confirm fragment has replaced the first one and has a
        // view.
        AppStart.idleUntil(() -> page.getContentFragment() instanceof ConfirmPasswordFragment
                && page.getContentFragment().getView() != null);
        tap(page, "246801");
        AppStart.idleUntil(() -> shadowOf(page).peekNextStartedActivity() != null);

        assertEquals("246801", pay.payPassword(demo.shopAccountId));
        Intent done = shadowOf(page).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), done.getComponent().getClassName());
        // A missing extra would read as -1 and fail this check.
        assertEquals(PayActivity.PAY_RESULT_OK, done.getIntExtra("pay_result", -1));
    }

    private static void tap(SetPasswordActivity page, String digits) {
        View pad = page.getContentFragment().getView();
        int[] keys = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
                R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};
        for (char digit : digits.toCharArray()) {
            // Digit characters index the id array directly, so '4' minus '0' is 4, which is
            // R.id.button4.
            pad.findViewById(keys[digit - '0']).performClick();
        }
    }

    /** Opens the step as quick pay does: the page's submit URL, the order as extra data, the flow as its target. */
    private static VerifyPasswordFragment open(PayActivity host, Flow flow) throws Exception {
        BankInfo page = new BankInfo();
        page.setSubmitUrl("/api/quickpay/verifypaypassword");
        HashMap<Object, Object> order = new HashMap<>();
        order.put("tradeno", "QP1");
        Bundle args = new Bundle();
        args.putSerializable("bankInfo", page);
        args.putSerializable("extraData", order);
        VerifyPasswordFragment step = new VerifyPasswordFragment();
        step.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(flow, "flow").commitNow();
        step.setTargetFragment(flow, 0);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, step).commitNow();

        // Keys are clicked only after the step's entry animation has ended or when it has none.
        AppStart.idleUntil(() -> step.getView().getAnimation() == null || step.getView().getAnimation().hasEnded());
        return step;
    }

    private static View key(ViewGroup pad, String text) {
        for (int i = 0; i < pad.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) pad.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                if (text.equals(((TextView) row.getChildAt(j)).getText().toString())) {
                    return row.getChildAt(j);
                }
            }
        }
        // Fails the test when no key in any row carries the label.
        throw new AssertionError("no key " + text);
    }
}
