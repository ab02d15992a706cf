/*
 * Shows an example screen asking the user to photograph themselves holding their ID card, with the
 * user's name highlighted in the title. The start button logs an analytics event and opens
 * PeopleCaptureActivity. Pressing back opens a confirmation dialog. Confirming returns to
 * IdCardOcrDemoActivity with a "result" extra of "cancel", reusing that activity if it is already
 * in the task.
 */
package com.meituan.android.paybase.idcard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.android.paybase.R;
import com.meituan.android.paybase.common.dialog.alert.AlertDialogBuilder;
import com.meituan.android.paybase.common.activity.PayBaseActivity;
import com.meituan.android.paybase.common.analyse.AnalyseUtils;
import com.meituan.android.paybase.config.PayConfig;
import com.meituan.android.paybase.idcard.params.IdCardAnalyseParams;

public class PeopleOcrDemoActivity extends PayBaseActivity {

    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, PeopleOcrDemoActivity.class);
        // CLEAR_TOP removes any activities above an existing instance of this screen, and
        // SINGLE_TOP makes that instance receive the intent in onNewIntent instead of being
        // recreated.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paybase__ocr_activity_id_card_hands_hold);
        // The action bar depends on the theme and can be absent, so the title is set only when one
        // exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("身份认证");
        }
        // initView looks views up by id, so it must run after setContentView.
        initView();
        ImageView imageView = (ImageView) findViewById(R.id.img_one);
        findViewById(R.id.start_capture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyseUtils.logEvent(getPageName(), "点击开始拍照", IdCardAnalyseParams.getBizId(), IdCardAnalyseParams.getNeedHandIdPhoto());
                Intent intent = new Intent(PeopleOcrDemoActivity.this, PeopleCaptureActivity.class);
                startActivity(intent);
            }
        });
        // The example image is decoded as ARGB_8888, a full 32-bit colour bitmap, before being
        // placed in img_one.
        PayConfig.getInstance().getImageLoader().load(R.drawable.paybase__ocr_id_card_hands_hold).
                bitmapConfig(Bitmap.Config.ARGB_8888).into(imageView);
    }

    protected void initView() {
        TextView titleTv = (TextView) findViewById(R.id.demo_title);
        TextView descTv = (TextView) findViewById(R.id.demo_desc);
        String markedStr = IdCardAnalyseParams.getUserName();
        String pageTitle = String.format("拍摄 %1$s 手持身份证照片", markedStr);
        SpannableStringBuilder builder = new SpannableStringBuilder(pageTitle);
        int markedColor = Color.parseColor("#06C1AE");
        // indexOf finds the first occurrence of the name; for a two-character name it is normally
        // found right after the three-character prefix "拍摄 ", giving markedStart 3 and markedEnd
        // 5.
        int markedStart = pageTitle.indexOf(markedStr);
        int markedEnd = markedStart + markedStr.length();
        builder.setSpan(new ForegroundColorSpan(markedColor),
                markedStart, markedEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        titleTv.setText(builder);
        descTv.setText("请按照示例图拍摄，保持身份证信息清晰可见");
    }

    @Override
    public void onBackPressed() {
        // Because the dialog cannot be cancelled by back or by an outside touch, the user must
        // pick one of its two buttons.
        new AlertDialogBuilder(this).setMessage("现在离开需重新上传身份证正反面照片，确认要离开吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确认", this::onBackConfirmed)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .create().show();
    }

    /**
     * Called from the dialog's positive button. It does not call finish itself; if
     * IdCardOcrDemoActivity is below this screen in the task, CLEAR_TOP removes this screen while
     * returning to it.
     */
    void onBackConfirmed(Dialog dialog) {
        AnalyseUtils.logEvent(getPageName(), "点击返回确认退出", IdCardAnalyseParams.getBizId(), IdCardAnalyseParams.getNeedHandIdPhoto());
        Intent intent = new Intent(this, IdCardOcrDemoActivity.class);
        intent.putExtra("result", "cancel");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }
}
