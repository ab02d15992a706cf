/*
 * Shows an ID-card photo demo screen opened through a meituanpayment deep link whose bizId and
 * needHandIdPhoto query values are kept in the static IdCardAnalyseParams holder for logging. On
 * creation it asks the server whether the user is authenticated. If so, the capture button is
 * enabled and the real name is highlighted in the title. Otherwise, or if the request fails, the
 * screen finishes with a "fail" result. A later intent carrying a "result" extra sets the final
 * result and finishes. Every finish clears the shared params and starts the OCR cache cleanup
 * service.
 */
package com.meituan.android.paybase.idcard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.android.paybase.R;
import com.meituan.android.paybase.common.activity.PayBaseActivity;
import com.meituan.android.paybase.common.analyse.AnalyseUtils;
import com.meituan.android.paybase.config.PayConfig;
import com.meituan.android.paybase.idcard.bean.AuthenticationInfo;
import com.meituan.android.paybase.idcard.params.IdCardAnalyseParams;
import com.meituan.android.paybase.idcard.request.IdCardOcrRequestService;
import com.meituan.android.paybase.net.ServiceCreator;
import com.meituan.android.paybase.retrofit.RequestCallback;

public class IdCardOcrDemoActivity extends PayBaseActivity implements RequestCallback {

    private static final int REQ_GET_AUTH = 1;

    /**
     * The intent is limited to the caller's package, so only this app resolves the link. CLEAR_TOP
     * with SINGLE_TOP lets an existing instance take the intent in onNewIntent instead of
     * onCreate.
     */
    public static void startActivity(Activity context, String bizId, String needHandIdPhoto){
        Uri.Builder builder = Uri.parse("meituanpayment://identify/idcard").buildUpon();
        builder.appendQueryParameter("bizId", bizId).appendQueryParameter("needHandIdPhoto", needHandIdPhoto);
        Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setPackage(context.getPackageName());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Params are reset and refilled before the auth request and the log call below read them.
        parseParams();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paybase__ocr_activity_id_card_demo);

        if(getSupportActionBar() != null){
            getSupportActionBar().setTitle("身份认证");
        }

        initView();

        ImageView imgOne = (ImageView) findViewById(R.id.img_one);
        PayConfig.getInstance().getImageLoader()
                .load(R.drawable.paybase__ocr_id_card_demo_one)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .into(imgOne);

        // 进入页面请求鉴权接口, 根据返回的数据判断用户是否已实名
        ServiceCreator.getInstance()
                .create(IdCardOcrRequestService.class, this, REQ_GET_AUTH)
                .getAuthentication(IdCardAnalyseParams.getBizId());


