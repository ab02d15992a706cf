/*
 * Shows a payment code screen: it fetches barcode info, draws its first token as a Code128 image,
 * a QR image and a spaced digit string, and lets the user switch the payment method. Two Handler
 * message loops drive the screen: one refetches the code every minute, the other polls order info
 * on a server-supplied list of delays and ends in a timeout dialog. The canRetry flag gates both
 * loops and is cleared once an order is picked up, so only one payment starts; cancels, failures
 * and returns from the confirm or pay screens call retryPay to resume. Pay outcomes from activity
 * results, a local broadcast or a new intent end in handlePayResultAndFinish, and polling pauses
 * in onStop and resumes in onStart.
 */
package com.meituan.android.barcodecashier.barcode;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.android.barcodecashier.R;
import com.meituan.android.barcodecashier.barcode.choosepaytype.ChoosePayTypeDialog;
import com.meituan.android.barcodecashier.barcode.entity.BarCodeInfo;
import com.meituan.android.barcodecashier.barcode.entity.PayInfo;
import com.meituan.android.barcodecashier.barcodemanager.BarcodePayManagerActivity;
import com.meituan.android.barcodecashier.base.BarCodeBaseActivity;
import com.meituan.android.barcodecashier.orderconfim.OrderConfirmActivity;
import com.meituan.android.barcodecashier.push.GetOrderInfoRequest;
import com.meituan.android.barcodecashier.push.entity.OrderDetail;
import com.meituan.android.barcodecashier.push.entity.OrderInfo;
import com.meituan.android.barcodecashier.utils.PayUtils;
import com.meituan.android.cashier.payer.Payer;
import com.meituan.android.cashier.payer.PayerFactory;
import com.meituan.android.cashier.payer.WechatPayerWithoutPassword;
import com.meituan.android.paycommon.lib.assist.PayException;
import com.meituan.android.paycommon.lib.config.MTPayConfig;
import com.meituan.android.paycommon.lib.config.MTPayProvider;
import com.meituan.android.paycommon.lib.request.IRequestCallback;
import com.meituan.android.paycommon.lib.utils.DialogUtils;
import com.meituan.android.paycommon.lib.utils.ExceptionUtils;
import com.meituan.android.paycommon.lib.utils.ImageTypeUtils;
import com.meituan.android.paycommon.lib.utils.TransferUtils;
import com.meituan.android.paycommon.lib.WebView.WebViewActivity;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts as its own request callback (tags TAG_BAR_CODE_INFO and TAG_ORDER_INFO), as the view click
 * listener, as the timeout dialog's button listener and as the cancel listener of the pay type
 * dialog.
 */
