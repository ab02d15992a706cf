/*
 * Creates a sub-account in two stages. First the registration presenter registers the name,
 * password and phone. Then the id it returns is posted, together with the chosen shops and
 * permissions, to the account-creation endpoint. Before registering, the form is validated and a
 * similarity check asks the server whether an existing account has the same shops and functions,
 * which the user may accept. The shop choice arrives through a shared config value read in
 * onResume, and the permission choice arrives in onActivityResult under request code 2.
 */
package com.dianping.merchant.main.activity.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSON;
import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.titans.utils.SharedConfig;
import com.dianping.utils.OtherUtils;
import com.dianping.utils.TitansIntentUtils;
import com.dianping.widget.PhoneNumberLayout;
import com.dianping.widget.view.NovaBasicSingleItem;
import com.meituan.android.paladin.b;
import com.meituan.epassport.libcore.modules.registersubaccount.EPassportRegisterSubAccountPresenter;
import com.meituan.epassport.libcore.modules.registersubaccount.RegisterSubAccountView;
import com.meituan.epassport.libcore.network.bean.SubAccountBean;
import com.meituan.epassport.network.errorhanding.ServerException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AddShopAccountActivity extends MerchantActivity implements View.OnClickListener, RegisterSubAccountView {

    private EditText accountEditText;
    private EditText pwdEditText;
    private NovaBasicSingleItem chooseshopBasicSingleItem;
    private NovaBasicSingleItem choosepowerBasicSingleItem;
    private PhoneNumberLayout mPhoneNumberLayout;
    private MApiRequest addShopAccountReq;
    private MApiRequest checkAccountSimilarReq;
    private int accountId;
    private String functionIds;
    /**
     * Holds comma-separated shop ids. An empty string means no shop has been chosen yet, and
     * addShopAccount rejects that.
     */
    String shopIds = "";
    private String shopName;
    private String moduleName;
    /**
     * Becomes true only after the permission screen returns OK, and the add flow stops while it is
     * false. It is also passed back to that screen.
     */
    private boolean ifFuntionModified;

    /**
     * addShopAccount snapshots the form into these fields, and the asynchronous register and save
     * steps reuse them.
     */
    private String name, pwd, phoneNo, countryCode;
    private EPassportRegisterSubAccountPresenter presenter;

    static {
        b.a("b8919dc74b24af234666f54eb1245dda");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        presenter = new EPassportRegisterSubAccountPresenter(this);
        accountId = accountService().shopAccountId();
        mPhoneNumberLayout = (PhoneNumberLayout) findViewById(R.id.phone_number);
        mPhoneNumberLayout.bindActivity(this);
        // 用户输入手机号的hint
        mPhoneNumberLayout.setInputHint("必填，用于发送通知短信");
    }

    @Override
    protected void onResume() {
        super.onResume();
        //读取选中的门店
        String selectedShops = SharedConfig.getSharedValue(this, "selectedShopsId");
        // The shop picker leaves its choice under selectedShopsId as a JSON array of objects with
        // shopName and shopId. A null value means nothing new was picked, so the earlier choice
        // stays.
        if (selectedShops != null) {
            try {
                JSONArray selectedShopsObject = JSON.parseArray(selectedShops);
                int l = selectedShopsObject.size();
                if (l > 0) {
                    StringBuilder sb1 = new StringBuilder(selectedShopsObject.getJSONObject(0).getString("shopName"));
                    // A name longer than 10 characters keeps its first and last five: a
                    // 14-character name keeps chars 0-4, then "...", then chars 9-13.
                    if (sb1.length() > 10) {
                        sb1 = sb1.replace(5, sb1.length() - 5, "...");
                    }
                    // With two or more shops, the label shows the first name plus the total, for
                    // example the first name and 3 when three shops are picked.
                    if (l >= 2) {
                        shopName = "已选择" + sb1.toString() + "等" + l + "家门店";
                    } else {
                        shopName = sb1.toString();
                    }
                    chooseshopBasicSingleItem.setSubTitle(shopName);
                    StringBuilder sb = new StringBuilder();
                    // Each id gets a leading comma and substring(1) drops the first one, so ids 11
                    // and 22 give "11,22".
                    for (int i = 0; i < selectedShopsObject.size(); i++) {
                        sb.append(",").append((selectedShopsObject.getJSONObject(i)).getString("shopId"));
                    }
                    shopIds = sb.toString().substring(1);
                    // The value is removed after use, so a later onResume does not apply it again.
                    // An empty array is left in place.
                    SharedConfig.removeSharedValue(this, "selectedShopsId");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initView() {
        accountEditText = (EditText) findViewById(R.id.account);
        pwdEditText = (EditText) findViewById(R.id.pwd);
        chooseshopBasicSingleItem = (NovaBasicSingleItem) findViewById(R.id.chooseshop);
        choosepowerBasicSingleItem = (NovaBasicSingleItem) findViewById(R.id.choosepower);
        chooseshopBasicSingleItem.setOnClickListener(this);
        choosepowerBasicSingleItem.setOnClickListener(this);
        findViewById(R.id.btn_add).setOnClickListener(this);
    }

    @Override
    protected void onSetContentView() {
        setContentView(b.a(R.layout.add_shopaccount_activity));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.chooseshop) {
            String url = null;
            try {
                // The inner key URL, including edper, is percent-encoded so that it travels as the
                // single value of the url parameter.
                url = "dpmer://mtapicasso?url=" + URLEncoder.encode("key://MTAPicassoJS/src/merchantSelectShops-bundle.js?edper=" + edper(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            TitansIntentUtils.startActivity(this, url);
        } else if (id == R.id.choosepower) {
            // Sends the current permission state to the picker. The result comes back in
            // onActivityResult under request code 2.
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("dpmer://bindprivileges"));
            intent.putExtra("functionids", functionIds);
            intent.putExtra("iffuntionmodified", ifFuntionModified);
            startActivityForResult(intent, 2);
        } else if (id == R.id.btn_add) {
            addShopAccount();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 2) {
                moduleName = data.getStringExtra("modulename");
                functionIds = data.getStringExtra("functionids");
                choosepowerBasicSingleItem.setSubTitle(moduleName);
                ifFuntionModified = true;
            }
        }
    }

    /**
     * The checks run in order: name, password, phone, shops, then permissions. The first failure
     * shows its message and stops the flow.
     */
    private void addShopAccount() {
        name = accountEditText.getText().toString();
        pwd = pwdEditText.getText().toString();
        phoneNo = mPhoneNumberLayout.getPhoneNumber();
        countryCode = mPhoneNumberLayout.getCountryCode();

        if (!checkName(name)) {
            return;
        }

        if (!checkPwd(pwd)) {
            return;
        }

        if (!checkPhone(phoneNo)) {
            return;
        }

        if (shopIds.length() == 0) {
            showAlertDialog("提示", "请选择门店");
            return;
        }

        if (!ifFuntionModified) {
            showAlertDialog("提示", "权限不能为空，请选择权限");
            return;
        }

        checkAccountSimilar();
    }

    private void checkAccountSimilar() {
        // Uses GET with caching disabled, so every attempt asks the server again.
        Uri.Builder builder = Uri.parse("https://api.merchant.example/mapi/accountsimilarfunctioncheck.mp").buildUpon();
        builder.appendQueryParameter("shopids", shopIds);
        builder.appendQueryParameter("edper", edper());
        builder.appendQueryParameter("functionids", functionIds);
        checkAccountSimilarReq = mapiGet(builder.toString(), this, CacheType.DISABLED);
        mapiService().exec(checkAccountSimilarReq, this);
    }

    private void saveShopAccount() {
        // Drops the first character of the country code and parses the rest as an integer, so
        // "+86" gives 86.
        presenter.signUpSubAccount(name, pwd, Integer.valueOf(countryCode.substring(1)), phoneNo, "name");
    }

    private void saveShopAccountByDpId(int dpId) {
        // This is the second stage. The registered id is sent as subaccountid with the chosen
        // shops and functions, with isnew true and currentaccountid 0.
        addShopAccountReq = mapiPost("https://api.merchant.example/mapi/createorupdateaccount.mp", this,
                "accountname", name,
                "password", pwd,
                "mobileno", phoneNo,
                "intercode", countryCode,
                "shopids", shopIds,
                "isnew", "true",
                "iffuntionmodified", "1",
                "currentaccountid", "0",
                "functionids", functionIds,
                "edper", accountService().edper(),
                "subaccountid", dpId + ""
        );
        mapiService().exec(addShopAccountReq, this);
        showProgressDialog("正在新增账号...");
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        // The progress dialog is dismissed for any finished request before branching.
        dismissDialog();
        if (request == checkAccountSimilarReq) {
            checkAccountSimilarReq = null;
            DPObject dpObject = (DPObject) response.result();
            // A shopAccountId of 0 means no account matches, so registration starts at once.
            // Otherwise it waits for the user to confirm, and declining leaves the form open.
            if (dpObject.getInt("shopAccountId") == 0) {
                saveShopAccount();
            } else {
                showBeautifulAlertDialog("配置的门店和权限与账号" + dpObject.getString("accountName") + "完全相同，是否使用此配置？",
                        new BeautifulAlertDialogOnClickListener() {
                            @Override
                            public void onClick() {
                                saveShopAccount();
                            }
                        });
            }
        } else if (request == addShopAccountReq) {
            addShopAccountReq = null;
            DPObject result = (DPObject) response.result();
            // Shows the server's Content message, then closes the screen with RESULT_OK.
            showShortToast(result.getString("Content"));
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        dismissDialog();
        showShortToast(response.message().content());
        if (request == checkAccountSimilarReq) {
            checkAccountSimilarReq = null;
        }
    }

    private boolean checkName(String name) {
        if (TextUtils.isEmpty(name)) {
            showAlertDialog("提示", "请输入账号");
            accountEditText.requestFocus();
            return false;
        }
        // An all-digit name needs at least 9 digits: "12345678" fails here, while "123456789" goes
        // on to the next check.
        if (name.matches("^[0-9]*$") && name.length() < 9) {
            showAlertDialog("提示", "账号需包含字母，或者为大于8位的纯数字！");
            accountEditText.requestFocus();
            return false;
        }
        // The name must then be 6 to 30 letters or digits: "abc12" fails on length and "ab_123"
        // fails on the underscore.
        if (!name.matches("[0-9A-Za-z]{6,30}$")) {
            showAlertDialog("提示", "账号应由6-30位英文或数字组成");
            accountEditText.requestFocus();
            return false;
        }
        return true;
    }

    private boolean checkPwd(String pwd) {
        if (TextUtils.isEmpty(pwd)) {
            showAlertDialog("提示", "请输入密码");
            pwdEditText.requestFocus();
            return false;
        }

        // Accepts a password length from 6 to 32 characters inclusive.
        if (pwd.length() < 6 || pwd.length() > 32) {
            showAlertDialog("提示", "密码长度6-32位");
            pwdEditText.requestFocus();
            return false;
        }
        return true;
    }

    private boolean checkPhone(String phoneNo) {
        if (!OtherUtils.checkPhoneNo(phoneNo)) {
            showShortToast("请输入正确的手机号");
            mPhoneNumberLayout.getEditText().requestFocus();
            return false;
        }
        return true;
    }

    @Override
    public void onRegisterSubAccSuccess(SubAccountBean bean) {
        // The registration result carries the id that the save request sends as subaccountid.
        int userDpId = bean.getBizAcctInfoTO().getDpID();
        saveShopAccountByDpId(userDpId);
    }

    @Override
    public void onRegisterSubAccFailed(Throwable throwable) {
        // A ServerException shows the server's own message, and any other failure shows a generic
        // one.
        dismissDialog();
        if (throwable instanceof ServerException) {
            showShortToast(((ServerException) throwable).message);
        } else {
            showShortToast("系统异常请稍后再试");
        }
    }

    @Override
    public void showLoading() {
        // Uses the same progress text as the save request, so the two stages look like one
        // operation.
        showProgressDialog("正在新增账号...");
    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return this;
    }
}
