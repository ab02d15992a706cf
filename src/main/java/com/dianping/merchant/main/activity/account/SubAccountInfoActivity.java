/*
 * Shows a sub-account's shop, name, password, phone and permissions read-only, and lets the user
 * switch to edit mode and save changes. onCreate reads the account DPObject, fills the views and
 * posts a request for the current module names and function ids. Saving validates the inputs,
 * rejects a form with no changes, asks the server whether another account has the same shops and
 * functions, then calls the passport presenter to modify the account; on its success it posts the
 * shop and permission update, and a 200 status closes the screen with RESULT_OK. Shop picks come
 * back through a shared config value read in onResume, and permission picks through
 * onActivityResult with request code 2. Each network call is kept in its own field while in
 * flight; callbacks match responses to these fields by identity.
 */
package com.dianping.merchant.main.activity.account;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSON;
import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.titans.utils.SharedConfig;
import com.dianping.utils.DSUtils;
import com.dianping.utils.JlaShowToastUtil;
import com.dianping.utils.OtherUtils;
import com.dianping.utils.PrettyDialogUtil;
import com.dianping.utils.TitansIntentUtils;
import com.dianping.widget.BasicItem;
import com.dianping.widget.BasicSingleEditItem;
import com.dianping.widget.PhoneNumberLayout;
import com.meituan.android.paladin.b;
import com.meituan.epassport.libcore.modules.modifysubaccount.EPassportModifySubAccountPresenter;
import com.meituan.epassport.libcore.modules.modifysubaccount.ModifySubAccountView;
import com.meituan.epassport.libcore.network.bean.SubAccountBean;
import com.meituan.epassport.network.errorhanding.ServerException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 子账号信息
 */
public class SubAccountInfoActivity extends MerchantActivity implements View.OnClickListener, ModifySubAccountView {

    private LinearLayout actionSection;
    Button editButton,submitButton;
    BasicSingleEditItem accountItem, pwdItem;
    BasicItem permissionItem, shopItem;
    DPObject dpAccount;
    private PhoneNumberLayout mPhoneNumberLayout;
    int shopId;
    int accountId;
    /**
     * Comma-separated ids taken from the account's ShopIds; setupView splits it only to count
     * shops for the subtitle.
     */
    String basicShopIds = "";//原始门店列表

    /**
     * Comma-separated ids picked on the shop screen; it stays empty until onResume reads a
     * non-empty selection, and requests then fall back to the single shopId.
     */
    String selectedShopIds = "";
    /**
     * Filled only by the permission screen's result; requests send it instead of
     * existingFunctionIds once ifFuntionModified is true.
     */
    String functionIds;
    /**
     * Function ids the server reports for this account; they stay null until the findmodulenames
     * request returns.
     */
    String existingFunctionIds;
    String moduleName;
    String accountName;
    String accountPwd;
    String accountPhoneNo;
    String shopName;
    /**
     * Starts false, so setupView first draws every field disabled; the edit button sets it and
     * redraws.
     */
    boolean isEdit;
    boolean ifFuntionModified;

    /**
     * Each request field holds its request only while in flight; it is compared by identity in the
     * callbacks and set to null when the request finishes, fails or is aborted.
     */
    MApiRequest subShopAccountReq;
    MApiRequest checkAccountSimilarReq;
    MApiRequest shopAccountInfoReq;
    MApiRequest updateShopAccountReq;
    /**
     * Reports back through the ModifySubAccountView methods at the end of the class.
     */
    EPassportModifySubAccountPresenter modifySubAccountPresenter;

