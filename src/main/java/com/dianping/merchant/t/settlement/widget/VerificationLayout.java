/*
 * Drives an SMS code check against the mapi service and reports outcomes through a
 * VerificationImpl callback. setData stores the callback, context, phone and country code, then
 * initView binds children and listeners. The send button starts a countdown and posts a send-code
 * request. The submit button works only with the agreement box ticked; it validates the code and
 * posts a check-code request. Both requests share one FullRequestHandle, so the finish and fail
 * callbacks tell them apart by reference and clear the matching field, which also gates repeat
 * sends.
 */
package com.dianping.merchant.t.settlement.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dppos.R;
import com.dianping.merchant.t.settlement.impl.VerificationImpl;
import com.dianping.serviceimpl.account.DefaultAccountService;
import com.dianping.utils.DialogUtils;
import com.dianping.utils.MApiRequestUtils;
import com.dianping.utils.OtherUtils;
import com.dianping.widget.BeautifulProgressDialog;
import com.dianping.widget.ClearEditText;
import com.dianping.widget.view.NovaButton;
import com.meituan.android.paladin.b;

/**
 * Compound view for SMS code verification. It sends a code to phoneNo, blocks resending for 60
 * seconds, and submits a 6-character code once the agreement box is ticked. Both constructors
 * inflate the children, and setData must be called before any interaction because
 * initView runs only from there.
 */
public class VerificationLayout extends LinearLayout implements FullRequestHandle<MApiRequest, MApiResponse> {
    /**
     * 验证码
     */
    public ClearEditText editText;
    /**
     * 发送验证码
     */
    public NovaButton sendButton;
    /**
     * 提交
     */
    public Button submitButton;
    /**
     * 同意服务协议
     */
    public CheckBox checkBox;
    /**
     * 手机号
     */
    public TextView phoneTextView;
    /**
     * Created anew on every initView call and cancelled when the view detaches.
     */
    public TimeCount time;
    public String phoneNo;
    BeautifulProgressDialog progressDialog;
    public VerificationImpl verification;
    public Context context;
    /**
     * 手机归属地
     */
    private String countryCode;

    /**
     * Each field holds its in-flight request or null; null means none is pending, and the
     * callbacks compare against these by identity.
     */
    private MApiRequest checkCodeReq;
    private MApiRequest sendCodeReq;

    static {
        b.a("383d7dcdfe76cb44136c45b0c7999689");
    }

    /**
     * This constructor inflates verification_layout through the two-argument constructor.
     */
    public VerificationLayout(Context context) {
        this(context, null);
    }

