/*
 * Extends the capture screen with a mask overlay sized to the screen width minus 50 dp and a
 * darkened bottom bar. It hands each captured image path to CapturePreviewActivity. Back only
 * finishes the screen, and the autofocus and rotation callbacks do nothing.
 */
package com.meituan.fd.xiaodai.ocr.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.fd.xiaodai.base.utils.ErrorLogger;
import com.meituan.fd.xiaodai.ocr.utils.DensityUtils;
import com.meituan.fd.xiaodai.ocr.utils.ImageLoader2;

public class PeopleCaptureActivity extends CaptureActivity implements View.OnClickListener {

    static {
        b.a("b243e37abc5dc7a356325a837df4e299");
    }

    /**
     * Only outputDir is passed; requestCode comes back to the caller's onActivityResult.
     */
    public static void startActivityForResult(Activity activity, String outputDir, int requestCode) {
        Intent intent = new Intent(activity, PeopleCaptureActivity.class);
        intent.putExtra("outputDir", outputDir);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Mask width is the screen width minus 50 dp, and height keeps the image's aspect
            // ratio. For example, a 600×800 image on a 1080-pixel screen where 50 dp is 150 px
            // gives w=930, scale≈0.645 and h=1240; FIT_XY then fills exactly that box.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), R.mipmap.xiaodai_ocr_bg_people, options);
            int w = getResources().getDisplayMetrics().widthPixels - DensityUtils.dp2px(this, 50);
            float scale = options.outWidth / (float) w;
            int h = (int) (options.outHeight / scale);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) img_mask.getLayoutParams();
            layoutParams.width = w;
            layoutParams.height = h;
            img_mask.setLayoutParams(layoutParams);
            img_mask.setVisibility(View.VISIBLE);
            img_mask.setScaleType(ImageView.ScaleType.FIT_XY);
            ImageLoader2.load(img_mask, R.mipmap.xiaodai_ocr_bg_people, w / 2, h / 2);
        } catch (Exception e) {
            ErrorLogger.log(getClass(), e);
        }
        bottom_layout.setBackgroundColor(getResources().getColor(R.color.xiaodai_base_color_66000000));
    }

    @Override
    protected void onIDCardCaptured(String imagePath) {
        // The same captured path is passed for both image arguments.
        CapturePreviewActivity.startActivityForResult(this, 1, imagePath, 2, imagePath);
    }

    @Override
    public void onBackPressed() {
        // Back finishes this screen directly instead of using the inherited handling.
        finish();
    }

    @Override
    protected void onAutoFocus(boolean success) {
    }

    @Override
    protected void rotateView(int orientation) {
    }
}