    static {
        b.a("e881935fbb4e851bdb18126777fe25fd");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        modifySubAccountPresenter = new EPassportModifySubAccountPresenter(this);
        // When the "schemetest" param is "1", a fixed sample account is built in place of the
        // intent extra, so the screen opens without a caller.
        if(getStringParam("schemetest") != null && getStringParam("schemetest").equals("1")){
            dpAccount = new DPObject("ManagedShopAccountDo").edit().putBoolean("IsEdit",true).putString("MobileNo","13800000000")
                    .putString("Region","中国").putString("AccountName","testaccount01").putInt("AccountId",29599910)
                    .putString("InterCode","+86").putString("ShopName","示例门店(测试店)").putInt("ShopId",17165396).generate();
        }else {
            dpAccount = getDPObjectParam("managedshopaccountdo");
            // A missing or wrongly typed extra ends the activity; the return keeps the code below
            // from reading a null dpAccount.
            if (!DSUtils.isDPObjectof(dpAccount, "ManagedShopAccountDo")) {
                showShortToast("缺少必要参数");
                finish();
                return;
            }
        }
        shopId = dpAccount.getInt("ShopId");
        accountId = dpAccount.getInt("AccountId");
        shopName = dpAccount.getString("ShopName");
        moduleName = dpAccount.getString("ModuleNames");
        basicShopIds = dpAccount.getString("ShopIds");
        // The phone layout must be found and bound before setupView, which writes its hint, colour
        // and country code.
        mPhoneNumberLayout = (PhoneNumberLayout) findViewById(R.id.phone_number);
        mPhoneNumberLayout.bindActivity(this);
        setupView();
        // The result fills moduleName and existingFunctionIds, which later save requests send
        // while the permissions are unchanged.
        shopAccountInfoReq = mapiPost("https://apie.example/mapi/findmodulenames.mp", this, "shopid", "" + dpAccount.getInt("ShopId"), "currentshopaccountid", "" + dpAccount.getInt("AccountId"), "edper", accountService().edper());
        mapiService().exec(shopAccountInfoReq, this);
    }

