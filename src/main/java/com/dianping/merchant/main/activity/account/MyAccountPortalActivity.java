/*
 * Manages linked accounts. A list shows the logged-in profile first, then the accounts stored by
 * MyAccountPortalHelper, then a final "add" row; below it a menu is built from a server response.
 * Tapping another account switches to it. The SDK user list, loaded on a background thread in
 * onCreate, decides whether "loginfrom" is saved as "unify" or "dp". switchSuccess then stores the
 * profile, saves the list, logs out the old token and restarts at home. The add row starts the SDK
 * add-account flow. Its Hook posts the new User on EventBus, and onEventMainThread fetches that
 * user's profile, which leads into the same switchSuccess path.
 */
package com.dianping.merchant.main.activity.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.utils.AppBadgeUtil;
import com.dianping.utils.IntentUtils;
import com.dianping.utils.MyAccountPortalHelper;
import com.dianping.utils.PXUtils;
import com.dianping.widget.AccountItem;
import com.dianping.widget.BasicSingleItem;
import com.dianping.widget.TableView;
import com.dianping.widget.view.BasicAdapter;
import com.meituan.android.common.locate.reporter.ConfigCenter;
import com.meituan.android.mrn.engine.MRNManager;
import com.meituan.android.paladin.b;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.plugins.callbacks.EpassportAccountAddHook;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MyAccountPortalActivity extends MerchantActivity implements View.OnClickListener, TableView.OnItemClickListener {
    private TableView accountTableView;
    private TableView menuTableView;
    private AccountAdapter accountAdapter;
    private MApiRequest getUserInfoReq;
    /**
     * edper token of the account being left, captured before switching so that
     * logoutForSwitchAccount can end that session after the new profile is stored.
     */
    private String preToken;
    /**
     * Only a RESULT_OK carrying this request code refreshes the account list in onActivityResult.
     */
    public final int REQUEST_CODE_CHANGE = 65321; // 切换账户
    private ArrayList<DPObject> dpAccountList = new ArrayList<>();
    private MApiRequest getMenuInfoReq;
    /**
     * Written by the background thread started in onCreate and null until that thread finishes.
     * onItemClick refuses to switch while it is null.
     */
    private List<User> users;

    static {
        b.a("96112d9fa15cc86e9be40d9358300b60");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is needed so that User events posted by Hook reach onEventMainThread. It is
        // undone in onDestroy.
        EventBus.getDefault().register(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                users = EPassportSDK.getInstance().getAllUsers(MyAccountPortalActivity.this);
            }
        }).start();
        initView();
        setupView();
        requestMenu();
        // The preload runs only when this config flag is set. It defaults to false.
        if (ConfigCenter.getConfigSharePreference(getApplicationContext()).getBoolean("prefetch_bridge_accountList", false)) {
            MRNManager.preLoadJsBundle(getApplicationContext(), "rn_gc_merchant-business-accountmanagement-mrnmodules");
        }
    }

    private void requestMenu() {
        // Caching is disabled, so the menu is fetched from the server every time this screen
        // opens.
        getMenuInfoReq = mapiGet("https://apie.dianping.com/gateway/amp/general/app/account/manage/menu",
                this, CacheType.DISABLED);
        mapiService().exec(getMenuInfoReq, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        accountTableView = (TableView) findViewById(R.id.account_list);
        menuTableView = (TableView) findViewById(R.id.menu_list);
        findViewById(R.id.logout).setOnClickListener(this);
    }

    public void setupView() {
        // The current profile goes to index 0, ahead of the stored accounts. refreshAccountList
        // rebuilds the list in the same order.
        if (isLogined()) {
            dpAccountList.add(accountService().profile());
        }
        dpAccountList.addAll(MyAccountPortalHelper.instance(this).accountList());
        accountAdapter = new AccountAdapter();
        accountTableView.setAdapter(accountAdapter);
        accountTableView.setOnItemClickListener(this);
    }

    @Override
    protected void onSetContentView() {
        setContentView(b.a(R.layout.my_account_portal_activity));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.logout) {
            showSimpleAlertDialog("您确定退出该账号吗？", "退出后下次需要重新输入账号和密码！", "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    doLogout();
                }
            }, "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onItemClick(TableView parent, View view, int position, long id) {
        // Returns null for the last position, which is the add row. That null is what sends the
        // click to the add-account flow.
        DPObject account = accountAdapter.getItem(position);
        if (account != null) {
            // Tapping the account that is already active does nothing.
            if (accountService().shopAccountId() != account.getInt("ShopAccountId")) { // 选择一个新的用户
                preToken = accountService().edper();
                if (users != null) {
                    boolean bHasLoginFromUNify = false;
                    for (User user : users) {
                        // An SDK user is matched to the tapped row by comparing its login with the
                        // row's AccountName. Only the first match is switched in the SDK.
                        if (user.getLogin().equals(account.getString("AccountName"))) {
                            bHasLoginFromUNify = true; // 有统一登录
                            EPassportSDK.getInstance().changeUserName(this, user);
                            break;
                        }
                    }
                    // Both branches go on to switchSuccess. The only difference is the "loginfrom"
                    // value saved before the switch.
                    if (bHasLoginFromUNify) { // 有统一登录, loginfrom = unify
                        preferences().edit().putString("loginfrom", "unify").commit();
                    } else {
                        preferences().edit().putString("loginfrom", "dp").commit();
                    }

                    switchSuccess(account);
                } else {
                    // Reached while the background load of users has not finished.
                    showToast("暂时无法切换用户，请稍后再试");
                }
            }
        } else {
            // 添加账户
            EPassportSDK.getInstance().addAccount(this, new Hook());
        }
    }

    private void switchSuccess(DPObject dpResultAccount) {
        // A null profile, for example an empty response from getUserInfo, leaves the current
        // account unchanged.
        if (dpResultAccount == null)
            return;
        // update account
        accountService().update(dpResultAccount);
        // Replaces or appends the entry and saves the list through the helper. No redraw is needed
        // because the activity stack is cleared right after.
        accountAdapter.addAccount(dpResultAccount);
        // logout old account
        IntentUtils.logoutForSwitchAccount(this, preToken);
        // jump home
        IntentUtils.goHomeClearTask(this);
    }

    private void doLogout() {
        showProgressDialog("正在退出...");
        // Clears the launcher badge count to zero before logging out.
        AppBadgeUtil.setBadge(DPApplication.instance().getApplicationContext(), 0);
        IntentUtils.logout(this);
    }

    /**
     * Static, so it holds no reference to the activity and hands the user over only through
     * EventBus. Failures are ignored, leaving the list unchanged.
     */
    private static class Hook extends EpassportAccountAddHook {
        @Override
        public void onSuccess(FragmentActivity activity, User user) {
            Log.d("addAccount", "onSuccess");
            EventBus.getDefault().post(user);
        }

        @Override
        public void onFailure(FragmentActivity activity, Throwable tr) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CHANGE) {
                accountAdapter.refreshAccountList();
            }
        }
    }

    private void getUserInfo(String edper) {
        getUserInfoReq = mapiPost("https://apie.dianping.com/mapi/loginbyedper.mp", this, "edper", edper);
        mapiService().exec(getUserInfoReq, this);
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        if (request == getUserInfoReq) {
            getUserInfoReq = null;
            // A null result makes switchSuccess return without switching.
            DPObject dpResultAccount = (DPObject) response.result();
            // Accounts added through the SDK are always recorded as "unify" logins.
            preferences().edit().putString("loginfrom", "unify").commit();
            switchSuccess(dpResultAccount);
        } else if (getMenuInfoReq == request) {
            getMenuInfoReq = null;
            DPObject result = (DPObject) response.result();
            // Each entry becomes one row. Rows with an empty skipUrl get no click listener, so
            // tapping them does nothing.
            DPObject[] menuList = result.getArray("accountManageMenuList");
            for (DPObject menu : menuList) {
                BasicSingleItem menuItem = (BasicSingleItem) LayoutInflater.from(this).inflate(b.a(R.layout.account_menu), null);
                menuItem.setTitle(menu.getString("menuName"));
                String skipUrl = menu.getString("skipUrl");
                if (!TextUtils.isEmpty(skipUrl)) {
                    menuItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(skipUrl);
                        }
                    });
                }
                menuTableView.addView(menuItem);
            }
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        // Only profile failures are handled here. A failed menu request leaves the menu empty.
        if (request == getUserInfoReq) {
            dismissDialog();
            getUserInfoReq = null;
            showShortToast(response.message().content());
        }
    }

    // 添加账户成功后由 EventBus 回调
    public void onEventMainThread(User user) {
        // The account is switched in the SDK first, then the profile is fetched by access token,
        // and onRequestFinish completes the switch.
        EPassportSDK.getInstance().changeUserName(this, user);
        getUserInfo(user.getAccessToken());
    }

    public class AccountAdapter extends BasicAdapter {
        @Override
        public int getCount() {
            // One row more than the accounts, for the trailing add row.
            return dpAccountList.size() + 1;
        }

        @Override
        public DPObject getItem(int position) {
            if (position < dpAccountList.size()) {
                return dpAccountList.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < dpAccountList.size()) {
                DPObject item = getItem(position);
                AccountItem accountItem = (AccountItem) LayoutInflater.from(MyAccountPortalActivity.this).inflate(b.a(R.layout.account_item), parent, false);
                accountItem.setAccountInfo(item);
                // Marks the row whose ShopAccountId equals the active account's id.
                accountItem.setSelected(accountService().shopAccountId() == item.getInt("ShopAccountId"));
                return accountItem;

            } else {
                // Styles the trailing add row, with a 10dp by 10dp icon and a 15 text size title.
                BasicSingleItem item = (BasicSingleItem) LayoutInflater.from(MyAccountPortalActivity.this).inflate(b.a(R.layout.common_basic_single_item), parent, false);
                item.setTitle("添加关联账号");
                item.setIndicator(0);
                item.setTitleColor(Color.parseColor("#FF640C"));
                item.setTitleSize((int) getResources().getDimension(R.dimen.text_size_15));
                item.setIconSize(PXUtils.dip2px(MyAccountPortalActivity.this, 10), PXUtils.dip2px(MyAccountPortalActivity.this, 10));
                item.setIcon(b.a(R.drawable.icon_add_yellow));
                item.setClickable(true);
                return item;
            }
        }

        // 如果是回调通知的，请调用refreshAccountList
        public void refreshAccountList() {
            // Clears the list before refilling it so that entries are not duplicated.
            dpAccountList.clear();
            if (isLogined()) {
                dpAccountList.add(accountService().profile());
            }
            dpAccountList.addAll(MyAccountPortalHelper.instance(MyAccountPortalActivity.this).accountList());
            notifyDataSetChanged();
        }

        public ArrayList<DPObject> accountList() {
            return dpAccountList;
        }

        // 删除账户 添加新账户
        public void addAccount(DPObject account) {
            if (account == null)
                return;
            int targetPos = -1;
            // 寻找相同的账户
            for (int pos = 0; pos < dpAccountList.size(); pos++) {
                if (dpAccountList.get(pos).getInt("ShopAccountId") == account.getInt("ShopAccountId")) {
                    targetPos = pos;
                    break;
                }
            }
            if (targetPos != -1) { // 找到相同账户
                dpAccountList.remove(targetPos);
            } else { // 没找到相同账户
                targetPos = dpAccountList.size();
            }
            dpAccountList.add(targetPos, account);
            MyAccountPortalHelper.instance(MyAccountPortalActivity.this).updateAccount(dpAccountList);
        }

        public void removeAccount(DPObject account) {
            if (account == null)
                return;
            // Changes only the in-memory list and redraws it. Unlike addAccount, nothing is saved
            // through the helper.
            dpAccountList.remove(account);
            notifyDataSetChanged();
        }
    }
}