public class BarCodeActivity extends BarCodeBaseActivity
        implements IRequestCallback, OnClickListener,DialogInterface.OnClickListener,DialogInterface.OnCancelListener{

    /**
     * Extra key read from incoming intents in onNewIntent and written into the result intent by
     * handlePayResultAndFinish.
     */
    public static final String EXT_RESULT = "result";
    /**
     * Request code for OrderConfirmActivity; onActivityResult resumes polling and changes the code
     * whatever the result.
     */
    private static final int ACTIVITY_REQ_ORDER = 1001;
    private static final String PARAM_URL="return_url";
    private static final String PARAM_BARCODE_INFO="barcodeInfo";
    private static final int MSG_ORDER_INFO=0;
    private static final int MSG_BAR_CODE_INFO=1;
    private static final int TAG_ORDER_INFO=0;
    private static final int TAG_BAR_CODE_INFO=1;
    /**
     * Milliseconds per second; query step values are seconds and are multiplied by this, so a step
     * of 3 gives a 3000 ms delay.
     */
    private static final int SEC=1000;
    /**
     * 60000 ms, the period of the barcode refresh loop and the delay before the first refresh
     * after onStart.
     */
    private static final int MIN=SEC*60;
    /**
     * Width and offsets of the overflow menu in dp, converted to pixels in showMenuDialog.
     */
    private static final int MENU_WIDTH = 200;
    private static final int LOCATION_Y=34;
    private static final int LOCATION_X=12;
    /**
     * Default for a missing EXT_RESULT extra, so onNewIntent can tell that no result was passed.
     */
    private static final int RESULT_UNDEFINE = -1;

    private ImageView mBarCode1DIv;
    private ImageView mBarCode2DIv;
    private TextView mBarCodeNumTv;
    private TextView mPayTypeTv;
    private ImageView mPayIconIv;
    private String mQueryToken;
    /**
     * Delays in seconds between order polls, taken from the first barcode info received; index i
     * is the wait before the poll tagged with arg1 = i.
     */
    private List<Integer> mQuerySteps;
    /**
     * Pay methods shown in the choose dialog; the item whose isSelected is true becomes
     * mCurrentPayInfo.
     */
    private LinkedList<PayInfo> mPayInfoList;
    private PayInfo mCurrentPayInfo;
    private String mReturnUrl;
    private String mHelpUrl;
    /**
     * While true both message loops run and order results may start a payment; false once a
     * payment is under way, after onNewIntent, or after a restore from saved state.
     */
    private boolean canRetry = true;
    private boolean hideSetting;
    /**
     * Last barcode info received, kept so it can be saved and redrawn after recreation.
     */
    private BarCodeInfo barCodeInfo;
    // 处于后台不再发送请求
    private boolean suspendSendingRequest = false;
    // 获取支付结果
    private BroadcastReceiver wxPayResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only messages with type 5 are handled; codes other than 0 and -2 count as failure.
            int code = intent.getIntExtra("code", -1);
            int type = intent.getIntExtra("type", -1);
            if (type == 5) {
                if (code == 0) { // 成功
                    onPaySuccess();
                } else if (code == -2) { // 取消
                    onPayCancel();
                } else {// 失败
                    onPayFail("\u652f\u4ed8\u5931\u8d25");
                }
            }
        }
    };
    /**
     * Runs on the thread that creates the activity, so both loops and the view updates they cause
     * share the main thread.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==MSG_ORDER_INFO){
                // Stops the poll chain when no schedule has arrived yet or a payment is under way.
                if(mQuerySteps==null||!canRetry){
                    return;
                }
                int arg=msg.arg1;
                // 判断下标合法性
                if(mQuerySteps.size()>(arg+1)&&null!=mQuerySteps.get(arg+1)){
                    // Removing pending poll messages first keeps a single chain alive.
                    mHandler.removeMessages(MSG_ORDER_INFO);
                    sendGetOrderInfoMessage(arg+1);
                    getOrderInfo();
                } else {
                    clearHandler();
                    // The dialog's button goes to onClick(DialogInterface, int), which restarts
                    // both loops.
                    DialogUtils.showDialogWithButton(BarCodeActivity.this, null, getString(R.string.barcode__querypay_timeout), 0, getString(R.string.barcode__btn_update), BarCodeActivity.this);
                }
            }else if(msg.what==MSG_BAR_CODE_INFO && canRetry){
                // Reschedules itself one minute ahead before fetching, so the code keeps
                // refreshing while canRetry stays true.
                mHandler.removeMessages(MSG_BAR_CODE_INFO);
                mHandler.sendEmptyMessageDelayed(MSG_BAR_CODE_INFO,MIN);
                getBarCodeInfo();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.barcode__activity_bar_code);
        init();
        registWXPayResultReceiver();
        // Fresh start: read the return URL from the launch data and fetch the code at once; the
        // response then starts order polling.
        if(savedInstanceState == null && getIntent() != null){
            Uri uri = getIntent().getData();
            if (uri != null) {
                mReturnUrl = getDecodeCallbackUrl(uri.getQueryParameter(PARAM_URL));
            }
            mHandler.sendEmptyMessage(MSG_BAR_CODE_INFO);
        }else{
            // Recreated activity: redraw from the saved info but keep both loops idle by clearing
            // canRetry; the sendGetOrderInfoMessage(0) inside onReceiveBarCodeInfo is then dropped
            // by the handler.
            mReturnUrl = savedInstanceState.getString(PARAM_URL);
            barCodeInfo = (BarCodeInfo) savedInstanceState.getSerializable(PARAM_BARCODE_INFO);
            canRetry = false;
            onReceiveBarCodeInfo(barCodeInfo);
        }
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Any new intent stops further polling results from starting a payment.
        canRetry = false;
        int result = intent.getIntExtra(EXT_RESULT, RESULT_UNDEFINE);
        // Result 1 with a pending wechatPayWithoutPswGuide shows the guide dialog instead of
        // finishing; its buttons later call handlePayResultAndFinish(1).
        if (wechatPayWithoutPswGuide != null && result == 1) {
            showWechatGuideDialog();
        } else if (result != RESULT_UNDEFINE) {
            handlePayResultAndFinish(result);
        } else if (ExceptionUtils.needFinish(intent)) {
            finish();
        }
    }

     @Override protected void onSaveInstanceState(Bundle outState) {
         super.onSaveInstanceState(outState);
         outState.putString(PARAM_URL, mReturnUrl);
         outState.putSerializable(PARAM_BARCODE_INFO,barCodeInfo);
    }

    private void handlePayResultAndFinish(int result) {
        // The return URL is opened only inside this app's own package before the activity finishes
        // with RESULT_OK and the result extra.
        if (!TextUtils.isEmpty(mReturnUrl)) {
            Uri uri = Uri.parse(mReturnUrl);
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            i.setPackage(getPackageName());
            startActivity(i);
        }
        Intent intent = new Intent();
        intent.putExtra(EXT_RESULT, result);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Pending messages are removed so no poll or refresh runs after destroy; the receiver
        // registered in onCreate is released here.
        clearHandler();
        unRegistWXPayResultReceiver();
    }

    // 解码
    private String getDecodeCallbackUrl(String returnUrl) {
        // Empty or null input is returned unchanged; on a decode failure the raw value is kept.
        if (!TextUtils.isEmpty(returnUrl)) {
            try {
                returnUrl = URLDecoder.decode(returnUrl, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return returnUrl;
    }

    private void init(){
        mBarCode1DIv = (ImageView) findViewById(R.id.barcode_1d);
        mBarCode2DIv = (ImageView) findViewById(R.id.barcode_2d);
        mBarCodeNumTv = (TextView) findViewById(R.id.barcode_num);
        mPayTypeTv = (TextView) findViewById(R.id.type_name);
        mPayIconIv = (ImageView)findViewById(R.id.type_icon);
        findViewById(R.id.update_barcode).setOnClickListener(this);
        findViewById(R.id.type_change).setOnClickListener(this);
        findViewById(R.id.barcode_back).setOnClickListener(this);
        findViewById(R.id.barcode_overview).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every click first sets canRetry and restarts order polling at step 0 if no poll message
        // is pending, without changing the code.
        retryPay(false);
        if (v.getId() == R.id.update_barcode) {
            mHandler.sendEmptyMessage(MSG_BAR_CODE_INFO);
        } else if (v.getId() == R.id.type_change) {
            ChoosePayTypeDialog choosePayTypeDialog= new ChoosePayTypeDialog(this,R.style.barcode__dialogDimPanel);
            // The dialog receives the same list object, and onCancel reads its choice and list
            // back from it.
            choosePayTypeDialog.setPayTypeList(mPayInfoList);
            choosePayTypeDialog.setOnCancelListener(this);
            choosePayTypeDialog.show();
        } else if (v.getId() == R.id.barcode_back) {
            onBackPressed();
        } else if (v.getId() == R.id.barcode_overview) {
            showMenuDialog();
        }

    }

    @Override
    public void onRequestSucc(int tag, Object data) {
        if(TAG_BAR_CODE_INFO==tag){
            onReceiveBarCodeInfo((BarCodeInfo)data);
        }else if(tag==TAG_ORDER_INFO) {
            onReceiveOrderInfo((OrderInfo) data);
        }
        // The base class also sees each success after the local handling.
        super.onRequestSucc(tag,data);
    }

    @Override
    public void onRequestException(int tag, Exception e) {
        if (TAG_BAR_CODE_INFO == tag) {
            // A failure of the first code load (no query token yet) that is not a PayException
            // closes the screen with a load-later alert; later failures get the common handling.
            if (TextUtils.isEmpty(mQueryToken) && !(e instanceof PayException)) {
                ExceptionUtils.alertAndFinish(this, getString(R.string.paycommon__error_msg_load_later), BarCodeActivity.class);
                return;
            }
            ExceptionUtils.handleException(this, e, BarCodeActivity.class);
        } else if (tag == TAG_ORDER_INFO) {
            // Poll failures are shown only for PayException while polling is active; other errors
            // are ignored and the already scheduled next poll still runs.
            if (canRetry) {
                if (e instanceof PayException) {
                    ExceptionUtils.handleException(this, e, BarCodeActivity.class);
                }
            }
        } else if (tag == 31) {
            // For tag 31 a false response and a default tip are recorded before the base class
            // handles the error.
            response.add(false);
            tips.add(getString(R.string.paycommon__wechat__open_fail_default_text));
            super.onRequestException(tag, e);
        }
    }

    @Override
    public void onRequestFinal(int tag) {
        // Order polls and tag 31 run without the progress indicator, so background polling does
        // not block the screen.
        if(tag != TAG_ORDER_INFO && tag != 31) {
            hideProgress();
        }
    }

    @Override
    public void onRequestStart(int tag) {
        if(tag != TAG_ORDER_INFO && tag != 31) {
            showProgress();
        }
    }

    private void getBarCodeInfo() {
        // Without a current pay method the request carries null pay type and bank card.
        String payType=null;
        String bankcard=null;
       if(mCurrentPayInfo!=null) {
           payType = mCurrentPayInfo.getPayType();
           if(mCurrentPayInfo.getCardInfo()!=null) {
               bankcard = mCurrentPayInfo.getCardInfo().getBankCard();
           }
       }
        new GetBarCodeInfoRequest(mQueryToken, payType,bankcard, PayUtils.getInstallApps(this) ).exe(this, TAG_BAR_CODE_INFO);
    }

    private void getOrderInfo(){
        new GetOrderInfoRequest(mQueryToken).exe(this, TAG_ORDER_INFO);
    }

    private void onReceiveOrderInfo(OrderInfo orderInfo){
        if(orderInfo!=null){
            boolean isWechatGuide = false;
            Payer payer = PayerFactory.getPayer(orderInfo.getPayType());
            // A payer of type WechatPayerWithoutPassword or a non-empty order URL marks the order
            // as ready to pay.
            if(payer instanceof WechatPayerWithoutPassword || !TextUtils.isEmpty(orderInfo.getUrl())) {
                isWechatGuide = true;
            }

            // Clearing canRetry here makes later poll responses skip this block, so one order
            // starts one payment.
            if (isWechatGuide && canRetry) {
                canRetry = false;
                mReturnUrl = orderInfo.getCallbackUrl();
                OrderDetail detail = orderInfo.getOrderDetail();
                wechatPayWithoutPswGuide = orderInfo.getWechatPayWithoutPswGuide();
                tradeNo = orderInfo.getTradeNo();
                payToken = orderInfo.getPayToken();

                // Broadcasts locally that an order was received, before moving on to confirmation
                // or payment.
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("barcode__action_receive_order"));

                // An order with details goes through OrderConfirmActivity, whose return is handled
                // in onActivityResult.
                if (detail != null) {//需要OrderConfirm
                    OrderConfirmActivity.actionToSelf(this, orderInfo, ACTIVITY_REQ_ORDER);
                } else {
                    //直接支付
                    PayUtils.payResult(this, this, orderInfo, null);
                }
            }
        }
    }

    private void onReceiveBarCodeInfo(BarCodeInfo info) {
        if(info!=null){
            barCodeInfo = info;
            mQueryToken=info.getQueryToken();
            // The schedule is adopted only once, so later code refreshes do not start a second
            // poll chain.
            if(mQuerySteps==null){
                mQuerySteps=info.getQuerySteps();
                sendGetOrderInfoMessage(0);
            }
            List<String> codeTokens=info.getPaycodeTokens();
            // Only the first token is drawn; with no tokens the previous images stay.
            if(codeTokens!=null&&codeTokens.size()>0){
                String codeToken=codeTokens.get(0);
                MTPayProvider codeProvider = MTPayConfig.getProvider();
                // The token becomes a 900 x 200 Code128 bitmap and a 500 x 500 QR bitmap, with the
                // split digit string between them.
                Bitmap inode = codeProvider.createCode128(codeToken, 900, 200);
                mBarCode1DIv.setImageBitmap(inode);
                mBarCodeNumTv.setText(getSplitNumCode(codeToken));
                Bitmap internetCode = codeProvider.createQRCODE(codeToken, 500, 500);
                mBarCode2DIv.setImageBitmap(internetCode);
            }
            if(info.getPayInfo()!=null){
                // A copy is passed so mPayInfoList does not share the list held by the info
                // object.
                updatePayInfo(new LinkedList<PayInfo>(info.getPayInfo()));
            }
            mHelpUrl = info.getHelpUrl();
            if (!TextUtils.isEmpty(barCodeInfo.getTopTitle())) {
                TextView tv = (TextView) findViewById(R.id.top_title);
                tv.setText(barCodeInfo.getTopTitle());
            }
            if (!TextUtils.isEmpty(barCodeInfo.getBottomTitle())) {
                TextView tv = (TextView) findViewById(R.id.bottom_title);
                tv.setText(barCodeInfo.getBottomTitle());
            }
            hideSetting = barCodeInfo.isHideSetting();
        }
    }

    private void updatePayInfo(LinkedList<PayInfo> infoLinkedList) {
        // A null list leaves the current list and selection untouched.
        if(null!=infoLinkedList){
            mPayInfoList=infoLinkedList;
        }else{
            return;
        }
        // Every item is checked without stopping, so if several are selected the last one becomes
        // current.
        for(int i=0;i<mPayInfoList.size();i++){
            if(mPayInfoList.get(i).isSelected()){
                mCurrentPayInfo=mPayInfoList.get(i);
                if(mCurrentPayInfo.getCardInfo()!=null && !TextUtils.isEmpty(mCurrentPayInfo.getCardInfo().getNameExt())){
                    // A card with a non-empty name extension shows name plus extension, for
                    // example a bank name followed by its card suffix.
                    mPayTypeTv.setText(mCurrentPayInfo.getName()+mCurrentPayInfo.getCardInfo().getNameExt());
                }else{
                    mPayTypeTv.setText(mCurrentPayInfo.getName());
                }
                if(mCurrentPayInfo.getIcon()!=null){
                    Picasso.with(this).load(ImageTypeUtils.getWebpUrl(mCurrentPayInfo.getIcon().getEnable())).into(mPayIconIv);
                }
            }
        }
    }

    /*查询超时后点击刷新*/
    @Override public void onClick(DialogInterface dialog, int which) {
        // Restarts order polling at step 0 and fetches a new code immediately.
        sendQueryAndCodeChange();
    }

    /*选择支付方式取消*/
    @Override public void onCancel(DialogInterface dialog) {
        ChoosePayTypeDialog choosePayTypeDialog=(ChoosePayTypeDialog) dialog;
        // The choice is compared by reference; a new choice is made current before getBarCodeInfo
        // so the request carries its pay type and card.
        if(choosePayTypeDialog.getChooseItem()!=null&&choosePayTypeDialog.getChooseItem()!=mCurrentPayInfo){
            mCurrentPayInfo=choosePayTypeDialog.getChooseItem();
            getBarCodeInfo();
        }
        // Re-reads the dialog's list, which also redoes the label and icon from the selected item.
        updatePayInfo(choosePayTypeDialog.getPayTypeList());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A return from order confirmation resumes polling and changes the code.
        if( requestCode == ACTIVITY_REQ_ORDER) {
            retryPay(true);
        }
        if (requestCode == 23) {
            if(resultCode == Activity.RESULT_OK) {
                onPaySuccess();
            } else {
                retryPay(true);
            }
        } else if (requestCode == 13) {
            // This request counts as paid only with RESULT_OK and a pay_result extra of 1;
            // anything else resumes polling.
            if (resultCode == Activity.RESULT_OK && data != null && data.getIntExtra("pay_result", -1) == 1) {
                onPaySuccess();
            } else {
                retryPay(true);
            }
        }
    }

    @Override
    public void onPayCancel() {
        super.onPayCancel();
        retryPay(true);
    }

    @Override
    public void onPayException(Exception e) {
        super.onPayException(e);
        retryPay(true);
    }

    private void retryPay(boolean changeCode) {
        // Re-enables both loops, and the hasMessages check avoids starting a second poll chain
        // next to a pending one.
        canRetry = true;
        if(!mHandler.hasMessages(MSG_ORDER_INFO)){
            sendGetOrderInfoMessage(0);
        }
        if(changeCode) {
            mHandler.sendEmptyMessage(MSG_BAR_CODE_INFO);
        }
    }

    private void sendQueryAndCodeChange(){
        sendGetOrderInfoMessage(0);
        mHandler.sendEmptyMessage(MSG_BAR_CODE_INFO);
    }

    private void sendGetOrderInfoMessage(int index){
        // An index past the schedule, or a null step, schedules nothing, which is how a poll chain
        // ends.
        if(null!=mQuerySteps&&mQuerySteps.size()>index&&mQuerySteps.get(index)!=null){
            // The step index travels in arg1 so the handler knows which delay comes next.
            mHandler.sendMessageDelayed(Message.obtain(mHandler, MSG_ORDER_INFO, index, 0), mQuerySteps.get(index)*SEC);
        }
    }

    private void clearHandler(){
        mHandler.removeMessages(MSG_ORDER_INFO);
        mHandler.removeMessages(MSG_BAR_CODE_INFO);
    }

    private void registWXPayResultReceiver() {
        // LocalBroadcastManager delivers only broadcasts sent inside this app's process.
        IntentFilter filter = new IntentFilter("com.sankuai.meituan.cashier.wxpay.result");
        LocalBroadcastManager.getInstance(this).registerReceiver(wxPayResultReceiver, filter);
    }

    private void unRegistWXPayResultReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(wxPayResultReceiver);
    }

    /*
    对条码数字切分显示
     */
    private String getSplitNumCode(String code){
        String newCode="";
        if(!TextUtils.isEmpty(code)){
            for(int i=0;i<code.length();i++){
                // A four-space gap goes before every fourth character, so "1234567890" becomes
                // "1234    5678    90"; empty or null input gives "".
                if(i>0&&i%4==0){
                    newCode+="    ";
                }
                newCode+=code.charAt(i);
            }
        }
        return newCode;
    }

    private void showMenuDialog() {
        final Dialog menuDialog = new Dialog(this);
        Window dialogWindow = menuDialog.getWindow();
        // The title feature is requested before setContentView, as the window requires.
        dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
        dialogWindow.setDimAmount(0.0f);
        View view = LayoutInflater.from(this).inflate(R.layout.barcode__menu_dialog_layout,null);
        // The manager entry is shown and wired only when the barcode info did not set hideSetting.
        if (hideSetting != true) {
            view.findViewById(R.id.barcode__manager).setVisibility(View.VISIBLE);
            view.findViewById(R.id.barcode__manager).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BarCodeActivity.this,BarcodePayManagerActivity.class);
                    BarCodeActivity.this.startActivity(intent);
                    menuDialog.dismiss();
                }
            });
        } else {
            view.findViewById(R.id.barcode__manager).setVisibility(View.GONE);
        }
        view.findViewById(R.id.barcode__help).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no help URL the tap does nothing and the menu stays open.
                if (!TextUtils.isEmpty(mHelpUrl)) {
                    Intent intent = new Intent(BarCodeActivity.this,WebViewActivity.class);
                    intent.putExtra("url", mHelpUrl);
                    BarCodeActivity.this.startActivity(intent);
                    menuDialog.dismiss();
                }
            }
        });
        menuDialog.setContentView(view);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The menu is anchored to the top right corner, with x and y measured inward from that
        // corner.
        dialogWindow.setGravity(Gravity.TOP|Gravity.RIGHT);
        lp.y = TransferUtils.dip2px(this, LOCATION_Y);
        lp.x = TransferUtils.dip2px(this, LOCATION_X);
        lp.width = TransferUtils.dip2px(this, MENU_WIDTH);
        dialogWindow.setAttributes(lp);
        menuDialog.setCanceledOnTouchOutside(true);
        menuDialog.setCancelable(true);
        menuDialog.show();
    }


    @Override
    protected void onStop() {
        // Loops are paused only while active; when a payment is under way nothing is pending to
        // remove and the flag stays unset.
        if (canRetry) {
            mHandler.removeMessages(MSG_ORDER_INFO);
            mHandler.removeMessages(MSG_BAR_CODE_INFO);
            suspendSendingRequest = true;
        }
        super.onStop();
    }

    @Override
    protected void onStart() {
        if (suspendSendingRequest) {
            // After a pause, polling restarts at step 0 and the code refresh waits a full minute.
            sendGetOrderInfoMessage(0);
            mHandler.sendEmptyMessageDelayed(MSG_BAR_CODE_INFO, MIN);
        }
        super.onStart();
    }

    @Override
    public void onClickCancel() {
        // Each of these callbacks finishes the screen with result 1, as onNewIntent does for a
        // passed result.
        handlePayResultAndFinish(1);
    }

    @Override
    public void onClickCloseDialog() {
        handlePayResultAndFinish(1);
    }

    @Override
    public void onClickKnown() {
        handlePayResultAndFinish(1);
    }
}