    @Override
    protected void onResume(){
        super.onResume();
        // The shop picker passes its result back through this shared key as a JSON array of
        // objects with shopName and shopId.
        String selectedShopsId = SharedConfig.getSharedValue(this, "selectedShopsId");
        if (selectedShopsId != null) {
            try {
                JSONArray jsonArray = JSON.parseArray(selectedShopsId);
                int shopCount = jsonArray.size();
                if (shopCount > 0){
                    StringBuilder selectedShopName = new StringBuilder(jsonArray.getJSONObject(0).getString("shopName"));
                    if(selectedShopName.length() > 10){
                        // Names over 10 characters keep their first and last five, e.g.
                        // "ABCDEFGHIJKL" becomes "ABCDE...HIJKL".
                        selectedShopName = selectedShopName.replace(5, selectedShopName.length() - 5, "...");
                    }
                    // One shop shows just its name; two or more show the first name and the count,
                    // e.g. three shops give "已选择X等3家门店".
                    shopName = shopCount >= 2 ? "已选择" + selectedShopName.toString() + "等" + shopCount + "家门店" : selectedShopName.toString();
                    shopItem.setSubTitle(shopName);

                    StringBuilder shopIdSB = new StringBuilder();
                    for(int i = 0 ;i < jsonArray.size();i++){
                        shopIdSB.append(",");
                        shopIdSB.append(jsonArray.getJSONObject(i).getString("shopId"));
                    }
                    // Each id is prefixed with a comma, so ids 1 and 2 build ",1,2" and
                    // substring(1) leaves "1,2".
                    selectedShopIds = shopIdSB.toString().substring(1);
                    // The key is cleared only after a non-empty selection, so later resumes do not
                    // apply the same pick again.
                    SharedConfig.removeSharedValue(this, "selectedShopsId");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initView() {
        shopItem = (BasicItem) findViewById(R.id.shop);
        accountItem = (BasicSingleEditItem) findViewById(R.id.account);
        pwdItem = (BasicSingleEditItem) findViewById(R.id.pwd);
        permissionItem = (BasicItem) findViewById(R.id.permission);
        actionSection = (LinearLayout) findViewById(R.id.sub_account_action_section);
        editButton = (Button)findViewById(R.id.edit);
        submitButton = (Button)findViewById(R.id.btn_save_account);
        findViewById(R.id.edit).setOnClickListener(this);
        findViewById(R.id.btn_save_account).setOnClickListener(this);
        findViewById(R.id.shop).setOnClickListener(this);
        findViewById(R.id.permission).setOnClickListener(this);
    }

    void setupView() {
        // Accounts whose IsEdit is false skip the edit button section and show the save button
        // straight away.
        if(!dpAccount.getBoolean("IsEdit")){
            actionSection.setVisibility(View.GONE);
            submitButton.setVisibility(View.VISIBLE);
        }
        shopItem.setClickable(isEdit);
        try {
            // An empty ShopIds splits to one element, so the subtitle is the plain shop name; a
            // null one throws and is caught here.
            String[] tempShopName = basicShopIds.split(",");
            int tempShopCount = tempShopName.length;
            shopItem.setSubTitle(tempShopCount > 1 ? "已选择" + dpAccount.getString("ShopName") + "等" + tempShopCount + "家门店" : dpAccount.getString("ShopName"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        accountItem.getEditText().setEnabled(isEdit);
        accountItem.setEditHint(dpAccount.getString("AccountName"));
        pwdItem.getEditText().setEnabled(isEdit);
        pwdItem.getEditText().setInputType(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD | EditorInfo.TYPE_CLASS_TEXT);//密码设置为不可见
        // The hint masks the password only in read-only mode; in edit mode the field starts blank.
        pwdItem.setEditHint(isEdit ? "" : "******");
        permissionItem.setClickable(isEdit);
        permissionItem.setSubTitle(moduleName);
        shopItem.setIndicator(isEdit ? b.a(R.drawable.arrow_normal) : 0);
        permissionItem.setIndicator(isEdit ? b.a(R.drawable.arrow_normal) : 0);
        mPhoneNumberLayout.setColor(Color.parseColor("#333333"));
        mPhoneNumberLayout.setEnabled(isEdit);
        mPhoneNumberLayout.setInputHint(dpAccount.getString("MobileNo"));
        mPhoneNumberLayout.setCountryCode(dpAccount.getString("InterCode"), dpAccount.getString("Region"));
    }

    @Override
    protected void onSetContentView() {
        setContentView(b.a(R.layout.sub_account_info_activity));
    }

    void subShopAccount() {
        showLoading();
        // Empty name and phone fields are replaced with the original values inside checkName and
        // checkPhone, so they count as unchanged below.
        accountName = accountItem.getEditString();
        accountPwd = pwdItem.getEditString();
        accountPhoneNo = mPhoneNumberLayout.getPhoneNumber();
        String tempCountryCode = mPhoneNumberLayout.getCountryCode();
        if (checkName(accountName) && checkPwd(accountPwd) && checkPhone(accountPhoneNo)) {
            // An empty password means no change, and selectedShopIds stays empty until shops are
            // picked; if every item matches the original, the user is told to change at least one
            // thing.
            if (accountName.equals(dpAccount.getString("AccountName")) &&
                    accountPwd.equals("") &&
                    !ifFuntionModified &&
                    accountPhoneNo.equals(dpAccount.getString("MobileNo")) &&
                    shopId == dpAccount.getInt("ShopId") &&
                    selectedShopIds.length() == 0 &&
                    tempCountryCode.equals(dpAccount.getString("InterCode"))) {
                showAlertDialog("提示", "请至少更改一项内容！");
                return;
            }
            // Passing validation starts the chain: similarity check, then presenter modify, then
            // the permission update.
            checkAccountSimilar();
        } else {
            dismissProgressDialog();
        }
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        dismissDialog();
        if (request == subShopAccountReq) {
            subShopAccountReq = null;
            // The response's Content string is shown as the toast before the screen closes with
            // RESULT_OK.
            showShortToast(((DPObject) response.result()).getString("Content"));
            setResult(RESULT_OK);
            finish();
        } else if (request == shopAccountInfoReq) {
            shopAccountInfoReq = null;
            DPObject result;
            result = (DPObject) response.result();
            moduleName = result.getString("ModuleNames");
            existingFunctionIds = result.getString("FunctionIds");
            permissionItem.setSubTitle(moduleName);
        } else if (request == checkAccountSimilarReq) {
            checkAccountSimilarReq = null;
            DPObject result = (DPObject) response.result();
            // A shopAccountId of 0 means no other account has the same shops and functions, so the
            // modify call goes ahead; otherwise the user must confirm in a dialog naming that
            // account.
            if (result.getInt("shopAccountId") == 0) {
                sendSubAccountReq();
            } else {
                PrettyDialogUtil.twoButtonWithTitleAndContent(SubAccountInfoActivity.this, "配置的门店和权限与账号" + result.getString("accountName") + "完全相同，是否使用此配置？", new PrettyDialogUtil.PrettyDialogOnClickListener() {
                    @Override
                    public void onClick() {
                        sendSubAccountReq();
                    }
                });
            }
        } else if (updateShopAccountReq == request) {
            //权限更新
            dismissDialog();
            updateShopAccountReq = null;
            // Only status 200 closes the screen; any other status leaves it open with no message.
            if (((DPObject)response.result()).getInt("StatusCode") == 200) {
                JlaShowToastUtil.showShortToast(this, "账号信息保存成功");
                setResult(RESULT_OK);
                finish();
            }
        }

    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        dismissDialog();
        // The server message is shown for every failed request before the matching field is
        // cleared.
        showShortToast(response.message().content());
        if (request == subShopAccountReq) {
            subShopAccountReq = null;
        } else if (request == shopAccountInfoReq) {
            shopAccountInfoReq = null;
        } else if (request == checkAccountSimilarReq) {
            checkAccountSimilarReq = null;
        }else if(updateShopAccountReq == request){
            dismissDialog();
            updateShopAccountReq = null;
            JlaShowToastUtil.showShortToast(this, "权限保存失败，请检查网络后重试");
        }
    }

    @Override
    public void onProgressDialogCancel() {
        // Only the first in-flight request in this order is aborted, and its field is cleared.
        if (subShopAccountReq != null) {
            mapiService().abort(subShopAccountReq, this, true);
            subShopAccountReq = null;
        } else if (shopAccountInfoReq != null) {
            mapiService().abort(shopAccountInfoReq, this, true);
            shopAccountInfoReq = null;
        } else if (checkAccountSimilarReq != null) {
            mapiService().abort(checkAccountSimilarReq, this, true);
            checkAccountSimilarReq = null;
        } else if (updateShopAccountReq != null) {
            mapiService().abort(updateShopAccountReq, this, true);
            updateShopAccountReq = null;
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.edit){
            // Redrawing with isEdit true enables the fields and shows the arrow indicators on the
            // shop and permission items.
            isEdit = true;
            setupView();
            actionSection.setVisibility(View.GONE);
            submitButton.setVisibility(View.VISIBLE);
            accountItem.getEditText().requestFocus();
        }else if(v.getId() == R.id.btn_save_account){
            subShopAccount();
        }else if(v.getId() == R.id.shop){
            String uriStr = null;
            try {
                // The picker bundle path, with edper and this account id, is URL-encoded into one
                // url parameter; the result comes back through onResume.
                uriStr = "dpmer://mtapicasso?url=" + URLEncoder.encode("key://MTAPicassoJS/src/merchantSelectShops-bundle.js?edper=" + edper() + "&subShopAccountId=" + String.valueOf(accountId), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            TitansIntentUtils.startActivity(this, uriStr);
        }else if(v.getId() == R.id.permission){
            Intent permissionInfoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://bindprivileges"));
            permissionInfoIntent.putExtra("managedshopaccountdo", dpAccount);
            permissionInfoIntent.putExtra("functionids", functionIds);
            permissionInfoIntent.putExtra("iffuntionmodified", ifFuntionModified);
            // Request code 2 is the one onActivityResult checks; the current function ids and flag
            // let the permission screen start from earlier picks.
            startActivityForResult(permissionInfoIntent, 2);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Only an OK result from the permission screen sets ifFuntionModified, so later
            // requests send the picked function ids.
            if (requestCode == 2) {
                moduleName = data.getStringExtra("modulename");
                functionIds = data.getStringExtra("functionids");
                permissionItem.setSubTitle(moduleName);
                ifFuntionModified = true;
            }
        }
    }

    private boolean checkName(String accountName) {
        // An empty name keeps the original account name and counts as valid.
        if (TextUtils.isEmpty(accountName)) {
            this.accountName = dpAccount.getString("AccountName");
            return true;
        } else if (accountName.matches("^[0-9]*$") && accountName.length() < 9) {
            showAlertDialog("提示", "账号由6-30位英文或数字组成,纯数字需多于8位");
            accountItem.getEditText().requestFocus();
            return false;
        } else if (!accountName.matches("[0-9A-Za-z]{6,30}$")) {
            showAlertDialog("提示", "账号由6-30位英文或数字组成,纯数字需多于8位");
            accountItem.getEditText().requestFocus();
            return false;
        }
        return true;
    }

    private boolean checkPwd(String pwd) {
        // An empty password is valid; the unchanged-form check treats it as no change.
        if (TextUtils.isEmpty(pwd)) {
            return true;
        } else if (pwd.length() < 6 || pwd.length() > 32) {
            showAlertDialog("提示", "密码长度6-32位");
            pwdItem.getEditText().requestFocus();
            return false;
        }
        return true;
    }

    private boolean checkPhone(String userPhone) {
        // An empty phone keeps the original MobileNo and counts as valid.
        if (TextUtils.isEmpty(userPhone)) {
            accountPhoneNo = dpAccount.getString("MobileNo");
            return true;
        }
        boolean isPhoneNoRight = OtherUtils.checkPhoneNo(userPhone);
        if (isPhoneNoRight == false) {
            showShortToast("请输入正确的手机号");
            mPhoneNumberLayout.getEditText().requestFocus();
            return false;
        }
        return true;
    }

    private void checkAccountSimilar() {
        String requestUrl = "https://apie.example/mapi/accountsimilarfunctioncheck.mp";
        Uri.Builder builder = Uri.parse(requestUrl).buildUpon();
        // Sends the picked shops if any, otherwise the single current shopId, along with the
        // function ids that will be saved.
        builder.appendQueryParameter("shopids", selectedShopIds.length() > 0 ? selectedShopIds : "" + shopId);
        builder.appendQueryParameter("edper", edper());
        builder.appendQueryParameter("functionids", ifFuntionModified ? functionIds : existingFunctionIds);
        requestUrl = builder.toString();
        // The cache is disabled so each save checks against the current server state.
        checkAccountSimilarReq = mapiGet(requestUrl, this, CacheType.DISABLED);
        mapiService().exec(checkAccountSimilarReq, this);
    }

    private void sendSubAccountReq() {
        String countryCodeStr = mPhoneNumberLayout.getCountryCode();
        // The country code keeps its leading "+", e.g. "+86", so substring(1) gives "86" and
        // Integer.valueOf gives 86.
        modifySubAccountPresenter.modifySubAccount(""+dpAccount.getInt("AccountId"), accountName, "", accountPwd, Integer.valueOf(countryCodeStr.substring(1)), accountPhoneNo);
    }

    private void saveAccountPrivileges(){
        String phoneNo = accountPhoneNo;
        if(mPhoneNumberLayout!=null){
            // The phone field's own value is used when not empty; otherwise accountPhoneNo, which
            // checkPhone set to the original number.
            phoneNo = mPhoneNumberLayout.getPhoneNumber();
        }
        // Sends the same shop and function choice as the similarity check, with iffuntionmodified
        // as 1 or 0.
        updateShopAccountReq = mapiPost("https://apie.example/mapi/createorupdateaccount.mp", this, "mobileno", TextUtils.isEmpty(phoneNo) ? accountPhoneNo : phoneNo, "password", accountPwd, "shopids", selectedShopIds.length() > 0 ? selectedShopIds : String.valueOf(shopId), "functionids", ifFuntionModified ? functionIds : existingFunctionIds, "edper", accountService().edper(), "accountname", accountName, "currentaccountid", "" + accountId, "intercode", mPhoneNumberLayout.getCountryCode(), "iffuntionmodified", String.valueOf(ifFuntionModified ? 1 : 0));
        mapiService().exec(updateShopAccountReq, this);
    }

    @Override
    public void onQuerySubAccInfoSuccess(SubAccountBean.BizAcctInfoTOBean data) {
        dismissDialog();
    }

    @Override
    public void onQuerySubAccInfoFailed(Throwable throwable) {
        dismissDialog();
    }

    @Override
    public void onModifySubAccSuccess() {
        // The progress dialog stays up here; it is dismissed when the update request finishes or
        // fails.
        saveAccountPrivileges();
    }

    @Override
    public void onModifySubAccFailed(Throwable throwable) {
        dismissDialog();
        if (throwable instanceof ServerException) {
            showShortToast(((ServerException) throwable).message);
        } else {
            showShortToast("系统异常请稍后再试");
        }
    }

    @Override
    public void showLoading() {
        // Called both at the start of a save and by the presenter, so one dialog covers the whole
        // save chain.
        showProgressDialog("正在修改账号...");
    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        // Gives the presenter this activity as its host.
        return this;
    }
}
