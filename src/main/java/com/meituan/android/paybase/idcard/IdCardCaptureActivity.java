/*
 * Two-step ID card capture screen built on the OCR camera activity. It shows a mask frame and a
 * prompt image for the current side, and crops each photo to that frame in create before
 * onIDCardCaptured receives the file. When the first-side preview returns OK on request code 1,
 * cardType switches to 1 and the prompts are redrawn. The second capture opens the preview with
 * both paths. Back on the second side asks for confirmation, and both back paths open
 * IdCardOcrDemoActivity.
 */
package com.meituan.android.paybase.idcard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.android.paybase.R;
import com.meituan.android.paybase.common.dialog.alert.AlertDialogBuilder;
import com.meituan.android.paybase.common.analyse.AnalyseUtils;
import com.meituan.android.paybase.config.PayConfig;
import com.meituan.android.paybase.idcard.params.IdCardAnalyseParams;

public class IdCardCaptureActivity extends OcrCaptureActivity {

    /**
     * In portrait the width ratio applies to the picture's short side and the height ratio to its
     * long side. In landscape the horizontal width ratio applies to the long side.
     */
    final double widthRatio = 0.837333;//portrait crop frame width ratio
    final double heightRatio = 0.3508246;//portrait crop frame height ratio
    final double horizontalWidthRatio = 0.5547226;//landscape crop frame width ratio
    final double horizontalHeightRatio = 0.6293333;//landscape crop frame height ratio
    /**
     * backPath receives the first capture (cardType 0) and frontPath the second. backBitmap is the
     * prompt for cardType 0 and fontBitmap the prompt for 1.
     */
    private String frontPath, backPath;
    private int cardType;
    private Bitmap backBitmap, fontBitmap;

    public static void startActivityForResult(Activity activity, String outputDir, int cardType, int requestCode) {
        Intent intent = new Intent(activity, IdCardCaptureActivity.class);
        intent.putExtra("outputDir", outputDir);
        intent.putExtra("card_type", cardType);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        img_cancel.setImageResource(R.drawable.paybase__ocr_icon_white_back);
        //crop frame mask layer
        img_mask.setVisibility(View.VISIBLE);
        img_mask.setScaleType(ImageView.ScaleType.FIT_XY);
        //tips
        img_mask_desc.setVisibility(View.VISIBLE);

        // A missing extra defaults to 0, the first side. A caller passing 1 starts directly on the
        // second side, with backPath still null.
        cardType = getIntent().getIntExtra("card_type", 0);
        backBitmap = createTextImage("请拍摄您身份证的人像面", 14, "#FFFFFFFF");
        fontBitmap = createTextImage("请拍摄您身份证的国徽面", 14, "#FFFFFFFF");
        //默认的提示文字 0-人像面  1-国徽面
        updateTips(cardType);
    }

    private void updateTips(int cardType) {
        if (cardType == 1) {
            img_mask_desc.setImageBitmap(fontBitmap);
        } else {
            img_mask_desc.setImageBitmap(backBitmap);
        }
        updateMaskPic(mScreenExifOrientation);
    }

    @Override
    protected Bitmap create(byte[] datas) {
        Camera.Size pictureSize = mCamera.getParameters().getPictureSize();
        int width = pictureSize.width;
        int height = pictureSize.height;
        //保证宽高正确
        if (width > height) {
            int temp = width;
            width = height;
            height = temp;
        }
        //厂商排版的角度，0，90，180，270
        int cameraDisplayOrientation = getCameraDisplayOrientation(curCameraId);
        int fixWidth = 0, fixHeight = 0;
        int top = 0, left = 0;

        //拍照时的手机角度，按逆时针算，0，90，180，270，（手机头朝上为0，头朝右为90，头朝左为270，头朝下为180）
        if (mScreenExifOrientation == 90 || mScreenExifOrientation == 270) {
            //横屏

            fixWidth = (int) (height * horizontalWidthRatio);
            // For 1080x1920: fixWidth = (int)(1920*0.5547226) = 1065, fixHeight =
            // (int)(1080*0.6293333) = 679, top = (int)(0.3706667*540) = 200, left =
            // (int)(0.4452774*960) = 427. This centres the frame.
            fixHeight = (int) (width * horizontalHeightRatio);
            top = (int) ((1 - horizontalHeightRatio) * width / 2.0);
            left = (int) ((1 - horizontalWidthRatio) * height / 2.0);
        } else {
            //竖屏

            fixWidth = (int) (width * widthRatio);
            // For 1080x1920: fixWidth = 904, fixHeight = 673, top = (int)(0.6491754*960) = 623,
            // left = (int)(0.162667*540) = 87.
            fixHeight = (int) (height * heightRatio);
            top = (int) ((1 - heightRatio) * height / 2.0);
            left = (int) ((1 - widthRatio) * width / 2.0);
        }
        // Rotation is the camera's mounting angle plus the phone angle, modulo 360; for example,
        // 90 + 270 gives 0. The boolean argument is true only for the front-facing camera.
        if (curCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return createBitmap(datas, left, top, fixWidth, fixHeight, true, (cameraDisplayOrientation + mScreenExifOrientation) % 360);
        }
        return createBitmap(datas, left, top, fixWidth, fixHeight, false, (cameraDisplayOrientation + mScreenExifOrientation) % 360);
    }

