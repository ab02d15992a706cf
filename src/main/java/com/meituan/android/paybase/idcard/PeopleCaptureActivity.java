/*
 * Camera screen for the hand-held ID card photo, built on OcrCaptureActivity. It sizes a guide
 * mask to the screen and turns the autofocus and rotate hooks into no-ops. Each captured image
 * goes to OcrCapturePreviewActivity as HAND_CARD_TYPE, and back returns to the hand-held demo
 * screen.
 */
package com.meituan.android.paybase.idcard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meituan.android.paybase.R;
import com.meituan.android.paybase.common.analyse.AnalyseUtils;
import com.meituan.android.paybase.config.PayConfig;
import com.meituan.android.paybase.idcard.params.IdCardAnalyseParams;
import com.meituan.fd.xiaodai.ocr.utils.DensityUtils;
import com.meituan.android.paybase.utils.ErrorLogger;

/**
 * 拍摄手持身份证
 */
public class PeopleCaptureActivity extends OcrCaptureActivity implements View.OnClickListener {

    /**
     * Passes outputDir as an extra; reqCode is the caller's own result code.
     */
    public static void startActivityForResult(Activity context, String outputDir, int reqCode) {
        Intent intent = new Intent(context, PeopleCaptureActivity.class);
        intent.putExtra("outputDir", outputDir);
        context.startActivityForResult(intent, reqCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mask width is the screen width minus 50dp, and its height keeps the drawable's
        // aspect. For example, a 600x800 drawable on a 1080px screen at 3x density gives a width
        // of 930, a scale of 0.645 and a height of 1240. Any exception is logged and the mask
        // keeps its layout defaults.
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), R.drawable.paybase__ocr_bg_people, options);
            int picWidth = getResources().getDisplayMetrics().widthPixels - DensityUtils.dp2px(this,50);
            float scale = options.outWidth * 1.0f / picWidth;
            int picHeight = (int)(options.outHeight / scale);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) img_mask.getLayoutParams();
            layoutParams.width = picWidth;
            layoutParams.height = picHeight;
            img_mask.setLayoutParams(layoutParams);
            img_mask.setVisibility(View.VISIBLE);
            img_mask.setScaleType(ImageView.ScaleType.FIT_XY);
            PayConfig.getInstance().getImageLoader()
                    .load(R.drawable.paybase__ocr_bg_people)
                    .into(img_mask);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        // 0x66 alpha black gives the bottom bar a translucent dark background.
        bottom_layout.setBackgroundColor(Color.parseColor("#66000000"));
    }

    @Override
    protected void onAutoFocus(boolean success) {
    }

    @Override
    protected void rotateView(int rotate) {
    }

    /**
     * The captured file is both the image shown and the single upload path, with request code 1.
     */
    @Override
    protected void onIDCardCaptured(String imagePath) {
        OcrCapturePreviewActivity.startActivityForResult(this, 1,imagePath, OcrCapturePreviewActivity.HAND_CARD_TYPE, imagePath);
    }

    /**
     * Does not call super, so the default back handling does not run; it opens the hand-held demo
     * instead.
     */
    @Override
    public void onBackPressed() {
        AnalyseUtils.logEvent(getPageName(), "点击返回", IdCardAnalyseParams.getBizId(), IdCardAnalyseParams.getNeedHandIdPhoto());
        PeopleOcrDemoActivity.startActivity(this);
    }
}
