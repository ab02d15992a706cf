/*
 * Account management screen that lists the logged-in account plus cached linked shop accounts,
 * with a final row for adding an account, and shows a menu loaded from the server. Tapping another
 * account switches to it. If a locally known EPassportSDK user has the same login, that user is
 * selected first. The switch then updates accountService, the list and its cache, and sends switch
 * and clear-cache broadcasts. Adding an account goes through AddAccountCallback, which posts the
 * new User on EventBus; onEventMainThread then fetches that user's profile, and onRequestFinish
 * completes the same switch. dpAccountList is shared by the activity and its adapter, and users is
 * filled by a background thread.
 */
package com.dianping.account;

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
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.utils.AppNavigator;
import com.dianping.utils.DimensionUtils;
import com.dianping.utils.LogoutUtils;
import com.dianping.utils.ShopAccountCache;
import com.dianping.widget.BasicSingleItem;
import com.dianping.widget.TableView;
import com.dianping.widget.view.BasicAdapter;
import com.meituan.android.common.locate.reporter.ConfigCenter;
import com.meituan.android.mrn.engine.MRNManager;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.plugins.callbacks.RegisterCallback;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MyAccountPortalActivity extends MerchantActivity implements View.OnClickListener, TableView.OnItemClickListener {
    private AccountAdapter accountAdapter;
    private TableView accountTableView;
    private MApiRequestSpec getMenuInfoReq;
    private MApiRequestSpec getUserInfoReq;
    private TableView menuTableView;
    /**
     * Token held before the last switch started from the list; only onItemClick assigns it, and
     * switchSuccess passes it to the switch broadcast.
     */
    private String preToken;
    /**
     * Null until the background load in onCreate finishes. onItemClick treats null as "cannot
     * switch yet".
     */
    private List<User> users;

    /**
     * Static, so it holds no reference to the activity. Success reaches the activity only through
     * the posted event, and failure is ignored.
     */
    private static class AddAccountCallback extends RegisterCallback {
        @Override // com.meituan.epassport.plugins.callbacks.RegisterCallback
        public void onRegisterFailure(FragmentActivity fragmentActivity, Throwable th) {
        }

        @Override // com.meituan.epassport.plugins.callbacks.RegisterCallback
        public void onRegisterSuccess(FragmentActivity fragmentActivity, User user) {
            Log.d("addAccount", "account added");
            EventBus.getDefault().post(user);
        }
    }

    /**
     * Works directly on the activity's dpAccountList rather than on a copy, so changes made by
     * either side show up in the other.
     */
    public class AccountAdapter extends BasicAdapter {

        public DPObject getAccount(int i) {
            // Out-of-range indexes return null. With 2 accounts, index 2 is the add row and
            // returns null, which onItemClick uses to tell that row apart.
            return i < MyAccountPortalActivity.this.dpAccountList.size() ? MyAccountPortalActivity.this.dpAccountList.get(i) : null;
        }

        // One extra row for the "add account" entry.
        @Override
        public int getCount() {
            return MyAccountPortalActivity.this.dpAccountList.size() + 1;
        }

        @Override
        public long getItemId(int i) {
            return (long) i;
        }

        public void refresh() {
            // Rebuilds the list with the same order as setupView: current profile first when
            // logged in, then the cached accounts.
            MyAccountPortalActivity.this.dpAccountList.clear();
            if (MyAccountPortalActivity.this.isLogined()) {
                MyAccountPortalActivity.this.dpAccountList.add(MyAccountPortalActivity.this.accountService().profile());
            }
            MyAccountPortalActivity.this.dpAccountList.addAll(ShopAccountCache.getInstance(MyAccountPortalActivity.this).getCache());
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int i) {
            return getAccount(i);
        }

        // Replaces the entry with the same ShopAccountId, or appends it, then saves the list.
        public void updateAccount(DPObject dPObject) {
            if (dPObject != null) {
                // Linear search by ShopAccountId, leaving i at -1 when there is no match.
                int i = 0;
                while (true) {
                    if (i >= MyAccountPortalActivity.this.dpAccountList.size()) {
                        i = -1;
                        break;
                    } else if (MyAccountPortalActivity.this.dpAccountList.get(i).getInt("ShopAccountId") == dPObject.getInt("ShopAccountId")) {
                        break;
                    } else {
                        i++;
                    }
                }
                // With ids [10, 20], an object with id 20 is removed and reinserted at index 1,
                // keeping its place; id 30 gives -1 and is appended at index 2.
                if (i != -1) {
                    MyAccountPortalActivity.this.dpAccountList.remove(i);
                } else {
                    i = MyAccountPortalActivity.this.dpAccountList.size();
                }
                MyAccountPortalActivity.this.dpAccountList.add(i, dPObject);
                // Saves the whole list, which includes the current profile entry when logged in.
                ShopAccountCache.getInstance(MyAccountPortalActivity.this).saveCache(MyAccountPortalActivity.this.dpAccountList);
            }
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Each call inflates a fresh view; the recycled view argument is not reused.
            if (i < MyAccountPortalActivity.this.dpAccountList.size()) {
                DPObject account = getAccount(i);
                AccountItem accountItem = (AccountItem) LayoutInflater.from(MyAccountPortalActivity.this).inflate(PaladinResources.resolve(R.layout.account_item), viewGroup, false);
                accountItem.setAccountInfo(account);
                // The selection icon shows only on the row whose ShopAccountId matches the active
                // account.
                accountItem.setSelected(MyAccountPortalActivity.this.accountService().shopAccountId() == account.getInt("ShopAccountId"));
                return accountItem;
            }
            // The row past the last account is the "add linked account" entry, with an icon sized
            // to 10dp square.
            BasicSingleItem basicSingleItem = (BasicSingleItem) LayoutInflater.from(MyAccountPortalActivity.this).inflate(PaladinResources.resolve(R.layout.common_basic_single_item), viewGroup, false);
            basicSingleItem.setTitle("添加关联账号");
            basicSingleItem.setIndicator(0);
            basicSingleItem.setTitleColor(Color.parseColor("#FF640C"));
            basicSingleItem.setTitleSize((int) MyAccountPortalActivity.this.getResources().getDimension(R.dimen.text_size_15));
            basicSingleItem.setIconSize(DimensionUtils.dpToPx(MyAccountPortalActivity.this, 10.0f), DimensionUtils.dpToPx(MyAccountPortalActivity.this, 10.0f));
            basicSingleItem.setIcon(PaladinResources.resolve(R.drawable.icon_add_yellow));
            basicSingleItem.setClickable(true);
            return basicSingleItem;
        }
    }

    private ArrayList<DPObject> dpAccountList = new ArrayList<>();
    /**
     * onActivityResult refreshes the list only when a result with this code comes back as
     * RESULT_OK.
     */
    public final int REQUEST_CODE_CHANGE = 65321;

    static {
        PaladinResources.register("b35813903f084536224cdb953a215044");
    }

    private void getUserInfo(String str) {
        // The response is handled by the first branch of onRequestFinish, and failure by
        // onRequestFailed.
        this.getUserInfoReq = mapiPost("https://api.merchant.example/mapi/loginbyedper.mp", this, "edper", str);
        mapiService().exec(this.getUserInfoReq, this);
    }

    private void initView() {
        this.accountTableView = (TableView) findViewById(R.id.account_list);
        this.menuTableView = (TableView) findViewById(R.id.menu_list);
        findViewById(R.id.logout).setOnClickListener(this);
    }

    /**
     * EventBus calls this on the main thread for any posted User, for example from
     * AddAccountCallback. It selects that user in the SDK, then fetches the profile with the
     * user's access token.
     */
    public void onEventMainThread(User user) {
        EPassportSDK.getInstance().changeUserName(this, user);
        getUserInfo(user.getAccessToken());
    }

    @Override // com.dianping.widget.TableView.OnItemClickListener
    public void onItemClick(TableView tableView, View view, int i, long id) {
        // A null account means the add row was tapped.
        DPObject account = this.accountAdapter.getAccount(i);
        if (account != null) {
            // Tapping the already active account does nothing.
            if (accountService().shopAccountId() != account.getInt("ShopAccountId")) {
                this.preToken = accountService().token();
                // While the background user load is unfinished, the user only gets a "cannot
                // switch right now" toast.
                if (this.users != null) {
                    boolean found = false;
                    Iterator<User> it = this.users.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        User next = it.next();
                        // Matches on login name equal to the row's AccountName; the first match
                        // wins.
                        if (next.getLogin().equals(account.getString("AccountName"))) {
                            found = true;
                            EPassportSDK.getInstance().changeUserName(this, next);
                            break;
                        }
                    }
                    // Records whether the switch was tied to an SDK user ("unify") or not ("dp");
                    // commit writes synchronously.
                    if (found) {
                        preferences().edit().putString("loginfrom", "unify").commit();
                    } else {
                        preferences().edit().putString("loginfrom", "dp").commit();
                    }
                    // The switch goes ahead even without a matching SDK user, using the row's own
                    // account object.
                    switchSuccess(account);
                    return;
                }
                showToast("暂时无法切换用户，请稍后再试");
            }
        } else {
            EPassportSDK.getInstance().addAccount(this, new AddAccountCallback());
        }
    }

    private void switchSuccess(DPObject dPObject) {
        // Order matters: the service gets the new profile first, then the adapter replaces the
        // entry and saves the cache, then the broadcasts go out with the prior token.
        if (dPObject != null) {
            accountService().update(dPObject);
            this.accountAdapter.updateAccount(dPObject);
            AppNavigator.sendSwitchAccountBroadcast(this, this.preToken);
            AppNavigator.sendClearCacheBroadcast(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 65321 equals REQUEST_CODE_CHANGE; other codes and results are ignored.
        if (resultCode == RESULT_OK && requestCode == 65321) {
            this.accountAdapter.refresh();
        }
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        if (view.getId() == R.id.logout) {
            // Only the confirm button leads to logout; cancel just closes the dialog.
            showSimpleAlertDialog("您确定退出该账号吗？", "退出后下次需要重新输入账号和密码！", "确定", new DialogInterface.OnClickListener() {
                @Override // android.content.DialogInterface.OnClickListener
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    MyAccountPortalActivity.this.doLogout();
                }
            }, "取消", new DialogInterface.OnClickListener() {
                @Override // android.content.DialogInterface.OnClickListener
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
        }
    }

    private void doLogout() {
        // The progress dialog stays up while the cache is cleared and the logout broadcast is
        // sent.
        showProgressDialog("正在退出...");
        LogoutUtils.clearCache(DPApplication.instance().getApplicationContext());
        AppNavigator.sendLogoutBroadcast(this);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Must be paired with the unregister in onDestroy, or EventBus keeps a reference to this
        // activity.
        EventBus.getDefault().register(this);
        // getAllUsers runs off the main thread. Its result lands in a field that onItemClick reads
        // on the main thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                MyAccountPortalActivity.this.users = EPassportSDK.getInstance().getAllUsers(MyAccountPortalActivity.this);
            }
        });
        thread.start();
        // initView must come first because setupView and the menu response write into the table
        // views it binds.
        initView();
        setupView();
        requestMenu();
        // Defaults to false; only when enabled is the JS bundle preloaded through MRNManager.
        if (ConfigCenter.getConfigSharePreference(getApplicationContext()).getBoolean("prefetch_bridge_accountList", false)) {
            MRNManager.preLoadJsBundle(getApplicationContext(), "rn_gc_merchant-business-accountmanagement-mrnmodules");
        }
    }

    private void requestMenu() {
        // Caching is disabled, so the menu is fetched fresh on every creation.
        this.getMenuInfoReq = mapiGet("https://api.merchant.example/gateway/amp/general/app/account/manage/menu", this, CacheType.DISABLED);
        mapiService().exec(this.getMenuInfoReq, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onSetContentView() {
        setContentView(PaladinResources.resolve(R.layout.my_account_portal_activity));
    }

    @Override
    public void onRequestFinish(MApiRequestSpec mApiRequestSpec, MApiResponse mApiResponse) {
        if (mApiRequestSpec == this.getUserInfoReq) {
            this.getUserInfoReq = null;
            DPObject dPObject = (DPObject) mApiResponse.getResult();
            // A profile fetched through getUserInfo always comes from an SDK user, so the source
            // is recorded as "unify".
            preferences().edit().putString("loginfrom", "unify").commit();
            switchSuccess(dPObject);
        } else if (this.getMenuInfoReq == mApiRequestSpec) {
            this.getMenuInfoReq = null;
            // Each menu entry becomes one row, added to the table in response order.
            for (final DPObject menuObject : ((DPObject) mApiResponse.getResult()).getArray("accountManageMenuList")) {
                BasicSingleItem basicSingleItem = (BasicSingleItem) LayoutInflater.from(this).inflate(PaladinResources.resolve(R.layout.account_menu), (ViewGroup) null, false);
                basicSingleItem.setTitle(menuObject.getString("menuName"));
                final String skipUrl = menuObject.getString("skipUrl");
                // Entries with an empty or missing skipUrl are shown but do nothing when tapped.
                if (!TextUtils.isEmpty(skipUrl)) {
                    basicSingleItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MyAccountPortalActivity.this.startActivity(skipUrl);
                        }
                    });
                }
                this.menuTableView.addView(basicSingleItem);
            }
        }
    }

    @Override
    public void onRequestFailed(MApiRequestSpec mApiRequestSpec, MApiResponse mApiResponse) {
        // Only profile-fetch failures are handled. A failed menu request leaves the menu empty,
        // and the server's message is shown as a toast.
        if (mApiRequestSpec == this.getUserInfoReq) {
            dismissDialog();
            this.getUserInfoReq = null;
            showShortToast(mApiResponse.getMsg().content());
        }
    }

    public void setupView() {
        // Builds the initial list the same way refresh does, then attaches the adapter and the
        // row-click handler.
        if (isLogined()) {
            this.dpAccountList.add(accountService().profile());
        }
        this.dpAccountList.addAll(ShopAccountCache.getInstance(this).getCache());
        this.accountAdapter = new AccountAdapter();
        this.accountTableView.setAdapter(this.accountAdapter);
        this.accountTableView.setOnItemClickListener(this);
    }
}