    /**
     * The inflated layout is attached directly to this view, so children can be found but stay
     * unbound until setData runs.
     */
    public VerificationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(b.a(R.layout.verification_layout), this, true);
    }

    public void setData(VerificationImpl verification, Context context, String phone, String countryCode) {
        this.verification = verification;
        this.context = context;
        phoneNo = phone;
        this.countryCode = countryCode;
        initView();
    }

    public void initView() {

        // 60000 ms total with 1000 ms ticks, so the send button stays locked for about a minute.
        time = new TimeCount(60000, 1000);
        sendButton = (NovaButton) findViewById(R.id.send_code);
        editText = (ClearEditText) findViewById(R.id.code);
        submitButton = (NovaButton) findViewById(R.id.submit);
        checkBox = (CheckBox) findViewById(R.id.verify_checkbox);
        phoneTextView = (TextView) findViewById(R.id.phone_textview);
        progressDialog = new BeautifulProgressDialog(context);

        phoneTextView.setText(OtherUtils.encryptPhoneNumber(phoneNo));
        sendButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                sendButton.setClickable(false);
                sendButton.setTextColor(getResources().getColor(R.color.light_gray));
                // The label is set at once so the count shows without waiting for the timer.
                sendButton.setText("发送验证码(60)");
                //开始计时
                time.start();
                // If a send request is still pending, sendCode does nothing, yet the countdown
                // above still runs.
                sendCode();
            }
        });
        submitButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkCode()) {
                    submit();
                }
            }
        });
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changeSubmitButton(isChecked);
            }
        });
        // Submit starts unclickable and dimmed; only ticking the checkbox enables it.
        changeSubmitButton(false);
    }


    public boolean checkCode() {
        String code = editText.getText().toString();
        // Only length is checked: "12345" or an empty field is rejected with a message and
        // refocus, while any six characters, digits or not, pass to submit.
        if (TextUtils.isEmpty(code) || code.length() != 6) {
            verification.verificationfaile("请输入正确的验证码");
            editText.requestFocus();
            return false;
        }
        return true;
    }

    private void submit() {
        // Parameters are alternating key and value strings passed on to MApiRequestUtils.mapiPost;
        // the code, phone, country code, verify type and the account's edper go in one request.
        checkCodeReq = mapiPost("https://api.merchant.example/mapi/checkverifycode.mp",
                this,
                "verifycode",
                editText.getText().toString(),
                "phoneno", phoneNo,
                "intercode", countryCode,
                "mobileverifytype", "8",
                "edper", accountService().edper());
        mapiService().exec(checkCodeReq, this);
    }

    private void sendCode() {
        // The null check lets only one send request be outstanding; the finish, fail and cancel
        // paths reset it.
        if (sendCodeReq == null) {
            sendCodeReq = mapiPost("https://api.merchant.example/mapi/sendverifycode.mp",
                    this,
                    "phoneno", phoneNo,
                    "intercode", countryCode,
                    "mobileverifytype", "8",
                    "edper", accountService().edper());
            mapiService().exec(sendCodeReq, this);
        }
    }

    private DefaultAccountService accountService() {
        return MerBaseApplication.instance().accountService();
    }


    private void changeSubmitButton(boolean isenable) {
        submitButton.setClickable(isenable);
        // Alpha 255 is fully opaque and 100 is roughly 40 percent, so the unclickable state looks
        // faded.
        submitButton.getBackground().setAlpha(isenable ? 255 : 100);
    }

    private Object getService(String APIname) {
        return DPApplication.instance().getService(APIname);
    }

    private MApiService mapiService() {
        return (MApiService) getService("mapi");
    }

    public MApiRequest mapiPost(String url, FullRequestHandle<MApiRequest, MApiResponse> handler,
                                String... params) {
        return MApiRequestUtils.mapiPost(url, handler, params);
    }

    @Override
    public void onRequestStart(MApiRequest request) {

    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        dismissProgressDialog();
        // Requests are matched by reference; a request whose field was already cleared matches
        // neither branch and only dismisses the dialog.
        if (request == sendCodeReq) {
            sendCodeReq = null;
            // The send result is cast to DPObject, and its Content string is shown as a message.
            DPObject rs = (DPObject) response.result();
            verification.showMessage(rs.getString("Content"));
        } else if (request == checkCodeReq) {
            checkCodeReq = null;
            // Any finished check request counts as success; the response body is not inspected.
            verification.verificationSuccess();
        }

    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        dismissProgressDialog();
        if (request == sendCodeReq) {
            sendCodeReq = null;
        } else if (request == checkCodeReq) {
            checkCodeReq = null;
        }
        // The failure callback runs for both request kinds with the response's message content.
        verification.verificationfaile(response.message().content());
    }

    @Override
    public void onRequestProgress(MApiRequest request, int i, int i2) {

    }

    @Override
    protected void onDetachedFromWindow() {
        if (time != null) {
            // Stopping the timer keeps its callbacks from updating the button after the view
            // leaves the window.
            time.cancel();
        }
        super.onDetachedFromWindow();
    }

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            sendButton.setTextColor(getResources().getColor(R.color.text_color_orange));
            sendButton.setText("发送验证码");
            sendButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            sendButton.setClickable(false);
            sendButton.setTextColor(getResources().getColor(R.color.light_gray));
            // Integer division floors the remaining time, so 59400 ms shows as 59.
            sendButton.setText("发送验证码(" + millisUntilFinished / 1000 + ")");
        }
    }


    public void showProgressDialog(final String text) {
        // An open dialog is reused with new text; otherwise DialogUtils builds a cancelable one
        // whose cancel aborts the pending request.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(text);
        } else {
            progressDialog = DialogUtils.showProgressDialog(context, text, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onProgressDialogCancel();
                }

            }, true);
        }
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void onProgressDialogCancel() {
        // The else-if aborts at most one request; a pending send request takes priority over a
        // pending check.
        if (sendCodeReq != null) {
            mapiService().abort(sendCodeReq, this, true);
            sendCodeReq = null;
        } else if (checkCodeReq != null) {
            mapiService().abort(checkCodeReq, this, true);
            checkCodeReq = null;
        }
    }

}
