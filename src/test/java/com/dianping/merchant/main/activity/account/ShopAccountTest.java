/*
 * Drives the staff sub-account screens under Robolectric against the merchant API server from the
 * SignedInMerchant rule, then checks what that server recorded. Each test builds the activities
 * itself. It passes on the intents the previous screen started and returns picker results with
 * receiveResult, so each hand-off is checked by its URI and by the activity the package manager
 * resolves, not by real navigation. setUp stores a signed-in epassport user, and tearDown clears
 * that user and the picker's "selectedShopsId" value so tests don't leak state into each other.
 * Asynchronous loads and requests are awaited with AppStart.idleUntil on a condition rather than
 * with fixed waits.
 */
package com.dianping.merchant.main.activity.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.dianping.archive.DPObject;
import com.dianping.base.app.DPApplication;
import com.dianping.dppos.R;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.MerchantApiState;
import com.dianping.standin.merchantapi.ReceiptAnswers;
import com.dianping.standin.merchantapi.SignedInMerchant;
import com.dianping.standin.merchantapi.SubAccountAnswers;
import com.dianping.titans.utils.SharedConfig;
import com.dianping.widget.PhoneNumberLayout;
import com.dianping.widget.PullToRefreshListView;
import com.google.gson.Gson;
import com.meituan.android.aurora.AppStart;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.utils.AccountStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Staff sub-accounts: the account list opens dpmer://addshopaccount, where a new account with the
 * shops the shop picker left and the functions ticked at dpmer://bindprivileges is signed up with
 * the sign-in service and bound on the merchant API; dpmer://subaccountinfo then shows its
 * functions. The shop list a staff account is bound to offers the account's shops, the one asked for first.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopAccountTest {

    /**
     * Server owned by the rule; tests read its answers, its state and its hit count per request
     * path.
     */
    private MerchantApiServer server;
    /**
     * Sub-accounts the server holds; tests add to this list to seed accounts and read its size to
     * see what a screen created.
     */
    private List<SubAccountAnswers.SubAccount> subs;
    /**
     * The merchant account the rule signs in with; its shopId and shopAccountId are the values the
     * screens are expected to send.
     */
    private MerchantApiState.Account demo;

    /**
     * The rule's setup has already run when setUp runs, so server, demo and edper are ready to
     * copy there.
     */
    @Rule
    public final SignedInMerchant merchant = new SignedInMerchant();

    @Before
    public void setUp() throws Exception {
        // Copied per test because each test gets a fresh rule and therefore a fresh server.
        server = merchant.server;
        subs = server.answers(SubAccountAnswers.class);
        demo = merchant.demo;
        // The user JSON is built by concatenation: access_token is the rule's edper, and bizacctid
        // is the demo shop account id written unquoted so it parses as a number. Screens that read
        // AccountStore then see this account as signed in.
        AccountStore.saveUser(DPApplication.instance(), new Gson().fromJson("{\"access_token\":\"" + merchant.edper
                + "\",\"bizacctid\":" + demo.shopAccountId + ",\"login\":\"demo\"}", User.class));
    }

    @After
    public void tearDown() {
        // Both the picker value and the stored user outlive a test, so both are removed here.
        Context app = DPApplication.instance();
        SharedConfig.removeSharedValue(app, "selectedShopsId");
        AccountStore.clearAccount(app);
    }

    @Test
    public void anAddedAccountGetsItsShopsAndFunctions() throws Exception {
        // setup() runs create, start and resume, so the add button is laid out and clickable.
        ManageShopAccountActivity manage = Robolectric.buildActivity(ManageShopAccountActivity.class).setup().get();
        manage.findViewById(R.id.btn_add).performClick();
        Intent addIntent = shadowOf(manage).getNextStartedActivityForResult().intent;
        assertEquals(Uri.parse("dpmer://addshopaccount"), addIntent.getData());
        assertEquals(AddShopAccountActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(addIntent, 0).activityInfo.name);

        // Plants what the shop picker would leave: a JSON array with one shop whose shopId is the
        // demo shop id written as a string. It must be in place before the add screen is built.
        SharedConfig.INSTANCE.putSharedValue(DPApplication.instance(), "selectedShopsId",
                "[{\"shopName\":\"示例餐厅\",\"shopId\":\"" + demo.shopId + "\"}]");
        // The recorded intent is copied so the add screen gets the same data URI it was started
        // with.
        AddShopAccountActivity add = Robolectric.buildActivity(AddShopAccountActivity.class, new Intent(addIntent)).setup().get();
        ((EditText) add.findViewById(R.id.account)).setText("staff01");
        ((EditText) add.findViewById(R.id.pwd)).setText("staff123");
        ((PhoneNumberLayout) add.findViewById(R.id.phone_number)).getEditText().setText("13900000001");
        // The functions picker is started for a result, so its answer comes back later through
        // receiveResult on the add screen.
        add.findViewById(R.id.choosepower).performClick();
        Intent privileges = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(Uri.parse("dpmer://bindprivileges"), privileges.getData());
        assertEquals(PrivilegeListActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(privileges, 0).activityInfo.name);
        PrivilegeListActivity functions = Robolectric.buildActivity(PrivilegeListActivity.class, new Intent(privileges)).setup().get();
        android.view.ViewGroup groups = (android.view.ViewGroup) functions.findViewById(R.id.content);
        // The function groups load asynchronously; the test waits until both groups are laid out
        // before touching their checkboxes.
        AppStart.idleUntil(() -> groups.getChildCount() == 2);
        // Ticks the checkboxes at child positions 1 and 2 of the first group; the assertions below
        // expect these to give function ids 11 and 12.
        android.view.ViewGroup verify = (android.view.ViewGroup) groups.getChildAt(0);
        ((android.widget.CheckBox) verify.getChildAt(1)).setChecked(true);
        ((android.widget.CheckBox) verify.getChildAt(2)).setChecked(true);
        // Pressing back makes the picker set its result, and that result intent is then delivered
        // to the add screen as if the picker had returned OK.
        functions.onBackPressed();
        shadowOf(add).receiveResult(privileges, Activity.RESULT_OK, shadowOf(functions).getResultIntent());
        // Submitting signs the account up and binds it; the screen finishing marks the end of that
        // work.
        add.findViewById(R.id.btn_add).performClick();
        AppStart.idleUntil(add::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // Exactly one sub-account must exist, so a duplicate bind would fail here.
        assertEquals(1, subs.size());
        SubAccountAnswers.SubAccount staff = subs.get(0);
        assertEquals("staff01", staff.login);
        // With one shop picked, shopIds is the demo shop id alone, with no separator.
        assertEquals(String.valueOf(demo.shopId), staff.shopIds);
        assertEquals("11,12", staff.functionIds);

        // Builds the ManagedShopAccountDo the info screen reads from the "managedshopaccountdo"
        // extra, filled from the recorded sub-account and marked IsEdit true.
        DPObject managed = new DPObject("ManagedShopAccountDo").edit().putInt("AccountId", staff.accountId)
                .putString("AccountName", staff.login).putInt("ShopId", demo.shopId).putString("ShopName", "示例餐厅")
                .putString("ShopIds", staff.shopIds).putString("MobileNo", staff.phone).putString("InterCode", "+86")
                .putString("Region", "中国").putBoolean("IsEdit", true).generate();
        Intent info = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://subaccountinfo")).putExtra("managedshopaccountdo", managed);
        assertEquals(SubAccountInfoActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(info, 0).activityInfo.name);
        // Opening the info screen is enough to start its request for function names.
        SubAccountInfoActivity infoScreen = Robolectric.buildActivity(SubAccountInfoActivity.class, info).setup().get();
        // Waits until findmodulenames was called exactly once and the screen's moduleName includes
        // function 11; a second call would keep this condition false.
        AppStart.idleUntil(() -> server.hits("/mapi/findmodulenames.mp") == 1 && infoScreen.moduleName != null
                && infoScreen.moduleName.contains("11"));
    }

    @Test
    public void aListedAccountIsEditedWithTheSignInServiceAndTheMerchantApi() throws Exception {
        // Seeds sub-account 700901 under the demo shop account before the list opens, so the
        // list's first load includes it.
        SubAccountAnswers.SubAccount staff = new SubAccountAnswers.SubAccount(700901, demo.shopAccountId, "staff01");
        staff.password = "staff123";
        staff.phone = "13900000001";
        staff.interCode = "86";
        staff.shopIds = String.valueOf(demo.shopId);
        staff.functionIds = "11";
        subs.add(staff);
        ManageShopAccountActivity manage = Robolectric.buildActivity(ManageShopAccountActivity.class).setup().get();
        android.widget.ListView list = ((com.dianping.widget.PullToRefreshListView) manage.findViewById(R.id.list)).getRefreshableView();
        // row returns -1 until the asynchronous load has put the account in the list.
        AppStart.idleUntil(() -> row(list, staff.accountId) >= 0);
        // No view is passed; the click only needs the position the account was found at.
        list.performItemClick(null, row(list, staff.accountId), 0);
        Intent info = shadowOf(manage).getNextStartedActivityForResult().intent;
        assertEquals(SubAccountInfoActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(info, 0).activityInfo.name);

        SubAccountInfoActivity edit = Robolectric.buildActivity(SubAccountInfoActivity.class, new Intent(info)).setup().get();
        // The edit screen loads the account's current functions; "11" matches what was seeded
        // above.
        AppStart.idleUntil(() -> "11".equals(edit.existingFunctionIds));
        edit.findViewById(R.id.edit).performClick();
        ((com.dianping.widget.BasicSingleEditItem) edit.findViewById(R.id.account)).getEditText().setText("staff02");
        ((com.dianping.widget.BasicSingleEditItem) edit.findViewById(R.id.pwd)).getEditText().setText("newpass1");
        edit.findViewById(R.id.permission).performClick();
        Intent privileges = shadowOf(edit).getNextStartedActivityForResult().intent;
        // Answers the permission picker directly with the extras it would return: a module name
        // and the function ids "11,12".
        shadowOf(edit).receiveResult(privileges, Activity.RESULT_OK,
                new Intent().putExtra("modulename", "验券").putExtra("functionids", "11,12"));
        edit.findViewById(R.id.btn_save_account).performClick();
        AppStart.idleUntil(edit::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The edit must reach the sign-in service's modifysub path exactly once.
        assertEquals(1, server.hits("/bizapi/modifysub"));
        // staff is the same object the server holds in subs, so these checks read the server's
        // updated record.
        assertEquals("staff02", staff.login);
        assertEquals("newpass1", staff.password);
        assertEquals("11,12", staff.functionIds);
    }

    @Test
    public void aWrongPhoneOnSaveLeavesNoSpinnerOverTheAccount() throws Exception {
        // Account 700902 is not seeded in subs; this test only checks how the screen reacts to the
        // rejected phone.
        DPObject managed = new DPObject("ManagedShopAccountDo").edit().putInt("AccountId", 700902)
                .putString("AccountName", "staff01").putInt("ShopId", demo.shopId).putString("ShopName", "示例餐厅")
                .putString("ShopIds", String.valueOf(demo.shopId)).putString("MobileNo", "13900000001")
                .putString("InterCode", "+86").putString("Region", "中国").putBoolean("IsEdit", true).generate();
        SubAccountInfoActivity edit = Robolectric.buildActivity(SubAccountInfoActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://subaccountinfo")).putExtra("managedshopaccountdo", managed)).setup().get();
        edit.findViewById(R.id.edit).performClick();
        ((PhoneNumberLayout) edit.findViewById(R.id.phone_number)).getEditText().setText("123");
        edit.findViewById(R.id.btn_save_account).performClick();

        assertEquals("请输入正确的手机号", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The latest dialog must exist and no longer be showing, so a progress dialog left open
        // after the rejected save fails this check.
        assertEquals(false, org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    /** The list row that shows the sub-account, or -1 until the list has it. */
    private static int row(android.widget.ListView list, int accountId) {
        // Scans every position, header rows included; items that are not DPObjects are skipped,
        // and the first matching AccountId wins.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof DPObject && ((DPObject) item).getInt("AccountId") == accountId) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void aTakenLoginAddsNoAccount() throws Exception {
        // The add screen reads the picked shops when it is built, so they are planted first.
        SharedConfig.INSTANCE.putSharedValue(DPApplication.instance(), "selectedShopsId",
                "[{\"shopName\":\"示例餐厅\",\"shopId\":\"" + demo.shopId + "\"}]");
        AddShopAccountActivity add = Robolectric.buildActivity(AddShopAccountActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://addshopaccount"))).setup().get();
        ((EditText) add.findViewById(R.id.account)).setText("demo123456");
        // The login is registered with the server only after it is typed and before submit, so the
        // sign-up request finds it already taken.
        server.state().addAccount(new MerchantApiState.Account(5002, demo.shopId, "demo123456", "x", "13900000002"));
        ((EditText) add.findViewById(R.id.pwd)).setText("staff123");
        ((PhoneNumberLayout) add.findViewById(R.id.phone_number)).getEditText().setText("13900000001");
        add.findViewById(R.id.choosepower).performClick();
        Intent privileges = shadowOf(add).getNextStartedActivityForResult().intent;
        shadowOf(add).receiveResult(privileges, Activity.RESULT_OK,
                new Intent().putExtra("modulename", "验券").putExtra("functionids", "11"));
        add.findViewById(R.id.btn_add).performClick();
        // Waits for the single sign-up request and then for the server's refusal to show as a
        // toast.
        AppStart.idleUntil(() -> server.hits("/bizapi/signupsub") == 1);
        AppStart.idleUntil(() -> "该账号已存在".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));

        // No sub-account is recorded, and the binding request is never sent after sign-up is
        // refused.
        assertEquals(0, subs.size());
        assertEquals(0, server.hits("/mapi/createorupdateaccount.mp"));
    }

    @Test
    public void theShopsAreChosenOnTheSelectShopsPicassoPage() throws Exception {
        AddShopAccountActivity add = Robolectric.buildActivity(AddShopAccountActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://addshopaccount"))).setup().get();
        // Choosing shops uses a plain start rather than a start for result, so the intent is read
        // with getNextStartedActivity.
        add.findViewById(R.id.chooseshop).performClick();
        Intent page = shadowOf(add).getNextStartedActivity();
        assertEquals(com.dianping.base.activity.PicassoActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(page, 0).activityInfo.name);
        com.dianping.base.activity.PicassoActivity picasso = Robolectric.buildActivity(
                com.dianping.base.activity.PicassoActivity.class, page).setup().get();
        // The arguments handed to the page's fragment show which script bundle it loads and which
        // edper it runs with.
        android.os.Bundle args = picasso.getPicassoFragment().getArguments();
        // The edper travels both as a query parameter on the bundle URL and as its own argument.
        assertEquals("key://MTAPicassoJS/src/merchantSelectShops-bundle.js?edper=" + merchant.edper, args.getString("url"));
        assertEquals(merchant.edper, args.getString("edper"));
    }

    @Test
    public void theBindShopListOffersTheAccountsShopsAskedOneFirst() throws Exception {
        // Adds a second shop, 1002, to the server so the account can own two shops.
        server.state().addShop(new MerchantApiState.Shop(1002, "示例餐厅", "二店"));
        ReceiptAnswers.Data receipts = server.answers(ReceiptAnswers.class);
        // The account's shops are listed with the demo shop first, so a list that shows 1002 first
        // proves the screen moved the asked-for shop to the top.
        receipts.accountShops.put(demo.shopAccountId, new java.util.ArrayList<>(java.util.Arrays.asList(demo.shopId, 1002)));

        // selectshopid names the shop that should be offered first.
        BindShopListActivity shops = Robolectric.buildActivity(BindShopListActivity.class,
                new Intent().putExtra("selectshopid", 1002)).setup().get();
        ListView list = ((PullToRefreshListView) shops.findViewById(R.id.list)).getRefreshableView();
        AppStart.idleUntil(() -> {
            // populateItems makes the shadow list build its rows from the adapter, and the loop
            // repeats it until two shop rows exist after the headers.
            shadowOf(list).populateItems();
            return list.getCount() > list.getHeaderViewsCount() + 1
                    && list.getItemAtPosition(list.getHeaderViewsCount() + 1) instanceof DPObject;
        });
        // Adapter rows begin after the header views, so the header count is the first shop's
        // position.
        int first = list.getHeaderViewsCount();
        assertEquals(1002, ((DPObject) list.getItemAtPosition(first)).getInt("ShopId"));
        // Clicking the second row picks the demo shop, which must come back as the "shopinfo"
        // result with RESULT_OK.
        shadowOf(list).performItemClick(first + 1);
        assertEquals(Activity.RESULT_OK, shadowOf(shops).getResultCode());
        assertEquals(demo.shopId, shadowOf(shops).getResultIntent().<DPObject>getParcelableExtra("shopinfo").getInt("ShopId"));
    }
}
