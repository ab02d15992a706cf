/*
 * Guides the user into turning on WeChat password-free payment, then polls the server for whether
 * it was turned on. The OK button of the guide popup, or retry in the fail popup, calls
 * goToWechatToOpenNoPswPay, which clears the poll records, marks everTryOpenWechat and opens the
 * WeChat web page. When the user comes back, onResume starts polling: up to three result requests
 * 1.5 seconds apart through reqHandler, each answer appended to response and tips. handleResponse
 * then shows one success or fail popup, with popupWindow and needShowResultDialog shared across
 * these calls. Subclasses supply the layouts, URL, request and click hooks.
 */
package com.meituan.android.paycommon.lib.wxpay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meituan.android.paycommon.lib.R;
import com.meituan.android.paycommon.lib.WebView.WebViewActivity;
import com.meituan.android.paycommon.lib.activity.PayBaseActivity;
import com.meituan.android.paycommon.lib.request.BaseBusinessRequest;
import com.meituan.android.paycommon.lib.request.IRequestCallback;
import com.meituan.android.paycommon.lib.utils.DialogUtils;
import com.meituan.android.paycommon.lib.wxpay.bean.WechatPayWithoutPswGuide;
import com.meituan.android.paycommon.lib.wxpay.bean.WechatPayWithoutPswResult;
import com.tencent.mm.opensdk.modelbiz.OpenWebview;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.ArrayList;
import java.util.List;

public abstract class MTWxNoPwdPayBaseActivity extends PayBaseActivity implements IRequestCallback {

    /**
     * Bundle key that lets everTryOpenWechat survive activity recreation, so returning from WeChat
     * into a recreated activity still starts polling in onResume.
     */
    public static final String PARAM_EVER_TRY_OPEN_WECHAT = "everTryOpenWechat";
    protected static final int REQUEST_FOR_RESULT_OF_WECHAT_PAY = 3;
    /**
     * Request code passed to exe; the callbacks act only on this code.
     */
    public static final int REQUEST_OPENWECHATPAYRESULT = 31;

    protected String tradeNo;
    protected String payToken;

    // 是否尝试试图跳转开通微信支付
    protected boolean everTryOpenWechat = false;
    protected WechatPayWithoutPswGuide wechatPayWithoutPswGuide;
    private PopupWindow popupWindow;
    // 区分第一次跳转失败和后续开通成功弹框展示
    private boolean needShowResultDialog;
    // 是否需要请求免密开通结果
    protected boolean needRequest = true;
    /**
     * tips and response are parallel lists: index i holds the message and result of the i-th
     * answered request in the current cycle.
     */
    protected List<String> tips = new ArrayList<>();
    protected List<Boolean> response = new ArrayList<>();
    /**
     * Counts requests sent since the last clearAllRecord; it limits how many retries are
     * scheduled, not how many answers are handled.
     */
    protected int totalRequest = 0;

