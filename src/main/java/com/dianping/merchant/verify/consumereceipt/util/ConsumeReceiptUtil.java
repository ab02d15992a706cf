/*
 * Checks a coupon serial number entered by the merchant and routes it to the matching screen. The
 * number's length picks a SerialNumberType, which decides whether to open a local verify page,
 * prompt the user to switch to another app, or query the server. Server replies come through a
 * single RequestListener. A showWay reply may lead to a deep link, a QR dialog or a follow-up
 * serial status request, and the status reply opens a receipt or booking page. The two request
 * fields mark requests in flight: the handlers match them by identity and reset them to null.
 */
package com.dianping.merchant.verify.consumereceipt.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.base.app.NovaActivity;
import com.dianping.base.entity.ShopConfig;
import com.dianping.dataservice.Request2;
import com.dianping.dataservice.RequestListener;
import com.dianping.dataservice.Response2;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dppos.R;
import com.dianping.imagemanager.DPNetworkImageView;
import com.dianping.merchant.verify.consumereceipt.impl.KeypadActions;
import com.dianping.serviceimpl.account.DefaultAccountService;
import com.dianping.utils.MapiRequestHelper;
import com.google.zxing.client.android.BaseCaptureActivity;

public class ConsumeReceiptUtil {

    static {
        com.meituan.android.paladin.b.a("0a4e4f4d8fd442ba158f7be830974f51");
    }

    /**
     * Unchecked because a raw RequestListener is assigned to a typed field. Each callback casts to
     * the MApi types; finish and failure go to the outer handlers, while start and progress do
     * nothing.
     */
    @SuppressWarnings("unchecked")
    RequestListener<MApiRequestSpec, MApiResponse> requestListener = new RequestListener() {

        @Override
        public void onRequestFailed(Request2 request, Response2 response) {
            handleFailure((MApiRequestSpec) request, (MApiResponse) response);
        }

        @Override
        public void onRequestFinish(Request2 request, Response2 response) {
            handleResponse((MApiRequestSpec) request, (MApiResponse) response);
        }

        @Override
        public void onRequestProgress(Request2 request, int progress, int total) {
            handleProgress((MApiRequestSpec) request, progress, total);
        }

        @Override
        public void onRequestStart(Request2 request) {
            handleStart((MApiRequestSpec) request);
        }

        public void handleResponse(MApiRequestSpec request, MApiResponse response) {
            ConsumeReceiptUtil.this.handleResponse(request, response);
        }

        public void handleFailure(MApiRequestSpec request, MApiResponse response) {
            ConsumeReceiptUtil.this.handleFailure(request, response);
        }

        public void handleStart(MApiRequestSpec request) {

        }

        public void handleProgress(MApiRequestSpec request, int progress, int total) {
        }
    };

    /**
     * Each field holds the latest request of its kind until its reply or failure arrives. The
     * handlers compare the finished request with these by reference to tell which flow it belongs
     * to.
     */
    private MApiRequestSpec showWayRequest;
    private MApiRequestSpec serialStatusRequest;

    /**
     * Only setSerialNumber assigns this, so it matches the last number set.
     */
    private SerialNumberType serialType = SerialNumberType.TUAN;

    String serialNumber = "";
    /**
     * 1 after verifySerial, 0 after checkSerial, -1 before either. It is passed to the opened
     * receipt pages as verifytype.
     */
    int verifyType = -1;

    public Context context;
    /**
     * Assigned only by verifySerial. notifyCallback uses it to clear the keypad input once a
     * receipt page has been opened.
     */
    KeypadActions keypadCallback;

    public ConsumeReceiptUtil(Context context) {
        this.context = context;
    }

    /**
     * Each log entry carries the current shop id and serial number along with the request URL and
     * the error text.
     */
    private void logError(String api, String errorInfo) {
        String parameters = "shopid:" + getShopConfig().shopId() + " serialnumber:" + serialNumber;
        ReceiptErrorLogger.logError(api, parameters, errorInfo);
    }