        // 进入身份证示范页
        AnalyseUtils.logEvent(getPageName(),
                "进入身份证示范页",
                IdCardAnalyseParams.getBizId(),
                IdCardAnalyseParams.getNeedHandIdPhoto());
    }

    /**
     * All three fields are cleared first, so values from an earlier session never carry over.
     * Without a data Uri they stay null rather than "0". For example, ?bizId=&needHandIdPhoto=1
     * stores bizId "0" and needHandIdPhoto "1".
     */
    private void parseParams() {
        IdCardAnalyseParams.setBizId(null);
        IdCardAnalyseParams.setNeedHandIdPhoto(null);
        IdCardAnalyseParams.setUserName(null);

        Uri data = getIntent().getData();
        if(data != null){
            String bizId = data.getQueryParameter("bizId");
            IdCardAnalyseParams.setBizId(TextUtils.isEmpty(bizId) ? "0" : bizId);

            String needHandIdPhoto = data.getQueryParameter("needHandIdPhoto");
            IdCardAnalyseParams.setNeedHandIdPhoto(TextUtils.isEmpty(needHandIdPhoto) ? "0" : needHandIdPhoto);

        }
    }

    /**
     * Sets the default title, which onRequestSucc replaces with a name-highlighted one when a real
     * name is returned.
     */
    protected void initView() {
        TextView demoTitle = (TextView) findViewById(R.id.demo_title);
        TextView demoDesc = (TextView) findViewById(R.id.demo_desc);

        demoTitle.setText("拍摄身份证原件");
        demoDesc.setText("请保持照片中的边框完整，字迹清晰，亮度均匀");
    }

    /**
     * Ends with RESULT_CANCELED and no data intent; finish still clears the params.
     */
    @Override
    public void onBackPressed() {
        AnalyseUtils.logBidEvent("b_yachudc1",
                getPageName(),
                "身份验证取消",
                IdCardAnalyseParams.getBizId(),
                IdCardAnalyseParams.getNeedHandIdPhoto());

        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onRequestSucc(int requestCode, Object data) {
        // REQ_GET_AUTH is the only request sent from here, so the request code is not checked
        // before the cast.
        AuthenticationInfo authInfo = (AuthenticationInfo) data;
        // Only the value 1 counts as authenticated; any other value takes the failure path.
        if(authInfo.getIsAuthenticated() == 1){
            findViewById(R.id.start_capture).setEnabled(true);
            findViewById(R.id.start_capture).setOnClickListener(this::startCapture);
            if(authInfo.getIdentityCardInfo() != null){
                String realName = authInfo.getIdentityCardInfo().getUserName();
                if(!TextUtils.isEmpty(realName)){
                    IdCardAnalyseParams.setUserName(realName);

                    TextView demoTitle = (TextView) findViewById(R.id.demo_title);
                    String title = String.format("拍摄 %1$s 的身份证原件", realName);
                    SpannableStringBuilder ssb = new SpannableStringBuilder(title);
                    // For a two-character name, the three-character prefix puts start at 3 and end
                    // at 5. EXCLUSIVE_INCLUSIVE means text inserted right after the name would
                    // also take the color.
                    int start = title.indexOf(realName);
                    int end = start + realName.length();
                    ForegroundColorSpan color = new ForegroundColorSpan(Color.parseColor("#06C1AE"));
                    ssb.setSpan(color, start, end, SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
                    demoTitle.setText(ssb);
                }
            }
        } else {
            // The posted handler runs after this callback returns, on the current thread's Looper,
            // and replaces this plain RESULT_OK with one carrying result=fail.
            setResult(RESULT_OK);
            new Handler().post(this::onAuthFailedUnverified);
        }
    }

    /**
     * Reachable only through the button wired in onRequestSucc. The capture screen is started
     * without a request code, so its outcome cannot come back through onActivityResult.
     */
    final void startCapture(View v){
        AnalyseUtils.logEvent(getPageName(),
                "点击开始拍摄",
                IdCardAnalyseParams.getBizId(),
                IdCardAnalyseParams.getNeedHandIdPhoto());

        startActivity(new Intent(this, IdCardCaptureActivity.class));
    }

    @Override
    public void onRequestException(int requestCode, Exception exception) {
        // This matches the unverified path and differs only in the reason written to the log.
        setResult(RESULT_OK);
        new Handler().post(this::onAuthRequestFailed);
    }

    final void onAuthRequestFailed(){
        AnalyseUtils.logBidEvent("b_li7hhcsq", getPageName(), "身份验证失败", IdCardAnalyseParams.getBizId(), "实名请求失败");

        Intent intent = new Intent();
        intent.putExtra("result", "fail");
        setResult(RESULT_OK, intent);
        finish();
    }

    final void onAuthFailedUnverified(){
        AnalyseUtils.logBidEvent("b_li7hhcsq", getPageName(), "身份验证失败", IdCardAnalyseParams.getBizId(), "未实名");

        Intent intent = new Intent();
        intent.putExtra("result", "fail");
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onRequestFinal(int requestCode) {
        // Together with onRequestStart, this keeps the progress indicator up for the whole life of
        // the request, on success and on failure alike.
        hideProgress();
    }

    @Override
    public void onRequestStart(int requestCode) {
        showProgress();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents without a "result" extra are ignored here and do not re-run parseParams.
        // "success" and any unknown value both give RESULT_OK, so callers must read the extra to
        // tell them apart. The incoming intent is returned as the result data.
        if(intent.getExtras() != null && intent.getExtras().containsKey("result")){

            String result = intent.getStringExtra("result");
            if("cancel".equals(result)){
                AnalyseUtils.logBidEvent("b_yachudc1",
                        getPageName(),
                        "身份验证取消",
                        IdCardAnalyseParams.getBizId(),
                        IdCardAnalyseParams.getNeedHandIdPhoto());
                setResult(RESULT_CANCELED, intent);
            } else if("success".equals(result)){
                AnalyseUtils.logBidEvent("b_kx5y6qd5",
                        getPageName(),
                        "身份验证成功",
                        IdCardAnalyseParams.getBizId(),
                        IdCardAnalyseParams.getNeedHandIdPhoto());
                setResult(RESULT_OK, intent);
            } else {
                AnalyseUtils.logBidEvent("b_li7hhcsq",
                        getPageName(),
                        "身份验证失败",
                        IdCardAnalyseParams.getBizId(),
                        IdCardAnalyseParams.getNeedHandIdPhoto());
                setResult(RESULT_OK, intent);
            }

            finish();
        }
    }

    @Override
    public void finish() {
        // Clearing happens on every exit path, including back press and auth failure, so later
        // logging sees null until parseParams runs again.
        IdCardAnalyseParams.setBizId(null);
        IdCardAnalyseParams.setNeedHandIdPhoto(null);
        IdCardAnalyseParams.setUserName(null);

        startService(new Intent(this, CleanOcrCacheService.class));

        super.finish();
    }
}
