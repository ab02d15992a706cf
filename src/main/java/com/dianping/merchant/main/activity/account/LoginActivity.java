/*
 * Runs the merchant login screen: a username and password form, a picker over remembered account
 * names, and links to password retrieval and phone-code login. A saved sso_token found at startup
 * triggers a user-info request, and if that reply sets SSOFlag, a dialog offers one-tap login with
 * the token. Replies to the password login and the token login both reach onRequestFinish. It
 * records the account and passes the result to checkLoginResult, which opens a follow-up screen,
 * shows a block message or calls loginSuccess. loginSuccess hands the result to the account
 * service, then jump forwards to the launch intent's "intent" extra only when it resolves to an
 * activity of this package, and otherwise to the launch page.
 */
package com.dianping.merchant.main.activity.account;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dianping.app.DeviceInfo;
import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.debug.DebugWindowService;
import com.dianping.dppos.R;
import com.dianping.util.Logger;
import com.dianping.utils.AccountHistory;
import com.dianping.utils.AppNavigator;
import com.dianping.utils.KeyboardUtils;
import com.dianping.utils.StringUtils3;
import com.dianping.widget.CircleImageView;
import com.dianping.widget.view.NovaButton;
import com.meituan.android.paladin.b;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class LoginActivity extends MerchantActivity implements OnClickListener {

    public static final int MAX_ACCOUNT_COUNT = 6;

    EditText userNameEditText;

    EditText pwdEditText;

    Button loginButton;

    View userHistoryView;

    /**
     * Request codes for startActivityForResult. onActivityResult only branches on
     * REQUEST_CODE_CHANGE and REQUEST_INTEGRITY_VERFICATION; an OK result under any code,
     * including FORGET and PHONE, ends in loginSuccess. REQUEST_CODE_CHANGE is shared by the
     * phone-binding and password-change screens.
     */
    public final int REQUEST_CODE_CHANGE = 0xff01;
    public final int REQUEST_CODE_FORGET = 0xff11;
    public final int REQUEST_CODE_PHONE = 0xff21;
    public final int REQUEST_INTEGRITY_VERFICATION = 0xff31;

    /**
     * Filled from AccountHistory in onCreate. Entry 0 prefills the username field, and the whole
     * list, in order, feeds the account picker.
     */
    ArrayList<String> accountList = new ArrayList<String>();

    /**
     * Non-null while a password login is in flight. login() uses it to refuse a second submit, and
     * both callbacks and the cancel handler clear it.
     */
    private MApiRequestSpec loginReq;
    /**
     * Last login result, kept so onActivityResult can finish the login once a follow-up screen
     * returns OK.
     */
    private DPObject dpLoginResult;

    private MApiRequestSpec getUserInfoReq;
    private MApiRequestSpec loginByTokenReq;
    /**
     * Read once from preferences in onCreate and sent by both getUserInfo and loginByToken.
     */
    private String token;
    private String userImageUrl;
    private CircleImageView userImage;
    private Intent mExtraIntent;

    /**
     * Time of onCreate, against which mReceiver measures its window.
     */
    long startMills;
    /**
     * Starts from DeviceInfo.isDebuggable(). Once true, mReceiver ignores further plug events, so
     * debug mode is entered at most once.
     */
    private boolean isDebug;

    static {
        b.a("58a7c4b8a45cf1c0150c7b0455a72cd0");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();

        // Prefill the username with the first remembered account, and reveal the picker only when
        // there is history to choose from.
        accountList = AccountHistory.getInstance(this).getHistory();
        if (!StringUtils3.isEmpty(accountList)) {
            userHistoryView.setVisibility(View.VISIBLE);
            userNameEditText.setText(accountList.get(0));
            userNameEditText.setSelection(userNameEditText.getText().length());
        }

        SharedPreferences p = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        token = p.getString("sso_token", "");

        // The token is removed from preferences right after the request is sent, so each saved
        // token prompts at most once. The field keeps its copy for loginByToken.
        if (token != null && !"".equals(token)) {
            getUserInfo();
            p.edit().remove("sso_token").apply();
        }

        // Registered here and unregistered in onDestroy; the two must stay paired, because
        // unregistering a receiver that was never registered throws.
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        startMills = System.currentTimeMillis();
        registerReceiver(mReceiver, filter);
        isDebug = DeviceInfo.isDebuggable();

        Intent intent = getIntent();
        mExtraIntent = intent != null ? (Intent) intent.getParcelableExtra("intent") : null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the forwarded intent with the one from the new launch, or clears it when the
        // new launch carries none.
        mExtraIntent = intent != null ? (Intent) intent.getParcelableExtra("intent") : null;
    }

    @Override
    protected boolean needCheckLogin() {
        return false;
    }

    @Override
    protected boolean needCheckUpload() {
        return true;
    }

    @Override
    protected void onSetContentView() {
        setContentView(b.a(R.layout.login_activity));
    }

    @Override
    public void onClick(View view) {
        if (view == loginButton) {
            login();
        } else if (view == userHistoryView) {
            // The chosen index maps straight back into accountList, and the cursor moves to the
            // end of the inserted name.
            new AlertDialog.Builder(this).setTitle("选择账号").setItems(accountList.toArray(new String[accountList.size()]), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    userNameEditText.setText(accountList.get(which));
                    userNameEditText.setSelection(userNameEditText.getText().length());
                }
            }).show();
        } else if (view.getId() == R.id.retrieve) {
            // Both screens return through onActivityResult, where an OK result calls loginSuccess
            // with whatever dpLoginResult holds at that moment.
            startActivityForResult("dpmer://retrievetype", REQUEST_CODE_FORGET);
        } else if (view.getId() == R.id.login_by_phone) {
            startActivityForResult("dpmer://loginbyphone", REQUEST_CODE_PHONE);
        }
    }

    @Override
    public boolean canBack() {
        // Opens the launch page before deferring to the base class, so backing out of this screen
        // lands there.
        AppNavigator.openLaunchPage((Context) this);
        return super.canBack();
    }

    private void initView() {
        userNameEditText = (EditText) findViewById(R.id.username);
        pwdEditText = (EditText) findViewById(R.id.pwd);
        userHistoryView = findViewById(R.id.username_history);

        loginButton = (Button) findViewById(R.id.login_btn);
        loginButton.setOnClickListener(this);
        userHistoryView.setOnClickListener(this);
        findViewById(R.id.retrieve).setOnClickListener(this);
        findViewById(R.id.login_by_phone).setOnClickListener(this);
    }

    /**
     * Builds the SSO prompt from the user-info reply. An empty UserName or UserImageUrl leaves the
     * layout's own text or image in place. The login button starts loginByToken and closes the
     * dialog, while close only dismisses it.
     */
    private void showSSOAlert(final DPObject dpObject) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();//必须在setContentView之前调用
        Window window = dialog.getWindow();
        window.setContentView(b.a(R.layout.sso_alertdialog));
        String userName = dpObject.getString("UserName");
        if (userName != null && !"".equals(userName)) {
            TextView tv = (TextView) window.findViewById(R.id.sso_username);
            tv.setText(userName);
        }
        userImageUrl = dpObject.getString("UserImageUrl");
        if (userImageUrl != null && !"".equals(userImageUrl)) {
            userImage = (CircleImageView) window.findViewById(R.id.sso_imageview);
            ImageLoader.getInstance().displayImage(userImageUrl, userImage);
        }
        NovaButton loginButton = (NovaButton) window.findViewById(R.id.login);
        loginButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                loginByToken();
                dialog.dismiss();
            }
        });
        NovaButton closeButton = (NovaButton) window.findViewById(R.id.close);
        closeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void getUserInfo() {
        getUserInfoReq = mapiPost("https://merchant-api.example/mapi/getuserinfo.mp", this, "token", token);
        mapiService().exec(getUserInfoReq, this);
    }


    /**
     * Sends the token kept from onCreate; the reply is handled in the loginByTokenReq branch of
     * onRequestFinish.
     */
    private void loginByToken() {
        loginByTokenReq = mapiPost("https://merchant-api.example/mapi/loginbytoken.mp", this, "token", token);
        mapiService().exec(loginByTokenReq, this);
    }

    /**
     * Fields are checked in order, stopping at the first empty one with an alert and focus on it.
     * Only after both pass does the in-flight check run, so a repeated tap while a request is
     * pending does nothing.
     */
    private void login() {
        String username = userNameEditText.getText().toString();
        String pwd = pwdEditText.getText().toString();

        if (TextUtils.isEmpty(username)) {
            showAlertDialog("提示", "请输入用户名");
            userNameEditText.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(pwd)) {
            showAlertDialog("提示", "请输入密码");
            pwdEditText.requestFocus();
            return;
        }

        //防二次登录
        if (loginReq != null) {
            return;
        }

        // The progress dialog is shown after exec so that cancelling it reaches
        // onProgressDialogCancel, which aborts this request.
        loginReq = mapiPost("https://merchant-api.example/mapi/login.mp", this, "user", username, "pass", pwd);
        mapiService().exec(loginReq, this);
        showProgressDialog("正在登录...");
    }

    @Override
    public void onRequestFinish(MApiRequestSpec request, MApiResponse response) {
        if (request == loginReq) {
            dismissDialog();
            loginReq = null;
            dpLoginResult = (DPObject) response.getResult();
            // Records whatever text is in the username field when the reply arrives, before any
            // follow-up screen runs.
            AccountHistory.getInstance(this).addHistory(this, userNameEditText.getText().toString());
            checkLoginResult(dpLoginResult);
        } else if (request == getUserInfoReq) {
            getUserInfoReq = null;
            DPObject dpObject = (DPObject) response.getResult();
            // A reply without SSOFlag set ends the SSO path with no prompt.
            boolean flag = dpObject.getBoolean("SSOFlag");
            if (flag) {
                showSSOAlert(dpObject);
            }
        } else if (request == loginByTokenReq) {
            dismissDialog();
            dpLoginResult = (DPObject) response.getResult();
            // Token login records the numeric ShopAccountId as text, e.g. 12345 becomes "12345",
            // rather than a typed username.
            AccountHistory.getInstance(this).addHistory(this, dpLoginResult.getInt("ShopAccountId") + "");
            loginByTokenReq = null;
            checkLoginResult(dpLoginResult);
        }
    }

    @Override
    public void onRequestFailed(MApiRequestSpec request, MApiResponse response) {
        // Only the two login requests show the server's message. A failed user-info request just
        // clears its field, leaving the form usable.
        if (request == loginReq) {
            dismissDialog();
            loginReq = null;
            showShortToast(response.getMsg().content());
        } else if (request == getUserInfoReq) {
            getUserInfoReq = null;
        } else if (request == loginByTokenReq) {
            dismissDialog();
            loginByTokenReq = null;
            showShortToast(response.getMsg().content());
        }
    }

    @Override
    public void onProgressDialogCancel() {
        // Only login() shows the progress dialog, so the first branch is the usual one; the others
        // abort whichever request is still held.
        if (loginReq != null) {
            mapiService().abort(loginReq, this, true);
            loginReq = null;
        } else if (getUserInfoReq != null) {
            mapiService().abort(getUserInfoReq, this, true);
            getUserInfoReq = null;
        } else if (loginByTokenReq != null) {
            mapiService().abort(loginByTokenReq, this, true);
            loginByTokenReq = null;
        }
    }

    @Override
    public void onPause() {
        KeyboardUtils.hideSoftInput(pwdEditText);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // REQUEST_CODE_CHANGE may swap in the merchantaccount extra as the result. After integrity
        // verification, the username field's text is added to history. Any OK result then tries
        // loginSuccess.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CHANGE && data != null) {
                dpLoginResult = data.getParcelableExtra("merchantaccount");
            }

            if (requestCode == REQUEST_INTEGRITY_VERFICATION) {
                AccountHistory.getInstance(this).addHistory(this, userNameEditText.getText().toString());
            }

            loginSuccess(dpLoginResult);
        }
    }

    /**
     * mExtraIntent is cleared before use so it can be opened at most once. This screen finishes on
     * both paths.
     */
    private void jump() {
        Intent target = mExtraIntent;
        mExtraIntent = null;
        if (target != null && resolveOwnActivity(target)) {
            startActivity(target);
        } else {
            AppNavigator.openLaunchPage(this);
        }
        finish();
    }

    /**
     * Accepts the target only when the package manager resolves it to an activity in this app's
     * own package. On acceptance the component is pinned so the start goes to exactly that
     * activity. The read, write, persistable and prefix URI grant flags are cleared, so the
     * forwarded intent carries none of them.
     */
    private boolean resolveOwnActivity(Intent target) {
        ComponentName component = target.resolveActivity(getPackageManager());
        if (component == null || !getPackageName().equals(component.getPackageName())) {
            return false;
        }
        target.setComponent(component);
        target.setFlags(target.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        return true;
    }

    /**
     * Checks run in fixed priority: phone binding, then password change (both pass Edper), then
     * InterceptRequirement 1 for integrity verification with phone and country code, then 2 for a
     * blocked-account toast. Any other value, e.g. 0, logs in directly.
     */
    private void checkLoginResult(DPObject dpObject) {
        if (dpObject.getBoolean("NeedBindPhone")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://changephone"));
            intent.putExtra("edper", dpObject.getString("Edper"));
            startActivityForResult(intent, REQUEST_CODE_CHANGE);
        } else if (dpObject.getBoolean("NeedChangePwd")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://changepwd"));
            intent.putExtra("edper", dpObject.getString("Edper"));
            startActivityForResult(intent, REQUEST_CODE_CHANGE);
        } else if (dpObject.getInt("InterceptRequirement") == 1) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://integrityverification"));
            intent.putExtra("phone", dpObject.getString("PhoneNo"));
            intent.putExtra("countrycode", dpObject.getString("InterCode"));
            startActivityForResult(intent, REQUEST_INTEGRITY_VERFICATION);
        } else if (dpObject.getInt("InterceptRequirement") == 2) {
            showShortToast("该帐号已被屏蔽登录");
        } else {
            loginSuccess(dpObject);
        }
    }

    /**
     * A null result, as when onActivityResult runs before any login reply, does nothing.
     */
    private void loginSuccess(DPObject dpObject) {
        if (dpObject != null) {
            accountService().login(dpObject);
            jump();
        }
    }

    // Plugging in a headset within 10 seconds of opening this screen switches to debug mode
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                // The state extra is 1 on plug-in; unplug events are ignored.
                boolean isAccessoryPlugged = intent.getIntExtra("state", 0) == 1;
                // E.g. a plug at 9,500 ms after onCreate passes, while one at 10,000 ms does not.
                if (isAccessoryPlugged && (System.currentTimeMillis() - startMills < 10000) && !isDebug) {
                    isDebug = true;
                    showToast("Debug模式");
                    Logger.minLevel = 2;
                    startService(new Intent(LoginActivity.this, DebugWindowService.class));
                    startActivity("dpmer://debug");
                }
            }
        }
    };
}