    /**
     * Progress dialogs are shown and dismissed only when the context is a NovaActivity; any other
     * context gets no progress UI.
     */
    private void showProgress(String message) {
        if (context instanceof NovaActivity) {
            NovaActivity activity = (NovaActivity) context;
            activity.showProgressDialog(message);
        }
    }

    private void dismissProgress() {
        if (context instanceof NovaActivity) {
            NovaActivity activity = (NovaActivity) context;
            activity.dismissDialog();
        }
    }

    private void notifyCallback() {
        if (keypadCallback != null) {
            keypadCallback.onClear();
        }
    }

    /**
     * Services are looked up by name on the application instance on every call rather than cached.
     */
    private Object getService2(String name) {
        return MerBaseApplication.instance().getService(name);
    }

    private DefaultAccountService getAccountService() {
        return (DefaultAccountService) getService2("account");
    }

    private MApiService getMapiService() {
        return (MApiService) getService2("mapi");
    }

    private ShopConfig getShopConfig() {
        return MerBaseApplication.instance().shopConfig();
    }

    private MApiRequestSpec createRequest(String url,
                                          RequestListener<MApiRequestSpec, MApiResponse> requestListener, String... params) {
        return MapiRequestHelper.request(url, requestListener, params);
    }

    /**
     * Dispatches by identity. The field matching the finished request is cleared before its result
     * is read, and a reply matching neither field is dropped.
     */
    public void handleResponse(MApiRequestSpec oldOne, MApiResponse response) {
        if (context == null) {
            return;
        }

        if (oldOne == serialStatusRequest) {
            serialStatusRequest = null;
            dismissProgress();
            DPObject receipt = (DPObject) response.result();
            // DealReceiptInfo is present only when a receipt was found; without it the lookup is
            // logged and shown as a failure dialog.
            DPObject dealReceiptInfo = receipt.getObject("DealReceiptInfo");
            if (dealReceiptInfo != null) {
                DPObject simpleDealInfo = dealReceiptInfo.getObject("SimpleDealInfo");
                // Deals that need a booking time open the reservation check page with serialno and
                // verifytype as query parameters. All other deals open the quick verify page with
                // the receipt object, serial number, verify type and notice message as extras.
                if (simpleDealInfo != null && simpleDealInfo.getBoolean("needBookTime")) {
                    Uri.Builder builder = Uri.parse("dpmer://doraemon?miniappid=dpmer-tra-dealcheck").buildUpon();
                    builder.appendQueryParameter("mc_component", "ReserveCheckPage");
                    builder.appendQueryParameter("serialno", serialNumber);
                    builder.appendQueryParameter("verifytype", String.valueOf(verifyType));
                    Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("dpmer://quickverifyreceipt"));
                    intent.putExtra("dealreceiptinfo", dealReceiptInfo);
                    intent.putExtra("serialno", serialNumber);
                    intent.putExtra("verifytype", verifyType);
                    intent.putExtra("noticeMsg", receipt.getString("NoticeMsg"));
                    context.startActivity(intent);
                }
                // The input is cleared only after a page has opened, so a failed lookup leaves the
                // digits in place for correction.
                notifyCallback();
            } else {
                String errorMessage = "未收到套餐查询信息";
                logError(oldOne.url(), errorMessage);
                showResultDialog("验券失败", false);
            }
        } else if (oldOne == showWayRequest) {
            showWayRequest = null;
            DPObject receipt = (DPObject) response.result();
            String schemUrl = receipt.getString("SchemaUrl");
            int type = receipt.getInt("Type");
            String alertMsg = receipt.getString("AlertMsg");
            String iconUrl = receipt.getString("IconUrl");
            // Type 0 with a schema URL opens that URL, and type 1 with an alert message shows the
            // QR dialog. Any other combination, including a matching type with empty text, falls
            // through to the serial status request while the progress dialog stays up.
            if (type == 0 && !TextUtils.isEmpty(schemUrl)) {
                dismissProgress();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(schemUrl));
                context.startActivity(intent);
            } else if (type == 1 && !TextUtils.isEmpty(alertMsg)) {
                dismissProgress();
                showQrDialog(alertMsg, iconUrl);
            } else {
                requestSerialStatus();
            }
        }
    }

    /**
     * A failure from either request dismisses progress, clears the matching field, logs the
     * server's message with the request URL and shows that message in a failure dialog.
     */
    public void handleFailure(MApiRequestSpec oldOne, MApiResponse response) {
        if (context == null) {
            return;
        }

        dismissProgress();
        if (oldOne == serialStatusRequest) {
            serialStatusRequest = null;
        } else if (oldOne == showWayRequest) {
            showWayRequest = null;
        }
        String errorMessage = response.message().content();
        logError(oldOne.url(), errorMessage);
        showResultDialog(errorMessage, false);
    }

    // The serial number's length decides which verification flow is used
    public void setSerialNumber(String number) {
        serialNumber = number;
        int len = serialNumber.length();
        // Examples: 12 characters gives MEITUAN. 8 or 9 characters, or 11 starting with 800, gives
        // HUI. Any other 11, such as 12345678901, gives CI, and every other length, such as 10,
        // stays TUAN. The 800 test must stay ahead of the plain length-11 test, or those numbers
        // would become CI.
        if (len == 12) {
            serialType = SerialNumberType.MEITUAN;
        } else if (len == 8 || len == 9 || (len == 11 && serialNumber.startsWith("800"))) {
            serialType = SerialNumberType.HUI;
        } else if (len == 11) {
            serialType = SerialNumberType.CI;
        } else {
            serialType = SerialNumberType.TUAN;
        }
    }

    /**
     * Keypad entry path. Empty input shows a dialog and stops, and a 12-character number gets only
     * the redirect prompt. Every other number starts with the showWay request, whose reply decides
     * what happens next.
     */
    public void verifySerial(String serialNumber, KeypadActions listener) {
        if (TextUtils.isEmpty(serialNumber)) {
            showResultDialog("不能为空", false);
            return;
        }
        setSerialNumber(serialNumber);
        verifyType = 1;
        keypadCallback = listener;
        if (serialType == SerialNumberType.MEITUAN) {
            promptMeituanSerial();
        } else {
            requestShowWay();
            showProgress("正在验证序列号...");
        }
    }

    /**
     * Check path, with verifyType 0. MEITUAN and HUI numbers open the tuan verify page directly,
     * CI numbers go through showWay without a progress dialog, and the rest query serial status
     * with progress shown. keypadCallback is left as it was.
     */
    public void checkSerial(String serialNumber) {
        if (TextUtils.isEmpty(serialNumber)) {
            showResultDialog("不能为空", false);
            return;
        }
        setSerialNumber(serialNumber);
        verifyType = 0;
        if (serialType == SerialNumberType.MEITUAN) {
            openTuanVerify();
        } else if (serialType == SerialNumberType.HUI) {
            openTuanVerify();
        } else if (serialType == SerialNumberType.CI) {
            requestShowWay();
        } else {
            requestSerialStatus();
            showProgress("正在验证序列号...");
        }
    }

    private void requestShowWay() {
        // The arguments after the listener are name/value pairs in order, with the account token
        // sent under edper.
        showWayRequest = createRequest("https://api.merchant.example/mtuangou/app/verifyshowway.mp", requestListener,
                "edper", getAccountService().token(), "shopid", getShopConfig().shopId() + "",
                "serialnumber", serialNumber,
                "customerid", getAccountService().customerId() + "", 
                "usertype", getAccountService().userType() + "");
        getMapiService().exec(showWayRequest, requestListener);
    }

    private void requestSerialStatus() {
        serialStatusRequest = createRequest("https://api.merchant.example/mtuangou/app/mcheckserialnostatus.mp", requestListener,
                "edper", getAccountService().token(),
                "customerid", getAccountService().customerId() + "",
                "shopid", getShopConfig().shopId() + "",
                "usertype", getAccountService().userType() + "",
                "serialnumber", serialNumber);
        getMapiService().exec(serialStatusRequest, requestListener);
    }

    /**
     * Opens the tuan verify page with the serial number as its serialnumber query value; it sends
     * no request of its own.
     */
    public void openTuanVerify() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://tuanverify?serialnumber=" + serialNumber));
        context.startActivity(intent);
    }

    private void promptMeituanSerial() {
        // The build flavor is read from shared preferences named after the package and defaults to
        // common. For one specific flavor only a one-button dialog is shown. Otherwise a second
        // button opens another app's verify page, with the serial number added to an encoded URL
        // parameter.
        boolean isWangPos = "wangpos".equals(context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("buildFlavor", "common"));
        if (isWangPos) {
            showResultDialog("当前券序列号为12位\n请前往美团开店宝验证", false);
        } else {
            showTwoButtonDialog("当前券序列号为12位\n请前往美团开店宝验证", "前往开店宝", new ButtonClickListener() {
                @Override
                public void onClick() {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("bizmeituan://e.meituan.com/login_webview_backhomepage?url=dpmt%3A%2F%2Fe.meituan.com%2Fverify%2FinputVerify%3Fcoupon%3D" + serialNumber));
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * A non-cancelable dialog. setContentView follows show() because the dialog installs its own
     * content when first shown, which would replace anything set earlier. The success icon is set
     * only when isSuccess is true. Dismissing restarts the camera preview when the context is a
     * BaseCaptureActivity, so scanning resumes.
     */
    public void showResultDialog(String content, boolean isSuccess) {
        final AlertDialog dialog = new AlertDialog.Builder(context).setCancelable(false).create();
        dialog.show();

        Window window = dialog.getWindow();
        window.setContentView(com.meituan.android.paladin.b.a(R.layout.alert_content_view_success));

        TextView titleView = (TextView) window.findViewById(R.id.title_text_view);
        titleView.setText(content);

        if (isSuccess) {
            ImageView image = (ImageView) window.findViewById(R.id.status);
            image.setImageResource(com.meituan.android.paladin.b.a(R.drawable.dpgj_icon_successful));
        }
        window.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (context instanceof BaseCaptureActivity) {
                    ((BaseCaptureActivity) context).restartPreviewAfterDelay(0L);
                }
            }
        });
    }

    /**
     * Cancel dismisses the dialog and resumes the scan preview like the result dialog. The action
     * button dismisses the dialog and then runs the listener, without resuming the preview.
     */
    public void showTwoButtonDialog(String content, String buttonText, final ButtonClickListener listener) {
        final AlertDialog dialog = new AlertDialog.Builder(context).setCancelable(false).create();
        dialog.show();

        Window window = dialog.getWindow();
        window.setContentView(com.meituan.android.paladin.b.a(R.layout.alert_two_button_content_view));

        TextView titleView = (TextView) window.findViewById(R.id.title_text_view);
        titleView.setText(content);

        window.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (context instanceof BaseCaptureActivity) {
                    ((BaseCaptureActivity) context).restartPreviewAfterDelay(0L);
                }
            }
        });
        Button button = (Button) window.findViewById(R.id.submit);
        button.setText(buttonText);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onClick();
            }
        });
    }

    /**
     * The image view is hidden when no icon URL is given, and the button only dismisses the
     * dialog.
     */
    public void showQrDialog(String content, String imageUrl) {
        final AlertDialog dialog = new AlertDialog.Builder(context).setCancelable(false).create();
        dialog.show();

        Window window = dialog.getWindow();
        window.setContentView(com.meituan.android.paladin.b.a(R.layout.qr_alert_content_view));

        TextView titleView = (TextView) window.findViewById(R.id.title_text_view);
        titleView.setText(content);

        DPNetworkImageView imageView = (DPNetworkImageView) window.findViewById(R.id.status);
        if (TextUtils.isEmpty(imageUrl)) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setImage(imageUrl);
        }
        window.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public interface ButtonClickListener {
        void onClick();
    }

    /**
     * Set by setSerialNumber from the serial length; TUAN is the fallback for lengths no other
     * rule matches.
     */
    enum SerialNumberType {
        TUAN,
        MEITUAN,
        HUI,
        CI;
    }
}