    @Override
    protected void rotateView(int exifOrientation) {
        super.rotateView(exifOrientation);
        //身份证图片旋转的开始点 (mWindowSize.x / 2, mWindowSize.y / 2)
        updateMaskPic(exifOrientation);
        // Counter-rotates the prompt by the phone angle, so 90 gives 270. For 0 the value is 360,
        // which draws the same as 0.
        img_mask_desc.setRotation(360 - exifOrientation);
    }

    /**
     * 根据角度更新遮罩层图片
     *
     * @param orientation 屏幕角度
     */
    private void updateMaskPic(int orientation) {
        // Any cardType other than 0 uses the guohui drawables. In landscape, 270 maps to mask
        // orientation 0 and 90 maps to 180. In portrait, only 180 flips the mask.
        if (orientation == 90 || orientation == 270) {
            //横屏

            if (cardType == 0) {
                PayConfig.getInstance().getImageLoader().setCenter(mWindowSize.x / 2, mWindowSize.y / 2)
                        .setPlaceholder(R.drawable.paybase__ocr_bg_renxiang_horizontal)
                        .into(img_mask);
            } else {
                PayConfig.getInstance().getImageLoader().setCenter(mWindowSize.x / 2, mWindowSize.y / 2)
                        .setPlaceholder(R.drawable.paybase__ocr_bg_guohui_horizontal)
                        .into(img_mask);


            }

            if (orientation == 270) {
                img_mask.setOrientation(0, false);
            } else {
                img_mask.setOrientation(180, false);
            }
        } else {
            //竖屏

            if (cardType == 0) {
                PayConfig.getInstance().getImageLoader().setCenter(mWindowSize.x / 2, mWindowSize.y / 2)
                        .setPlaceholder(R.drawable.paybase__ocr_bg_renxiang_vertical)
                        .into(img_mask);

            } else {
                PayConfig.getInstance().getImageLoader().setCenter(mWindowSize.x / 2, mWindowSize.y / 2)
                        .setPlaceholder(R.drawable.paybase__ocr_bg_guohui_vertical)
                        .into(img_mask);
            }

            if (orientation == 180) {
                img_mask.setOrientation(180, false);
            } else {
                img_mask.setOrientation(0, false);
            }
        }
        img_mask.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    public Bitmap createTextImage(String textContent, int textSize, String textColor) {
        TextView t1 = new TextView(this);
        t1.setText(textContent);
        t1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        t1.setTextColor(Color.parseColor(textColor));
        t1.setGravity(Gravity.CENTER_HORIZONTAL);

        t1.setDrawingCacheEnabled(true);
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        // Measures at exactly 80% of the screen width in both directions, and layout uses the
        // measured width for both sides. The bitmap is therefore square, e.g. 864x864 on a
        // 1080-pixel-wide screen.
        final int measureWidth = (int) (screenWidth * 0.8);
        t1.measure(View.MeasureSpec.makeMeasureSpec(measureWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(measureWidth, View.MeasureSpec.EXACTLY));
        t1.layout(0, 0, t1.getMeasuredWidth(), t1.getMeasuredWidth());
        t1.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(t1.getDrawingCache());
        t1.destroyDrawingCache();
        return bitmap;
    }

    @Override
    protected void onIDCardCaptured(String filePathOut) {
        if (cardType == 0) {
            //正面第一次
            backPath = filePathOut;
            // Request code 1 is the code onActivityResult checks before moving to the second side.
            OcrCapturePreviewActivity.startActivityForResult(this, 1, filePathOut, 0);
        } else {
            //反面第二次
            frontPath = filePathOut;
            // Opens the preview without a result, so nothing comes back to advance cardType
            // further.
            OcrCapturePreviewActivity.startActivity(this, frontPath, 1, backPath, frontPath);
        }
    }

    @Override
    protected void onAutoFocus(boolean success) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an accepted first-side preview switches to the second side. Any other result leaves
        // cardType at 0, so the first side is taken again.
        if (requestCode == 1 && resultCode == RESULT_OK && cardType == 0) {
            cardType = 1;//切换到反面
            updateTips(cardType);
        }
    }

    @Override
    public void onBackPressed() {
        // Does not call super.onBackPressed, so the base activity's default back handling does not
        // run here.
        if (cardType != 0) {  //在反面
            backDialog();
        } else {
            AnalyseUtils.logEvent(
                    getPageName(), "点击返回", IdCardAnalyseParams.getBizId(), IdCardAnalyseParams.getNeedHandIdPhoto());
            IdCardOcrDemoActivity.startActivity(this,
                    IdCardAnalyseParams.getBizId(),
                    IdCardAnalyseParams.getNeedHandIdPhoto());
        }
    }

    protected void backDialog() {
        // Back presses and outside touches cannot cancel the dialog. Only the cancel button, which
        // has no listener, or the confirm button, which runs onConfirmBack, closes it.
        new AlertDialogBuilder(this)
                .setMessage("确认要离开吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确认", this::onConfirmBack)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .create()
                .show();

    }

    final void onConfirmBack(Dialog dialog) {
        AnalyseUtils.logEvent(getPageName(), "点击确认返回",
                IdCardAnalyseParams.getBizId(),
                IdCardAnalyseParams.getNeedHandIdPhoto());
        dialog.dismiss();
        IdCardOcrDemoActivity.startActivity(this,
                IdCardAnalyseParams.getBizId(),
                IdCardAnalyseParams.getNeedHandIdPhoto());
    }
    
}