    /**
     * Handler bound to the thread that creates the activity; each delayed message sends one more
     * result request.
     */
    protected Handler reqHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == REQUEST_FOR_RESULT_OF_WECHAT_PAY) {
                requestForOpenWehatPayWithoutPswResult();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            everTryOpenWechat = savedInstanceState.getBoolean(PARAM_EVER_TRY_OPEN_WECHAT);
        }
    }

    protected void goToWechatToOpenNoPswPay() {
        OpenWebview.Req req = new OpenWebview.Req();
        // When the subclass gives no URL, the request goes out with req.url left unset.
        if (!TextUtils.isEmpty(getWechatUrl())) {
            req.url = getWechatUrl();
        }
        IWXAPI wapi = WechatUtils.creatWXAPI(getApplicationContext());
        if (wapi.isWXAppInstalled()) {
            // Set only when WeChat is installed, so onResume polls only after a real jump; records
            // are cleared first so an earlier attempt's answers do not count.
            everTryOpenWechat = true;
            clearAllRecord();
            wapi.sendReq(req);
        } else {
            DialogUtils.showToast(this, getString(R.string.paycommon__wechat__not_installed));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the polling progress once the activity is no longer visible.
        hideProgress();
    }

    /**
     * 获取微信开通免密支付成功的弹框布局
     */
    public abstract int getSuccessDialogLayoutId();

    public abstract int getFailDialogLayoutId();

    // 要打开的h5的url
    public abstract String getWechatUrl();

    public void onClickCancel() {
    }

    public void onClickOpen() {
    }

    public void onClickRetry() {
    }

    public void onClickKnown() {
    }

    public void onClickCloseDialog() {
    }

    public abstract BaseBusinessRequest getResultRequest();

    protected void showWechatGuideDialog() {
        if (wechatPayWithoutPswGuide == null) {
            return;
        }
        View root = LayoutInflater.from(this).inflate(R.layout.paycommon__open_wechatpaywithoutpsw_guide_layout, null);
        // Only one popup is held at a time; calling this again while one is open does nothing.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            ((TextView) root.findViewById(R.id.wx_nopass_tip_text)).setText(wechatPayWithoutPswGuide.getTip());
            ((TextView) root.findViewById(R.id.limit_text)).setText(wechatPayWithoutPswGuide.getLimit());
            ((TextView) root.findViewById(R.id.agreement_prefix)).setText(wechatPayWithoutPswGuide.getContractPrefix());
            ((TextView) root.findViewById(R.id.agreement_name)).setText(wechatPayWithoutPswGuide.getContractName());
            root.findViewById(R.id.agreement_name).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(wechatPayWithoutPswGuide.getContractUrl())) {
                        WebViewActivity.openWithLinkedUrl(MTWxNoPwdPayBaseActivity.this, wechatPayWithoutPswGuide.getContractUrl());
                    }
                }
            });
            root.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nulling the field after dismiss lets the next guide or result popup appear,
                    // since both check popupWindow before creating one.
                    popupWindow.dismiss();
                    popupWindow = null;
                    onClickCancel();
                }
            });
            root.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    popupWindow = null;
                    goToWechatToOpenNoPswPay();
                    onClickOpen();
                }
            });
        }
    }

    /**
     * Trace: the call from onResume sends request 1 and schedules the next at 1.5 s, which sends
     * request 2 and schedules another. That third call sees totalRequest 3 and schedules nothing,
     * so one cycle sends at most three. A true answer clears needRequest and the pending message,
     * stopping further sends.
     */
    public void requestForOpenWehatPayWithoutPswResult() {
        totalRequest++;
        getResultRequest().exe(this, REQUEST_OPENWECHATPAYRESULT);
        if (needRequest && totalRequest <= 2) {
            // 1.5秒后重新请求
            reqHandler.sendEmptyMessageDelayed(REQUEST_FOR_RESULT_OF_WECHAT_PAY, 1500L);
        }
    }

    private void showOpenWechatPayWithoutPswSuccessDialog(String message) {
        // needShowResultDialog is armed only in onResume after a WeChat jump and is cleared once a
        // result popup shows. A later handleResponse call in the same cycle, or a popup already
        // open, therefore shows nothing.
        if (popupWindow != null || !needShowResultDialog) {
            return;
        }
        View root = LayoutInflater.from(this).inflate(getSuccessDialogLayoutId(), null);
        popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        if (!TextUtils.isEmpty(message)) {
            root.findViewById(R.id.wx_nopass_tip_text).setVisibility(View.VISIBLE);
            ((TextView) root.findViewById(R.id.wx_nopass_tip_text)).setText(message);
        } else {
            root.findViewById(R.id.wx_nopass_tip_text).setVisibility(View.GONE);
        }
        root.findViewById(R.id.wx_nopass_btn_known).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                popupWindow = null;
                onClickKnown();
            }
        });
        needShowResultDialog = false;
    }

    private void showOpenWechatPayWithoutPswFailDialog(String message) {
        if (popupWindow != null || !needShowResultDialog) {
            return;
        }
        View root = LayoutInflater.from(this).inflate(getFailDialogLayoutId(), null);
        popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        ((TextView) root.findViewById(R.id.wx_nopass_title_text)).setText(R.string.paycommon__wechat_fail_title);
        // The tip view is null-checked here because this layout comes from the subclass.
        if (root.findViewById(R.id.wx_nopass_tip_text) != null) {
            if (!TextUtils.isEmpty(message)) {
                root.findViewById(R.id.wx_nopass_tip_text).setVisibility(View.VISIBLE);
                ((TextView) root.findViewById(R.id.wx_nopass_tip_text)).setText(message);
            } else {
                root.findViewById(R.id.wx_nopass_tip_text).setVisibility(View.GONE);
            }
        }
        ((Button) root.findViewById(R.id.wx_nopass_btn_close)).setText(R.string.paycommon__close);
        ((Button) root.findViewById(R.id.wx_nopass_btn_retry)).setText(R.string.paycommon__retry);
        root.findViewById(R.id.wx_nopass_btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                popupWindow = null;
                onClickCloseDialog();
            }
        });
        root.findViewById(R.id.wx_nopass_btn_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                popupWindow = null;
                // Retry goes back to WeChat, which clears the records and starts a new poll cycle
                // on the next resume.
                goToWechatToOpenNoPswPay();
                onClickRetry();
            }
        });
        needShowResultDialog = false;
    }

    @Override
    public void onRequestStart(int requestCode) {

    }

    @Override
    public void onRequestFinal(int requestCode) {

    }

    @Override
    public void onRequestSucc(int requestCode, Object result) {
        if (requestCode == REQUEST_OPENWECHATPAYRESULT) {
            WechatPayWithoutPswResult wechatPayWithoutPswResult = (WechatPayWithoutPswResult) result;
            // 记录每次请求的结果以及错误信息
            response.add(wechatPayWithoutPswResult.isResult());
            tips.add(wechatPayWithoutPswResult.getMessage());
            // 已请求3次仍未返回真 或者 已经收到true 则不需要发送请求
            if (response.size() == 3 || wechatPayWithoutPswResult.isResult()) {
                // 不需要再请求
                needRequest = false;
                // Example: a true first answer stops polling at size 1 and cancels the queued
                // retry; three false answers stop it at size 3.
                reqHandler.removeMessages(REQUEST_FOR_RESULT_OF_WECHAT_PAY);
                handleResponse();
            }

        }
    }

    @Override
    public void onRequestException(int requestCode, Exception exception) {
        if (requestCode == REQUEST_OPENWECHATPAYRESULT) {
            // A failed request counts as a false answer with the default fail text, so three
            // failures, or a failure after polling stopped, still lead to a result popup.
            response.add(false);
            tips.add(getOpenExceptionMessage());
            // 已请求3次 或者 不再需要请求 则处理结果
            if (response.size() == 3 || !needRequest) {
                handleResponse();
            }
        }
    }

    @Override
    protected void onResume() {
        // The flag is cleared at once so later resumes without a new jump do not poll again, and
        // needShowResultDialog is armed for this cycle's single result popup.
        if (everTryOpenWechat) {
            showProgress(getString(R.string.paycommon__wechat_get_result), false);
            requestForOpenWehatPayWithoutPswResult();
            everTryOpenWechat = false;
            needShowResultDialog = true;
        }
        super.onResume();
    }

    private void handleResponse() {
        hideProgress();
        //  只要有一次返回为真，则认为免密支付开通成功
        if (response.contains(true)) {
            handleOpenSuccessResonse();
            // The tip shown is the one that came with the first true answer, e.g. response [false,
            // true] uses tips.get(1).
            String openWechatPayWithoutPswSuccessTip = tips.get(response.indexOf(true));
            showOpenWechatPayWithoutPswSuccessDialog(openWechatPayWithoutPswSuccessTip);
        } else { // 免密支付开通失败
            String message;
            // With no true answer every entry is false, so indexOf(false) is 0 and the first
            // request's message is used, falling back to the fail title when it is empty.
            if (!TextUtils.isEmpty(tips.get(response.indexOf(false)))) {
                message = tips.get(response.indexOf(false));
            } else {
                message = getString(R.string.paycommon__wechat_fail_title);
            }
            showOpenWechatPayWithoutPswFailDialog(message);
        }
    }

    /**
     * 子类重写
     */
    protected void handleOpenSuccessResonse() {
    }

    @Override
    protected void onDestroy() {
        // Removing pending messages stops the handler from sending result requests after the
        // activity is destroyed.
        reqHandler.removeMessages(REQUEST_FOR_RESULT_OF_WECHAT_PAY);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(PARAM_EVER_TRY_OPEN_WECHAT, everTryOpenWechat);
        super.onSaveInstanceState(outState);
    }

    public String getOpenExceptionMessage() {
        return getString(R.string.paycommon__wechat__open_fail_default_text);
    }

    /**
     * Resets poll state for a new attempt; needRequest must be true again, or
     * requestForOpenWehatPayWithoutPswResult would schedule no retries.
     */
    private void clearAllRecord() {
        needRequest = true;
        totalRequest = 0;
        response.clear();
        tips.clear();
    }
}
