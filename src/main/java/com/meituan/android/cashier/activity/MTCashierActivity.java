/*
 * Runs the checkout screen for one trade. On first launch it reads the trade number, pay token,
 * callback URL and extra data from the launching URI, asks the server for cashier info tagged with
 * which payment apps are installed, and shows the cashier fragment built from the reply. Placing
 * an order sends a pay request whose result either suspends payment, asks for a password, or hands
 * the order to a payer for its pay type. Outcomes return through onActivityResult, a local WeChat
 * broadcast or payer callbacks, meet in onPaySuccess, onPayFail or onPayCancel, and exit through
 * handlePayResultAndFinish. All network replies are routed by request id through the onRequest*
 * callbacks.
 */
package com.meituan.android.cashier.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.meituan.android.cashier.R;
import com.meituan.android.cashier.alipay.MobileSecurePayHelper;
import com.meituan.android.cashier.base.utils.Strings;
import com.meituan.android.cashier.callbacks.IPayOrderWorker;
import com.meituan.android.cashier.callbacks.IPayOrderWorkerCallbacks;
import com.meituan.android.cashier.fragment.MTCBankListFragment;
import com.meituan.android.cashier.fragment.MTCBanksFragment;
import com.meituan.android.cashier.fragment.MTCashierFragment;
import com.meituan.android.cashier.model.bean.BankCard;
import com.meituan.android.cashier.model.bean.CashTicket;
import com.meituan.android.cashier.model.bean.Cashier;
import com.meituan.android.cashier.model.bean.OverLoadInfo;
import com.meituan.android.cashier.model.bean.PayResult;
import com.meituan.android.cashier.model.params.CashierParams;
import com.meituan.android.cashier.model.params.PayParams;
import com.meituan.android.cashier.model.request.BankListRequest;
import com.meituan.android.cashier.model.request.CashierRequest;
import com.meituan.android.cashier.model.request.CouponRequest;
import com.meituan.android.cashier.model.request.NotifyServerUserActionRequest;
import com.meituan.android.cashier.model.request.PayRequest;
import com.meituan.android.cashier.model.request.WechatPayWithoutPswRequest;
import com.meituan.android.cashier.payer.AliAppPayer;
import com.meituan.android.cashier.payer.AlipayMiniPayer;
import com.meituan.android.cashier.payer.MTPayer;
import com.meituan.android.cashier.payer.Payer;
import com.meituan.android.cashier.payer.PayerFactory;
import com.meituan.android.cashier.payer.WechatPayerWithoutPassword;
import com.meituan.android.pay.utils.UiUtils;
import com.meituan.android.paycommon.lib.analyse.AnalyseUtils;
import com.meituan.android.paycommon.lib.assist.PayException;
import com.meituan.android.paycommon.lib.config.MTPayConfig;
import com.meituan.android.paycommon.lib.paypassword.retrievepassword.RetrievePasswordActivity;
import com.meituan.android.paycommon.lib.request.BaseBusinessRequest;
import com.meituan.android.paycommon.lib.request.IRequestCallback;
import com.meituan.android.paycommon.lib.utils.DialogUtils;
import com.meituan.android.paycommon.lib.utils.ExceptionUtils;
import com.meituan.android.paycommon.lib.utils.SystemInfoUtils;
import com.meituan.android.paycommon.lib.wxpay.MTWxNoPwdPayBaseActivity;
import com.meituan.android.time.SntpClock;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Acts as request callback, pay worker, timer listener and bank-selection listener at once, so
 * fragments, payers and requests all report back into this single activity and share its fields.
 */
