/*
 * Exercises the wallet's pages under Robolectric against a PayServer whose merchant API server
 * counts requests by path and supplies the answers the pages ask for. Most tests open a page, wait
 * with AppStart.idleUntil until its request reaches the server, then hand the page a Gson-built
 * answer through onRequestSucc and check the views it shows or the Intent it starts next. Each
 * test builds its own PayServer in setUp, and tearDown undoes the process-wide network mocking and
 * debug switch before closing it. The private helpers at the end build answers, read text views
 * and search a view tree.
 */
package com.meituan.android.wallet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.base.app.DPApplication;
import com.dianping.bill.NewBillActivity;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.pay.PayServer;
import com.dianping.standin.merchantapi.BillAnswers;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.google.gson.Gson;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.cashier.activity.MTCashierActivity;
import com.meituan.android.library.R;
import com.meituan.android.pay.model.bean.BankFactor;
import com.meituan.android.pay.model.bean.BankInfo;
import com.meituan.android.paycommon.lib.WebView.WebViewActivity;
import com.meituan.android.paycommon.lib.paypassword.verifysms.VerifySMSActivity;
import com.meituan.android.wallet.balancelist.Balance;
import com.meituan.android.wallet.balancelist.BalanceDetailActivity;
import com.meituan.android.wallet.balancelist.BalanceListActivity;
import com.meituan.android.wallet.balancelist.BalanceListFragment;
import com.meituan.android.wallet.balancelist.BalanceListInfo;
import com.meituan.android.wallet.bankcard.append.CardStartBind;
import com.meituan.android.wallet.bankcard.append.CardVerifyActivity;
import com.meituan.android.wallet.bankcard.append.CardVerifyFragment;
import com.meituan.android.wallet.bankcard.bankcardlist.BankCardList;
import com.meituan.android.wallet.bankcard.bankcardlist.BankCardListActivity;
import com.meituan.android.wallet.bankcard.bankcardlist.BankCardListFragment;
import com.meituan.android.wallet.bankcard.detail.BankCardDetailActivity;
import com.meituan.android.wallet.detail.commonDetail.CommonDetail;
import com.meituan.android.wallet.detail.commonDetail.CommonDetailActivity;
import com.meituan.android.wallet.detail.commonDetail.CommonDetailFragment;
import com.meituan.android.wallet.index.WalletActivity;
import com.meituan.android.wallet.index.bean.WalletInfo;
import com.meituan.android.wallet.paywithoutpassword.ConfirmPswActivity;
import com.meituan.android.wallet.paywithoutpassword.PayPassResponse;
import com.meituan.android.wallet.paywithoutpassword.PswVerifyResponse;
import com.meituan.android.wallet.paywithoutpassword.SetNoPassPayFragment;
import com.meituan.android.wallet.voucher.VoucherActivity;
import com.meituan.android.wallet.voucher.request.VoucherInteraction;
import com.meituan.android.wallet.detail.withdrawDetail.WithdrawDetail;
import com.meituan.android.wallet.detail.withdrawDetail.WithdrawDetailActivity;
import com.meituan.android.wallet.detail.withdrawDetail.WithdrawDetailFragment;
import com.meituan.android.wallet.withdraw.WithdrawActivity;
import com.meituan.android.wallet.withdraw.request.WithdrawPage;
import com.meituan.android.wallet.withdrawlist.WithdrawListInfo;
import com.meituan.android.wallet.withdrawlist.WithdrawalListActivity;
import com.meituan.android.wallet.withdrawlist.WithdrawalListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The wallet as the app opens it (the finance home's 我的钱包 button, with the URL the server sends) and its pages as the home opens them. The
 * home asks the pay server for the signed-in account's wallet (by the pay SDK's user token). What
 * each other page does with an answer is shown by handing it the answer the server would give.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * Tag the home's wallet request is answered under: onRequestSucc(TAG_HOME, ...) fills the home
     * as the server's walletmain answer would, without waiting for the network.
     */
    private static final int TAG_HOME = 199;
    /**
     * Tag of the home's add-card request; the answer delivered under it is what opens the card
     * form in the binding test.
     */
    private static final int TAG_ADD_CARD = 200;

    /**
     * Created fresh in setUp and closed in tearDown; its demo account, pay balance and server are
     * used throughout the tests.
     */
    private PayServer stage;
    /**
     * Taken from the stage so tests can register answers and count hits by path on the same server
     * the stage closes.
     */
    private MerchantApiServer server;

    @Before
    public void setUp() throws Exception {
        // A new stage per test, so the server, balances and demo account come from this test's
        // instance alone.
        stage = new PayServer();
        server = stage.server;
    }

    @After
    public void tearDown() throws Exception {
        // The interceptor and NVGlobal are process-wide, so their mock and debug switches are
        // turned off here or they would still apply in the next test.
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        stage.close();
    }

    @Test
    public void billPagesWalletButtonOpensTheHomeWhichShowsTheAccountsWalletAndCachesIt() throws Exception {
        // Later hit counts such as walletmain rely on the app's requests reaching this server.
        server.useAsAppMockServer();
        BillAnswers.Data bills = server.answers(BillAnswers.class);
        // Adds the demo shop account to the bills answer's wallets list, the data the bill page
        // has before its 我的钱包 button is looked for.
        bills.wallets.add(stage.demo.shopAccountId);
        NewBillActivity bill = Robolectric.buildActivity(NewBillActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://billmainentry"))).setup().get();
        ArrayList<View> button = new ArrayList<>();
        // Polls until the laid-out bill page has a view showing 我的钱包; the list stays empty until
        // then, so button.get(0) below is that button.
        AppStart.idleUntil(() -> {
            bill.getWindow().getDecorView().findViewsWithText(button, "我的钱包", View.FIND_VIEWS_WITH_TEXT);
            return !button.isEmpty();
        });
        button.get(0).performClick();
        Intent opened = shadowOf(bill).getNextStartedActivity();
        // Resolved through the package manager rather than read from the component, so the check
        // holds for an Intent built from a URL as well as an explicit one.
        assertEquals(WalletActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(opened, 0).activityInfo.name);
        // Set after the click but before the home is built, so the home's wallet request sees a
        // balance of 12.5.
        stage.pay.setBalance(stage.demo.shopAccountId, 12.5);
        WalletActivity home = Robolectric.buildActivity(WalletActivity.class, opened).setup().get();
        // The balance 12.5 is expected as "¥12.50": yuan sign, two decimals.
        AppStart.idleUntil(() -> "¥12.50".equals(text(home, R.id.wallet_home_balance)));
        // Exactly one walletmain request, so showing the balance cost a single call.
        assertEquals(1, server.hits("/api/wallet/walletmain"));
        // With no card counted, the card row offers binding instead of a number.
        assertEquals("立即绑定", text(home, R.id.wallet__home_bankcard_number));

        // No password yet, a bound phone: setting one starts with the code texted to that phone.
        home.findViewById(R.id.wallet_password_container).performClick();
        Intent setPassword = shadowOf(home).getNextStartedActivity();
        assertEquals(VerifySMSActivity.class.getName(), setPassword.getComponent().getClassName());
        assertEquals(stage.demo.phoneNo, setPassword.getStringExtra("phone"));

        // The answer is kept for this user, so the home opened again shows it before the server answers.
        WalletActivity again = Robolectric.buildActivity(WalletActivity.class, opened).setup().get();
        // Read with no idle wait: the text must already be on screen right after setup, before any
        // new answer could arrive.
        assertEquals("¥12.50", text(again, R.id.wallet_home_balance));
    }

    /**
     * Balance page with 3 in the account: withdraw opens a web page, recharge goes to SMS
     * verification, and the menu opens the history list.
     */
    @Test
    public void balanceWithdrawsOnItsWebPageSendsARechargeWithoutPasswordToSetOneAndListsTheHistory() throws Exception {
        stage.pay.setBalance(stage.demo.shopAccountId, 3);
        BalanceDetailActivity balance = Robolectric.buildActivity(BalanceDetailActivity.class).setup().get();
        // A balance of 3 is shown as "¥3.00".
        AppStart.idleUntil(() -> "¥3.00".equals(text(balance, R.id.wallet_banlance_detail)));
        balance.findViewById(R.id.wallet_withdraw).performClick();
        Intent withdraw = shadowOf(balance).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), withdraw.getComponent().getClassName());
        // The web page's address is the server's base URL plus /wallet/withdraw, passed in
        // WebViewActivity.EXTRA_URL.
        assertEquals(server.baseUrl() + "/wallet/withdraw", withdraw.getStringExtra(WebViewActivity.EXTRA_URL));

        balance.findViewById(R.id.wallet_voucher).performClick();
        Intent verify = shadowOf(balance).getNextStartedActivity();
        assertEquals(VerifySMSActivity.class.getName(), verify.getComponent().getClassName());
        // Recharge hands the SMS page scene 102; 0 is the fallback if the extra is missing, so the
        // assert also proves the extra was set.
        assertEquals(102, verify.getIntExtra("scene", 0));

        shadowOf(balance).clickMenuItem(R.id.balance_list_detail);
        Intent history = shadowOf(balance).getNextStartedActivity();
        assertEquals(BalanceListActivity.class.getName(), history.getComponent().getClassName());
    }

    /**
     * A history row leads to the transaction's detail page, which lays out the key/value pairs it
     * is answered with.
     */
    @Test
    public void historyRowOpensTheTransactionsDetail() throws Exception {
        BalanceListActivity history = Robolectric.buildActivity(BalanceListActivity.class).setup().get();
        BalanceListFragment list = (BalanceListFragment) history.getContentFragment();
        // Waits for the list's own request first, so the answer below lands on a fragment that has
        // already asked.
        AppStart.idleUntil(() -> server.hits("/api/wallet/creditlist") == 1);
        // One credit row with objId 41 and has_more 0, so the list holds exactly this row at
        // position 0.
        list.onRequestSucc(1, answer(BalanceListInfo.class, "{\"credit_list\":[{\"business\":\"充值\",\"creditInOut\":\"+5.00\",\"time\":\"2026-12-16 10:30:00\","
                + "\"objId\":41,\"objType\":2,\"businessType\":3,\"withdrawNav\":1}],\"page_info\":{\"offset\":1,\"has_more\":0}}"));
        list.onListItemClick(list.getListView(), null, 0, 0);
        Intent opened = shadowOf(history).getNextStartedActivity();
        assertEquals(CommonDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The row's objId travels as a long extra; 41L and a 0 default make a missing extra fail.
        assertEquals(41L, opened.getLongExtra("objId", 0));

        CommonDetailActivity detail = Robolectric.buildActivity(CommonDetailActivity.class, opened).setup().get();
        AppStart.idleUntil(() -> server.hits("/api/wallet/creditdetail") == 1);
        CommonDetailFragment page = (CommonDetailFragment) detail.getContentFragment();
        // Three key/value rows and an empty footTip.
        page.onRequestSucc(0, answer(CommonDetail.class, "{\"title\":\"充值详情\",\"creditDetail\":[{\"key\":\"金额\",\"value\":\"5.00\"},"
                + "{\"key\":\"时间\",\"value\":\"今天\"},{\"key\":\"状态\",\"value\":\"成功\"}],\"footTip\":\"\"}"));
        // The three rows are expected split two above and one below.
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.layout_up)).getChildCount());
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.layout_down)).getChildCount());
        assertEquals("充值详情", detail.getSupportActionBar().getTitle().toString());
    }

    /**
     * Recharge: a zero amount keeps submit disabled; a real amount asks the server for an order
     * and the answer opens the cashier for a result.
     */
    @Test
    public void rechargeAsksTheServerForAnOrderAndHandsItToTheCashier() throws Exception {
        VoucherActivity voucher = Robolectric.buildActivity(VoucherActivity.class).setup().get();
        TextView amount = (TextView) voucher.findViewById(R.id.voucher_input).findViewById(R.id.wallet_input_item_content);
        // "0" as input must leave the submit button disabled.
        amount.setText("0");
        assertFalse(voucher.findViewById(R.id.voucher_submit).isEnabled());
        amount.setText("20.5");
        voucher.findViewById(R.id.voucher_submit).performClick();
        AppStart.idleUntil(() -> server.hits("/api/wallet/charge") == 1);

        // Order answer under tag 2; its tradeNo CH1 is what the cashier Intent must carry.
        voucher.onRequestSucc(2, answer(VoucherInteraction.class, "{\"orderId\":\"CH1\",\"outNo\":\"CH1\",\"tradeNo\":\"CH1\",\"payToken\":\"PT9\"}"));
        // Started for a result, so it is read from the for-result queue, not
        // getNextStartedActivity.
        Intent cashier = shadowOf(voucher).getNextStartedActivityForResult().intent;
        assertEquals(MTCashierActivity.class.getName(), cashier.getComponent().getClassName());
        // The trade number is a query parameter of the cashier Intent's data URI.
        assertEquals("CH1", cashier.getData().getQueryParameter(MTCashierActivity.PARAM_TRADE_NO));
    }

    /**
     * With one card counted, the card row opens the card list; a card's detail page unbinds it
     * once the six-digit pay password is typed.
     */
    @Test
    public void boundCardIsUnboundWithThePayPassword() throws Exception {
        WalletActivity home = Robolectric.buildActivity(WalletActivity.class).setup().get();
        // bankcardNum 1 makes the card row open the list; the next test answers 0 and gets the
        // add-card request instead.
        home.onRequestSucc(TAG_HOME, answer(WalletInfo.class, "{\"assetInfo\":{\"balance\":0,\"bankcardNum\":1}}"));
        home.findViewById(R.id.wallet_home_bankcard_container).performClick();
        Intent cards = shadowOf(home).getNextStartedActivity();
        assertEquals(BankCardListActivity.class.getName(), cards.getComponent().getClassName());

        BankCardListActivity list = Robolectric.buildActivity(BankCardListActivity.class, cards).setup().get();
        BankCardListFragment fragment = (BankCardListFragment) list.getContentFragment();
        // One debit card in the answer; the existing comment below gives the three rows it
        // becomes.
        fragment.onRequestSucc(1, answer(BankCardList.class,
                "{\"debit\":[{\"id\":7,\"bankName\":\"招商银行\",\"cardType\":\"储蓄卡\",\"tailNo\":\"2233\"}]}"));
        // A group's name, its card, then the row that adds a card.
        assertEquals(3, fragment.getListAdapter().getCount());
        // Position 1 is the card row, after the group name at 0.
        fragment.onListItemClick(fragment.getListView(), null, 1, 1);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(BankCardDetailActivity.class.getName(), detail.getComponent().getClassName());

        BankCardDetailActivity card = Robolectric.buildActivity(BankCardDetailActivity.class, detail).setup().get();
        View pad = card.getContentFragment().getView();
        // Taps the digits 1, 3, 5, 7, 9, 0 on the pad, six keys in that order, typing 135790.
        for (int id : new int[]{R.id.button1, R.id.button3, R.id.button5, R.id.button7, R.id.button9, R.id.button0}) {
            pad.findViewById(id).performClick();
        }
        // Searched for by its text, since the button has no id used here; null here would fail the
        // next line.
        View confirm = findButton(pad, "解除绑定");
        // Enabled only once six digits are in.
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        // The unbind request reaching the server is the test's final check.
        AppStart.idleUntil(() -> server.hits("/api/wallet/unbindcard") == 1);
    }

    /**
     * With no card bound, the card row asks the server to start binding, and the answer opens the
     * card form page with the fields the server listed.
     */
    @Test
    public void bindingACardStartsWithTheServersFormAndShowsIt() throws Exception {
        WalletActivity home = Robolectric.buildActivity(WalletActivity.class).setup().get();
        home.onRequestSucc(TAG_HOME, answer(WalletInfo.class, "{\"assetInfo\":{\"balance\":0,\"bankcardNum\":0}}"));
        home.findViewById(R.id.wallet_home_bankcard_container).performClick();
        // bankcardNum 0 turns the card row's click into the addbankcard request rather than
        // opening the list.
        AppStart.idleUntil(() -> server.hits("/api/wallet/addbankcard") == 1);

        // One group holding one factor keyed bankcardNo.
        home.onRequestSucc(TAG_ADD_CARD, answer(CardStartBind.class, "{\"pageTitle\":\"添加银行卡\",\"registProcess\":1,"
                + "\"factors\":[[{\"factorType\":1,\"factorKey\":\"bankcardNo\"}]]}"));
        Intent verify = shadowOf(home).getNextStartedActivity();
        assertEquals(CardVerifyActivity.class.getName(), verify.getComponent().getClassName());
        // The form arrives in the Intent as a serializable BankInfo built from the answer.
        BankInfo bankInfo = (BankInfo) verify.getSerializableExtra("bankInfo");
        BankFactor factor = bankInfo.getFactors().get(0).get(0);
        assertEquals("bankcardNo", factor.getFactorKey());
        // The answer gives no button text, yet 下一步 is expected on the form's button.
        assertEquals("下一步", bankInfo.getButtonText());

        CardVerifyActivity page = Robolectric.buildActivity(CardVerifyActivity.class, verify).setup().get();
        assertTrue(page.getContentFragment() instanceof CardVerifyFragment);
    }

    /**
     * With a password and a bound phone, the password row opens pay settings; password-free pay is
     * shown when the answer says so, and confirming the password leads to choosing a quota.
     */
    @Test
    public void paySettingsCheckThePasswordThenOfferPasswordFreePay() throws Exception {
        WalletActivity home = Robolectric.buildActivity(WalletActivity.class).setup().get();
        // ifHasPassword and ifBindMobile true send this click to the settings page, unlike the
        // first test where no password led to SMS verification.
        home.onRequestSucc(TAG_HOME, answer(WalletInfo.class, "{\"userInfo\":{\"ifHasPassword\":true,\"ifBindMobile\":true}}"));
        home.findViewById(R.id.wallet_password_container).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(PayManagerActivity.class.getName(), opened.getComponent().getClassName());

        PayManagerActivity settings = Robolectric.buildActivity(PayManagerActivity.class, opened).setup().get();
        AppStart.idleUntil(() -> server.hits("/api/wallet/paypass") == 1);
        settings.onRequestSucc(PayManagerActivity.TAG_PAY_WITHOUT_PSW, answer(PayPassResponse.class,
                "{\"noPassPay\":{\"ifShow\":true,\"tip\":\"未开通\"}}"));
        // ifShow true makes the password-free row visible.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.pay_without_password).getVisibility());
        settings.findViewById(R.id.pay_without_password).performClick();
        Intent confirm = shadowOf(settings).getNextStartedActivity();
        assertEquals(ConfirmPswActivity.class.getName(), confirm.getComponent().getClassName());

        ConfirmPswActivity password = Robolectric.buildActivity(ConfirmPswActivity.class, confirm).setup().get();
        ((com.meituan.android.paycommon.lib.request.IRequestCallback) password.getContentFragment()).onRequestSucc(1,
                answer(PswVerifyResponse.class, "{\"noPassOn\":false,\"defaultQuota\":200,\"quotas\":[200,500],"
                        + "\"noPassOffInfo\":\"开通后小额支付无需输入密码\"}"));
        // The answer swaps in SetNoPassPayFragment; waiting for both the swap and its view avoids
        // reading views that do not exist yet.
        AppStart.idleUntil(() -> password.getContentFragment() instanceof SetNoPassPayFragment
                && password.getContentFragment().getView() != null);
        assertEquals("开通后小额支付无需输入密码", text(password, R.id.desc_text));
        // One row per quota: two quotas, two children.
        assertEquals(2, ((ViewGroup) password.findViewById(R.id.quote_item_container)).getChildCount());
    }

    /**
     * Withdrawal is capped by the server's enabledAmount, confirmed in a dialog, then listed, and
     * the detail shows its steps.
     */
    @Test
    public void withdrawalIsAskedWithinTheBalanceThenListedWithItsSteps() throws Exception {
        WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        AppStart.idleUntil(() -> server.hits("/api/wallet/prewithdraw") == 1);
        // enabledAmount 50, so 80 below is over the limit and 20 within it.
        withdraw.onRequestSucc(1, answer(WithdrawPage.class, "{\"enabledAmount\":50,\"inputTip\":\"最多可提50元\"}"));
        TextView amount = (TextView) withdraw.findViewById(R.id.withdraw_input).findViewById(R.id.wallet_input_item_content);
        amount.setText("80");
        withdraw.findViewById(R.id.withdraw_submit).performClick();
        // More than the balance allows: nothing is asked of the server.
        assertEquals("", amount.getText().toString());
        amount.setText("20");
        withdraw.findViewById(R.id.withdraw_submit).performClick();
        // The latest dialog must be an AlertDialog for the cast to succeed.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only the positive button sends the request awaited next.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStart.idleUntil(() -> server.hits("/api/wallet/withdraw") == 1);

        shadowOf(withdraw).clickMenuItem(R.id.withdraw_record);
        Intent listed = shadowOf(withdraw).getNextStartedActivity();
        WithdrawalListActivity list = Robolectric.buildActivity(WithdrawalListActivity.class, listed).setup().get();
        WithdrawalListFragment rows = (WithdrawalListFragment) list.getContentFragment();
        // One withdrawal with withdrawId 3.
        rows.onRequestSucc(1, answer(WithdrawListInfo.class, "{\"withdraw_list\":[{\"withdrawId\":3,\"title\":\"提现\",\"amount\":\"-20.00\"}]}"));
        rows.onListItemClick(rows.getListView(), null, 0, 0);
        Intent detail = shadowOf(list).getNextStartedActivity();
        // withdrawId 3 is passed on as objId 3.
        assertEquals(3L, detail.getLongExtra("objId", 0));

        WithdrawDetailActivity steps = Robolectric.buildActivity(WithdrawDetailActivity.class, detail).setup().get();
        AppStart.idleUntil(() -> server.hits("/api/wallet/withdrawdetail") == 1);
        ((WithdrawDetailFragment) steps.getContentFragment()).onRequestSucc(0, answer(WithdrawDetail.class,
                "{\"withdrawInfo\":{\"title\":\"提现金额\",\"value\":\"20.00\",\"currentNode\":0,"
                        + "\"nodeInfo\":[{\"nodeText\":\"提现申请\"},{\"nodeText\":\"银行处理\"}]}}"));
        ListView list2 = (ListView) steps.findViewById(R.id.child_task_list);
        // The withdrawal's title row and the row of its two steps.
        assertEquals(2, list2.getHeaderViewsCount());
    }

    /**
     * A pull-to-refresh during a next-page load: the page answer that arrives late must not be
     * added to the refreshed list.
     */
    @Test
    public void historyPulledDownWhileItsNextPageLoadsStartsAgainFromTheFirstPage() throws Exception {
        BalanceListActivity history = Robolectric.buildActivity(BalanceListActivity.class).setup().get();
        BalanceListFragment list = (BalanceListFragment) history.getContentFragment();
        AppStart.idleUntil(() -> server.hits("/api/wallet/creditlist") == 1);
        // First page: one row, objId 41, has_more 1 so a next page can be asked for.
        String first = "{\"credit_list\":[{\"objId\":41,\"time\":\"2026-12-16 10:30:00\"}],\"page_info\":{\"offset\":1,\"has_more\":1}}";
        list.onRequestSucc(1, answer(BalanceListInfo.class, first));
        // Asks for page two, then the pull restarts from page one before page two's answer
        // arrives.
        list.loadNextPage();
        list.onPullDownToRefresh(null);
        // The second page comes back after the pull, then the first page the pull asked for.
        list.onRequestSucc(1, answer(BalanceListInfo.class, "{\"credit_list\":[{\"objId\":42,\"time\":\"2026-12-17 10:30:00\"}],\"page_info\":{\"offset\":2,\"has_more\":0}}"));
        list.onRequestSucc(1, answer(BalanceListInfo.class, first));
        // Only the first page's row remains: the late page-two row with objId 42 is dropped.
        assertEquals(1, list.getListAdapter().getCount());
        assertEquals(41L, ((Balance) list.getListAdapter().getItem(0)).getObjId());
    }

    @Test
    public void withdrawalDetailWithoutTheWithdrawalShowsTheEmptyPage() throws Exception {
        // The page is opened and its request made; the answer comes next.
        WithdrawDetailActivity steps = openWithdrawalDetail();
        ((WithdrawDetailFragment) steps.getContentFragment()).onRequestSucc(0, answer(WithdrawDetail.class, "{}"));
        assertFalse(steps.findViewById(R.id.child_task_list).isShown());
        ArrayList<View> empty = new ArrayList<>();
        // Looks up views by the empty-page string; empty.get(0) throws if none is found, so this
        // also proves one exists.
        steps.getWindow().getDecorView().findViewsWithText(empty, steps.getString(R.string.wallet__empty), View.FIND_VIEWS_WITH_TEXT);
        assertTrue(empty.get(0).isShown());
    }

    @Test
    public void withdrawalStepsLinkWithoutAnAddressOpensNothing() throws Exception {
        // Opens the detail and waits for its request, leaving the answer to this test.
        WithdrawDetailActivity steps = openWithdrawalDetail();
        ((WithdrawDetailFragment) steps.getContentFragment()).onRequestSucc(0, answer(WithdrawDetail.class,
                "{\"withdrawInfo\":{\"title\":\"提现金额\",\"currentNode\":4,"
                        + "\"nodeInfo\":[{\"nodeText\":\"提现失败\",\"nodeOperation\":{\"hrefText\":\"查看原因\"}}]}}"));
        ListView rows = (ListView) steps.findViewById(R.id.child_task_list);
        // The title row, then the row of the steps.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.operation_text).performClick();
        // Clicking the link starts no activity.
        assertNull(shadowOf(steps).getNextStartedActivity());
    }

    /**
     * A user without a pay password sets one after the SMS code, through setpayhash and never
     * resetpayhash.
     */
    @Test
    public void firstPayPasswordIsSetWithTheTextedCodeNotReset() throws Exception {
        // Opened directly with the phone extra, as the home does when no password exists.
        Intent opened = new Intent(DPApplication.instance(), VerifySMSActivity.class).putExtra("phone", "13800000000");
        VerifySMSActivity verify = Robolectric.buildActivity(VerifySMSActivity.class, opened).setup().get();
        verify.findViewById(R.id.password_send_code).performClick();
        AppStart.idleUntil(() -> server.hits("/api/mpm/reqsmscode") == 1);

        ((TextView) verify.findViewById(R.id.password_first)).setText("123456");
        // Answers the code step under tag 2 with a null body, moving the page to the new-password
        // fields.
        verify.onRequestSucc(2, null);
        ((TextView) verify.findViewById(R.id.password_new)).setText("135790");
        ((TextView) verify.findViewById(R.id.password_new_again)).setText("135790");
        verify.findViewById(R.id.password_submit).performClick();
        AppStart.idleUntil(() -> server.hits("/api/mpm/setpayhash") == 1);
        // The reset request was never sent.
        assertEquals(0, server.hits("/api/mpm/resetpayhash"));
    }

    /**
     * Opens the withdrawal detail for obj id 3 and waits for its one request, leaving the answer
     * to the caller.
     */
    private WithdrawDetailActivity openWithdrawalDetail() throws Exception {
        Intent opened = new Intent(DPApplication.instance(), WithdrawDetailActivity.class).putExtra(WithdrawDetailFragment.ARG_OBG_ID, 3L);
        WithdrawDetailActivity steps = Robolectric.buildActivity(WithdrawDetailActivity.class, opened).setup().get();
        AppStart.idleUntil(() -> server.hits("/api/wallet/withdrawdetail") == 1);
        return steps;
    }

    private static <T> T answer(Class<T> type, String json) {
        // Fields absent from the JSON keep Gson's defaults (null, 0, false), so "{}" yields an
        // object with every field unset.
        return new Gson().fromJson(json, type);
    }

    private static String text(Activity activity, int id) {
        // Throws if the id is not in the layout or its view is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View findButton(View root, String text) {
        // Buttons are TextViews, so they match here; the root itself is checked before its
        // children.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            // Depth-first in child order: the first match wins and null means no view under root
            // shows the text.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findButton(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