public class MTCashierActivity extends MTWxNoPwdPayBaseActivity implements IPayOrderWorkerCallbacks,
        IPayOrderWorker, MTCashierFragment.TimerCallbacks, IRequestCallback, MTCBankListFragment.OnBankSelectedListener {
    /**
     * Intent extra key under which the finishing status (STATUS_FINISH or STATUS_THIRD_PARTY_FAIL)
     * is returned to the caller.
     */
    private static final String RESULT = "result";
    /**
     * These keys double as URI query parameter names in onCreate and as saved-state keys;
     * PARAM_PAY and PARAM_URL are used only for saved state.
     */
    public static final String PARAM_TRADE_NO = "trade_number";
    public static final String PARAM_CALLBACK_URL = "callback_url";
    public static final String PARAM_PAY_TOKEN = "pay_token";
    public static final String PARAM_EXTRA_DATA = "extra_data";
    public static final String PARAM_PAY = "pay_params";
    public static final String PARAM_URL = "url";
    public static final int STATUS_FINISH = 1;
    public static final int STATUS_THIRD_PARTY_FAIL = 2;
    /**
     * Request ids for the request callbacks; ALLOW_TO_SEND_REQ is instead a Handler message code.
     */
    private static final int REQ_CASHIER_INFO = 0;
    private static final int REQ_PAY_ORDER = 1;
    private static final int ALLOW_TO_SEND_REQ = 2;
    /**
     * Activity request codes checked in onActivityResult; REQUEST_COUPON, like NOTIFY_ACTION, is
     * used as a network request id, not an activity request code.
     */
    public static final int REQUEST_UPPAY_RESULT = 10;
    public static final int REQUEST_MEITUAN_PAY_RESULT = 13;
    public static final int REQUEST_WAP_PAY_RESULT = 23;
    public static final int REQUEST_COUPON = 30;
    private static final int NOTIFY_ACTION = 10;

    /**
     * When non-empty, opened as a VIEW intent limited to this app's own package just before the
     * activity finishes.
     */
    private String callbackUrl;
    private String extraData;
    /**
     * Set when the countdown ends; the timeout dialog waits until the window has focus and then
     * clears it.
     */
    private boolean isTimeUp;
    /**
     * Set in onDestroy so that onRequestSucc ignores replies arriving after the activity is gone.
     */
    private boolean isDestroyed;

    /**
     * The order last passed to payOrder; reused when a password or SMS code comes back, when a
     * bank is picked, and saved across recreation.
     */
    private PayParams payParams;
    private String phone;
    /**
     * Taken from the latest pay result; when its status is set, payment is suspended instead of
     * proceeding.
     */
    private OverLoadInfo overLoadInfo;
    private String tipsForSuspendPaying;
    /**
     * Kept so the retry button of the wrong-password dialog reopens verification with the same
     * title.
     */
    private String titleOfPasswordDialog;
    private static final int REQEUST_VERIFYPASSWORD = 21;
    private static final int REQUEST_VERIFYSMSCODE = 22;
    /**
     * Guide URL from the latest pay result's WeChat guide, kept across recreation and returned by
     * getWechatUrl.
     */
    private String wechatUrl = null;
    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Coupon from the latest pay result; after success a value above zero shows the ticket dialog
     * before finishing.
     */
    private CashTicket couponTips;

    private String cashTicketDesc;
    private boolean cashTicketNeedAssign;

    /**
     * Optionally opens the callback URL, then returns RESULT_OK carrying the status and the
     * original extra data, and finishes. Every success path and onPayFail end here, so the caller
     * always gets the extra data back unchanged.
     */
    private void handlePayResultAndFinish(int status) {
        if (!TextUtils.isEmpty(callbackUrl)) {
            Uri uri = Uri.parse(callbackUrl);
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            i.setPackage(getPackageName());
            MTCashierActivity.this.startActivity(i);
        }
        Intent intent = new Intent();
        intent.putExtra(RESULT, status);
        intent.putExtra(PARAM_EXTRA_DATA, extraData);
        setResult(RESULT_OK, intent);
        MTCashierActivity.this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cashier__layout_content);
        getSupportActionBar().setTitle(R.string.cashier__payinfo_title);
        SntpClock.syncTime(this);
        //页面被系统销毁后重建时,不要重复获取收银台信息
        if (savedInstanceState == null) {
            // Values are read only from the URI query; fields stay null when there is no data URI,
            // and the cashier request is sent with them as they are.
            Uri data = getIntent().getData();
            if (data != null) {
                tradeNo = data.getQueryParameter(PARAM_TRADE_NO);
                payToken = data.getQueryParameter(PARAM_PAY_TOKEN);
                callbackUrl = data.getQueryParameter(PARAM_CALLBACK_URL);
                extraData = data.getQueryParameter(PARAM_EXTRA_DATA);
            }
            if (!TextUtils.isEmpty(tradeNo) && TextUtils.isEmpty(payToken)) {
            }
            getCashierInfo();
        } else {
            // After recreation the cashier info is not requested again; only the identifiers, the
            // last order and the WeChat guide URL are restored.
            tradeNo = savedInstanceState.getString(PARAM_TRADE_NO);
            payToken = savedInstanceState.getString(PARAM_PAY_TOKEN);
            callbackUrl = savedInstanceState.getString(PARAM_CALLBACK_URL);
            extraData = savedInstanceState.getString(PARAM_EXTRA_DATA);
            payParams = (PayParams) savedInstanceState.getSerializable(PARAM_PAY);
            wechatUrl = savedInstanceState.getString(PARAM_URL);
        }
        // The manager must exist before registering, and onDestroy unregisters through the same
        // instance.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        registWXPayResultReceiver();
    }

    /**
     * Builds the cashier request with a bit mask of installed apps: bit 1 when the Alipay secure
     * pay service exists, bit 2 when WeChat is installed and its supported API level meets the
     * threshold. With both present the mask is 1 | 2 = 3; with only WeChat it is 2.
     */
    private void getCashierInfo() {
        CashierParams cashierParams = new CashierParams();
        cashierParams.payToken = payToken;
        cashierParams.tradeNo = tradeNo;
        cashierParams.callbackUrl = callbackUrl;
        int installedApp = 0;

        // 判断支付宝安全支付服务是否已安装
        MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);
        if(mspHelper.isMobileSpExist()) {
            installedApp = installedApp | 1;
        }

        String wechatKey = MTPayConfig.getProvider().getWechatKey();
        IWXAPI wxAPI = WXAPIFactory.createWXAPI(this, wechatKey);

        //判断微信是否已安装且版本满足要求
        if(wxAPI.isWXAppInstalled() && wxAPI.getWXAppSupportAPI() >= 0x22000001) {
            installedApp = installedApp | 2;
        }

        cashierParams.installedApps = installedApp;
        // The reply arrives in onRequestSucc or onRequestException under REQ_CASHIER_INFO.
        CashierRequest request = new CashierRequest(cashierParams);
        //在requestcallbacks中handle
        request.exe(this, REQ_CASHIER_INFO);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Any new intent flagged by ExceptionUtils.needFinish closes the checkout as cancelled,
        // whatever state the payment is in.
        if (ExceptionUtils.needFinish(intent)) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Must stay in step with the restore branch of onCreate: a field saved here but not read
        // back there, or the reverse, is lost on recreation.
        outState.putString(PARAM_TRADE_NO, tradeNo);
        outState.putString(PARAM_PAY_TOKEN, payToken);
        outState.putString(PARAM_CALLBACK_URL, callbackUrl);
        outState.putString(PARAM_EXTRA_DATA, extraData);
        outState.putSerializable(PARAM_PAY,payParams);
        outState.putString(PARAM_URL,wechatUrl);
    }

    @Override
    protected void onDestroy() {
        unRegistWXPayResultReceiver();
        // Set before super so replies arriving during teardown are dropped; the pending unsuspend
        // message is removed so the handler does not fire after destruction.
        isDestroyed = true;
        handler.removeMessages(ALLOW_TO_SEND_REQ);
        super.onDestroy();
    }

    // 微信无密支付引导的 url
    @Override
    public String getWechatUrl() {
        return wechatUrl;
    }
    // 微信无密代扣请求
    @Override
    public BaseBusinessRequest getResultRequest() {
        // A fresh request is built on each call from the current trade number and pay token.
        return new WechatPayWithoutPswRequest(tradeNo, payToken, null);
    }
    // 微信无密代扣请求开通无密支付失败引导弹框UI
    @Override
    public int getFailDialogLayoutId() {
        return R.layout.paycommon__open_wechatpaywithoutpsw_fail;
    }
    // 微信无密代扣请求开通无密支付成功引导弹框UI
    @Override
    public int getSuccessDialogLayoutId() {
        return R.layout.paycommon__open_wechatpay_without_psw_success;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful WAP result is acted on; any other result code leaves the screen open.
        if (requestCode == REQUEST_WAP_PAY_RESULT) {
            if (resultCode == RESULT_OK) {
                onPaySuccess();
            }
        } else if (requestCode == REQUEST_VERIFYSMSCODE) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The SMS code replaces the password in the stored order, so the resent
                    // request carries exactly one credential.
                    String smsCode = data.getStringExtra("smsCode");
                    if (!TextUtils.isEmpty(smsCode) && payParams != null) {
                        payParams.smsCode = smsCode;
                        payParams.payPassword = null;
                        payOrder(payParams);
                    }
                }
            }
        } else if (requestCode == REQEUST_VERIFYPASSWORD) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The mirror of the SMS branch: the password replaces any SMS code and the
                    // same order is sent again.
                    String password = data.getStringExtra("password");
                    if (!TextUtils.isEmpty(password) && payParams != null) {
                        payParams.payPassword = password;
                        payParams.smsCode = null;
                        payOrder(payParams);
                    }
                }
            }
        } else if (requestCode == REQUEST_UPPAY_RESULT) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // Matched case-insensitively; an unrecognised string does nothing, while any
                    // non-OK result code counts as a cancel.
                    String resultMessage = data.getStringExtra("pay_result");

                    if ("success".equalsIgnoreCase(resultMessage)) {
                        // 支付成功
                        onPaySuccess();
                    } else if ("fail".equalsIgnoreCase(resultMessage)) {
                        // 支付失败
                        onPayFail("支付错误");
                    } else if ("cancel".equalsIgnoreCase(resultMessage)) {
                        // 取消支付
                        onPayCancel();
                    }
                }
            } else {
                onPayCancel();
            }
        } else if (requestCode == REQUEST_MEITUAN_PAY_RESULT) {
            //美团支付结果
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // Defaults to -1 when absent; 1 leads to success, 4 cancels and finishes, and
                    // other values leave the screen as it is.
                    int payResultCode = data.getIntExtra("pay_result", -1);
                    if (payResultCode == 1) {
                        onPaySuccess();
                    } else if (payResultCode == 3) {
                    } else if (payResultCode == 4) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                }
            }
        }
    }

    @Override
    public void onPayException(final Exception e) {
        hideProgress();
        if (e instanceof PayException) {
            onPayResultFail((PayException) e);
        } else {
            DialogUtils.showToast(MTCashierActivity.this, R.string.cashier__error_msg_pay_later);
        }
    }

    /**
     * Picks a follow-up per server error code: dialogs that retry the password or open password
     * retrieval, SMS verification with or without an immediate send, finishing, going back, or
     * offering the bank list. Codes not listed fall through to ExceptionUtils.handleException.
     */
    private void onPayResultFail(final PayException e) {
        int code = e.getCode();
        String errorMsg = e.getMessage();
        switch (code) {
            case 118012:
                DialogUtils.showDialogWithButton(MTCashierActivity.this, null, e.getMessage(),
                        0, getString(R.string.cashier__retry),
                        getString(R.string.cashier__password_forget), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Reuses the title saved from the pay result that first asked for
                                // the password.
                                verifyPassword(titleOfPasswordDialog);
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                RetrievePasswordActivity.startSelf(MTCashierActivity.this, 203);
                            }
                        });
                break;
            case 118013:
                DialogUtils.showDialogWithButton(MTCashierActivity.this, null, e.getMessage(),
                        0, getString(R.string.cashier__password_retrieve),
                        getString(R.string.cashier__cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                RetrievePasswordActivity.startSelf(MTCashierActivity.this, 203);
                            }
                        },
                        null);
                break;
            case 118015:
                toastErrorMsg(errorMsg);
                // Opens SMS verification without sending a code at once, whereas code 118021 below
                // asks for an immediate send.
                verifySmsCode(false);
                break;
            case 118016:
                DialogUtils.showDialogWithButton(this, "", e.getMessage(), 0, null);
                break;
            case 117003:
                toastErrorMsg(errorMsg);
                // Ends with STATUS_FINISH, so the caller sees a finished result even though this
                // path started as an error.
                handlePayResultAndFinish(STATUS_FINISH);
                break;
            case 118021:
                verifySmsCode(true);
                break;
            case 118050:
                toastErrorMsg(errorMsg);
                onBackPressed();
                break;
            case 118051:
                DialogUtils.showDialogWithButton(this, "", errorMsg, 0, "选择银行", "取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Builds the bank list for the stored order's amount and
                                // identifiers; the bank picked there comes back through
                                // onBankSelected.
                                MTCBanksFragment mtcBanksFragment = MTCBanksFragment.newInstance(payParams.payMoney);
                                mtcBanksFragment.setBanksRequest(new BankListRequest(payParams.tradeNo, payParams.payToken));
                                // Added to the back stack so back returns to the cashier;
                                // commitAllowingStateLoss lets the replace go through even after
                                // state has been saved.
                                getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.content, mtcBanksFragment).addToBackStack(null).commitAllowingStateLoss();
                            }
                        },
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                break;
            default:
                ExceptionUtils.handleException(this, e, MTCashierActivity.class);
                break;
        }
    }

    /**
     * Empty or null messages are skipped rather than shown as blank toasts.
     */
    private void toastErrorMsg(String errorMsg) {
        if (!TextUtils.isEmpty(errorMsg)) {
            DialogUtils.showToast(this, errorMsg);
        }
    }

    /**
     * The password comes back to onActivityResult under REQEUST_VERIFYPASSWORD, where it is
     * written into payParams and the order is resent.
     */
    private void verifyPassword(String title) {
        Intent intent = new Intent(MTCashierActivity.this, MTCPasswordVerifyActivity.class);
        intent.putExtra("title", title);
        startActivityForResult(intent, REQEUST_VERIFYPASSWORD);
    }


    /**
     * sendImmediate tells the SMS screen whether to send a code at once; the phone is passed only
     * when cashier info supplied one.
     */
    private void verifySmsCode(boolean sendImmediate) {
        Intent intent = new Intent(MTCashierActivity.this, MTCSMSVerifyActivity.class);
        intent.putExtra("sendCodeImmediately", sendImmediate);
        if (!TextUtils.isEmpty(phone)) {
            intent.putExtra("phone", phone);
        }
        startActivityForResult(intent, REQUEST_VERIFYSMSCODE);
    }

    @Override
    public void onPayCancel() {
        DialogUtils.showToast(this, R.string.cashier__pay_cancel);
    }

    @Override
    public void onPayFail(final String failMsg) {
        if (!TextUtils.isEmpty(failMsg)) {
            DialogUtils.showToast(this, failMsg);
        }
        handlePayResultAndFinish(STATUS_THIRD_PARTY_FAIL);
    }

    @Override
    public void onPaySuccess() {
        //支付成功，判断是否有微信无密支付引导弹框
        if(wechatPayWithoutPswGuide != null) {
            showWechatGuideDialog();
        } else if(couponTips != null) {
            if (couponTips.getValue() > 0) {
                showGotCashTicketDialog();
            } else {
                handlePayResultAndFinish(STATUS_FINISH);
            }
        } else {
            handlePayResultAndFinish(STATUS_FINISH);
        }
    }

    private void dealTimeUp() {
        // Cleared before the dialog opens, so regaining focus afterwards does not show the timeout
        // dialog a second time.
        isTimeUp = false;
        DialogUtils.showDialogWithButton(MTCashierActivity.this,
                getString(R.string.cashier__pay_timeout_title),
                getString(R.string.cashier__pay_timeout_message), 0,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });
    }

    @Override
    public void onTimerFinish() {
        isTimeUp = true;
        if (hasWindowFocus()) {
            dealTimeUp();
        }
    }

    @Override
    public void onResume() {
        // Clears the lock unconditionally, so it also runs when no lock was taken.
        super.onResume();
        //回到页面时解锁支付按钮
        releasePayButton();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && isTimeUp) {
            dealTimeUp();
        }
    }

    @Override
    public void payOrder(PayParams payParams) {
        // The order is stored even when the button is locked, so a later verification or bank pick
        // can still resend it.
        this.payParams = payParams;
        if(!isPayButtonLocked()){
            PayRequest payRequest =
                    new PayRequest(payParams, SystemInfoUtils.getIMSI(this));
            //在requestcallbacks中handle
            payRequest.exe(this, REQ_PAY_ORDER);
        }
    }

    @Override
    public void onPayPreExecute() {
        showProgress(getString(R.string.cashier__loading));
    }

    @Override
    public void onDataLoaded() {
        hideProgress();
    }

    private BroadcastReceiver wxPayResultReceiver = new BroadcastReceiver() {
        // Ignores broadcasts of any other type. A code of 0 is success, -2 is cancel, and anything
        // else, including a missing code read as -1, is a failure.
        @Override
        public void onReceive(Context context, Intent intent) {
            int errorCode = intent.getIntExtra("code", -1); // 根据广播中的errCode判断微信支付状态
            final int wxPayCode = 5; // 标识为微信支付回调,确保与支付无关的其他微信操作回调不会影响支付

            boolean isWxPayResult = (intent.getIntExtra("type", -1) == wxPayCode) ? true : false;
            if (isWxPayResult) {
                if (errorCode == 0) {
                    onPaySuccess();
                } else if (errorCode == -2) {
                    onPayCancel();
                } else {
                    onPayFail("支付失败");
                }
            }
        }
    };
    private LocalBroadcastManager mLocalBroadcastManager;

    private void registWXPayResultReceiver() {
        // The action string must match the one used by whoever broadcasts the WeChat result; the
        // receiver is local to this app's process.
        IntentFilter intentFilter = new IntentFilter("com.sankuai.meituan.cashier.wxpay.result");
        mLocalBroadcastManager.registerReceiver(wxPayResultReceiver, intentFilter);
    }

    private void unRegistWXPayResultReceiver() {
        mLocalBroadcastManager.unregisterReceiver(wxPayResultReceiver);
    }

    /**
     * 返回前先收起软键盘
     */
    @Override
    public final void onBackPressed() {
        // The keyboard is hidden first; if the superclass back handling throws, the activity is
        // finished directly instead.
        UiUtils.hideKeyBoard(this);
        try {
            super.onBackPressed();
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * 锁定支付按钮：支付宝小额免密支付跳走时锁定，
     * 用户回到界面onResume时调用releasePayButton()解锁，
     * 防止用户重复点击支付
     */
    private boolean payButtonLocked = false;
    public void lockPayButton(){
        this.payButtonLocked = true;
    }
    public void releasePayButton(){
        this.payButtonLocked = false;
    }
    public boolean isPayButtonLocked(){
        return this.payButtonLocked;
    }

    @Override
    public void onClickCloseDialog() {
        // 关闭弹框，返回成功
        handlePayResultAndFinish(STATUS_FINISH);
    }

    @Override
    public void onClickKnown() {
        // 点击“我知道了”，返回成功
        handlePayResultAndFinish(STATUS_FINISH);
    }

    /**
     * The server notification is fired without waiting for its reply, and the checkout finishes as
     * successful right away.
     */
    @Override
    public void onClickCancel() {
        NotifyServerUserActionRequest notifyRequest =
                new NotifyServerUserActionRequest(tradeNo, payToken, 1);
        notifyRequest.exe(this, NOTIFY_ACTION);
        // 点击“取消”，返回成功
        handlePayResultAndFinish(STATUS_FINISH);
    }

    /**
     * Only notifies the server with its action code; the activity does not finish here.
     */
    @Override
    public void onClickOpen() {
        NotifyServerUserActionRequest notifyRequest =
                new NotifyServerUserActionRequest(tradeNo, payToken, 2);
        notifyRequest.exe(this, NOTIFY_ACTION);
    }

    @Override
    public void onClickRetry() {
        NotifyServerUserActionRequest notifyRequest =
                new NotifyServerUserActionRequest(tradeNo, payToken, 3);
        notifyRequest.exe(this, NOTIFY_ACTION);
    }

    @Override
    public void onRequestSucc(int requestId, Object result) {
        if (result != null && !isDestroyed) {
            if (requestId == REQ_CASHIER_INFO) {
                Cashier cashierInfo = (Cashier) result;
                // 记录手机号
                setPhone(cashierInfo.getMobile());
                //展示收银台界面
                Bundle data = new Bundle();
                data.putString("trade_number", tradeNo);
                data.putString("pay_token", payToken);
                data.putSerializable("cashier", cashierInfo);
                MTCashierFragment cashierFragment = new MTCashierFragment();
                cashierFragment.setArguments(data);
                getSupportFragmentManager().beginTransaction().replace(R.id.content, cashierFragment)
                        .commitAllowingStateLoss();
                AnalyseUtils.mge(getString(R.string.cashier__mge_cid_homepage),
                        getString(R.string.cashier__mge_act_on_req_success));
            } else if (requestId == REQ_PAY_ORDER) {
                //拿到了结果后针对不同的支付类型展示界面
                PayResult payResult = (PayResult) result;
                // Coupon and guide data are stored before any early return, so onPaySuccess can
                // use them whichever branch follows.
                couponTips = payResult.getCouponTips();
                cashTicketDesc = payResult.getCashTicketDesc();
                cashTicketNeedAssign = payResult.isCashTicketNeedAssign();
                //微信无密支付引导弹框
                wechatPayWithoutPswGuide = payResult.getWechatPayWithoutPswGuide();
                if(wechatPayWithoutPswGuide != null) {
                    wechatUrl = wechatPayWithoutPswGuide.getGuideUrl();
                }
                overLoadInfo = payResult.getOverLoadInfo();
                // 处理loading
                onDataLoaded();
               //判断是否需要挂起支付
                if (overLoadInfo != null && overLoadInfo.isStatus()) {
                        processSuspendPaying(MTCashierActivity.this);
                        return;
                }
                //判断是否需要输入密码
                if (payResult.getPasswordConfiguration() != null) {
                    titleOfPasswordDialog = payResult.getPasswordConfiguration().getPageiTtle();
                    verifyPassword(titleOfPasswordDialog);
                    return;
                }

                // An order paid entirely by credit always goes to MTPayer, whatever pay type the
                // result names.
                boolean isPayedTotalByCredit = payResult.isPayedTotalByCredit();

                //判断支付类型
                if (isPayedTotalByCredit) {
                    MTPayer mtPayer = new MTPayer();
                    mtPayer.setCallback(this);
                    mtPayer.execute(MTCashierActivity.this, payParams, payResult.getUrl());
                } else {
                    // Unknown pay types give a null payer and only a toast; the order is not
                    // retried.
                    Payer payer = PayerFactory.getPayer(payResult.getPayType());

                    if (payer == null) {
                        // 给一个提示 暂时不支持的支付方式
                        DialogUtils.showToast(this, R.string.cashier__not_support_pay_type);
                    } else {
                        if (payer instanceof AliAppPayer) {
                            ((AliAppPayer) payer).setCallback(this);
                        }
                        if (payer instanceof AlipayMiniPayer) {
                            // Locked before leaving for Alipay so repeated taps do not resend the
                            // order; onResume releases it on return.
                            lockPayButton();
                            ((AlipayMiniPayer) payer).setCallback(this);
                        }
                        if (payer instanceof WechatPayerWithoutPassword) {
                            ((WechatPayerWithoutPassword) payer).setCallback(this);
                        }
                        payer.execute(MTCashierActivity.this, payParams, payResult.getUrl());
                    }
                }
            }
            // Runs for every request id not returned from early, including request 31 and the
            // notify and coupon requests.
            super.onRequestSucc(requestId, result);
        }
    }

    @Override
    public void onRequestException(int requestId, Exception exception) {
        if (requestId == REQ_CASHIER_INFO) {
            String message;
            if (exception instanceof PayException) {
                message = exception.getMessage();
            } else {
                message = getString(R.string.paycommon__error_msg_load_later);
            }
            int errorCode = 0;
            if (exception instanceof PayException) {
                errorCode = ((PayException) exception).getCode();
            }
            AnalyseUtils.mge(getString(R.string.cashier__mge_cid_homepage),
                    getString(R.string.cashier__mge_act_on_req_fail),
                    exception.getMessage(),String.valueOf(errorCode));

            ExceptionUtils.alertAndFinish(MTCashierActivity.this, message, MTCashierActivity.class);
        } else if (requestId == REQ_PAY_ORDER) {
            onPayException(exception);
        } else if (requestId == 31) {
            response.add(false);
            tips.add(getString(R.string.paycommon__wechat__open_fail_default_text));
            super.onRequestException(requestId, exception);
        }
    }

    @Override
    public void onRequestFinal(int requestId) {
        // Request 31 never shows progress in onRequestStart, so it is not hidden for it either.
        if (requestId != 31) {
            hideProgress();
        }
    }

    @Override
    public void onRequestStart(int requestId) {
        // Coupon, notify and request 31 run in the background without a progress indicator.
        if (requestId != REQUEST_COUPON &&
                requestId != NOTIFY_ACTION &&
                requestId != 31) {
            showProgress();
        }
        if (requestId == REQ_CASHIER_INFO) {
            AnalyseUtils.mge(getString(R.string.cashier__mge_cid_homepage),
                    getString(R.string.cashier__mge_act_on_req_start));
        }
    }

    /**
     * 支付挂起期间不允许发送支付请求，超时后恢复
     */
    private boolean sendRequest = true;
    /**
     * Queued with a delay by processSuspendPaying; on delivery it lifts the suspension and drops
     * any further copies of the message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == ALLOW_TO_SEND_REQ) {
                sendRequest = true;
                handler.removeMessages(ALLOW_TO_SEND_REQ);
            }
        }
    };

    /**
     * Reports whether the current suspension has been lifted.
     */
    public boolean canSendRequest() {
        return sendRequest;
    }

    /**
     * Blocks sending and shows the server message. The timeout is used as milliseconds for the
     * delayed message: a timeout of 5000 lifts the block five seconds later, while zero or less
     * queues nothing, so the flag stays false.
     */
    public void processSuspendPaying(Activity activity) {
        sendRequest = false;
        tipsForSuspendPaying = overLoadInfo.getMessage();
        long delayMills = overLoadInfo.getTimeout();
        if (delayMills > 0) {
            handler.sendEmptyMessageDelayed(ALLOW_TO_SEND_REQ, delayMills);
        }
        DialogUtils.showDialogWithButton(activity, "", tipsForSuspendPaying, 0,
                getString(R.string.cashier__I_have_known), null, null, null);
    }

    private void showGotCashTicketDialog() {
        // Neither back nor an outside touch closes the dialog; only its button does, and that
        // finishes the checkout as successful.
        final AlertDialog tDialog = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(this).inflate(R.layout.cashier__dialog_layout, null);
        tDialog.setView(view);

        TextView tv_coupon_img = (TextView) view.findViewById(R.id.img_coupon_txt);
        // The formatted coupon value is followed by a fixed resource suffix.
        tv_coupon_img.setText(Strings.getFormattedDoubleValue(couponTips.getValue()) + getString(R.string.cashier__got_coupon_img_text));

        // 是否补充字描述
        if (!TextUtils.isEmpty(cashTicketDesc)) {
            TextView tv_search_txt = (TextView) view.findViewById(R.id.search_txt);
            tv_search_txt.setText(cashTicketDesc);
        }

        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (tDialog != null) {
                    tDialog.dismiss();
                }
                handlePayResultAndFinish(STATUS_FINISH);
            }
        });

        tDialog.setCanceledOnTouchOutside(false);
        tDialog.setCancelable(false);
        tDialog.show();
        // The coupon request is sent after the dialog is shown and its reply is not awaited; the
        // button finishes the activity independently of it.
        if (cashTicketNeedAssign) {
            new CouponRequest(tradeNo, payToken).exe(MTCashierActivity.this, REQUEST_COUPON);
        }
    }

    /** The order the bank list was opened for: the bank picked in it pays with these. */
    public void setPayParams(PayParams payParams) {
        this.payParams = payParams;
    }

    @Override
    public void onBankSelected(BankCard bankCard) {
        if (payParams != null && bankCard != null) {
            payParams.payType = bankCard.getPayType();
            payParams.bankType = bankCard.getBankType();
            payOrder(payParams);
        }
    }
}
