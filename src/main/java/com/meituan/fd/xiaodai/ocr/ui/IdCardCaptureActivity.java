/*
 * Camera screen for the two sides of an ID card: it overlays a side-specific mask and a rendered
 * prompt, crops each shot to the mask window, and steps from cardType 0 to cardType 1. onCreate
 * reads cardType from the intent (default 0) and builds both prompt bitmaps; updateTips and
 * updateStatConfig then pick the picture, mask and event keys for that side. A cardType 0 capture
 * is stored in backPath and handed to the base class. A cardType 1 capture is stored in frontPath
 * and sent with backPath to CapturePreviewActivity. A result with request code 1 advances cardType
 * to 1, and code 3 passes the recognition result back to the caller and finishes.
 */
package com.meituan.fd.xiaodai.ocr.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.fd.xiaodai.base.ui.DialogActivity;
import com.meituan.fd.xiaodai.ocr.utils.ImageLoader2;

/**
 * 拍身份证页面
 */
public class IdCardCaptureActivity extends CaptureActivity {
    /**
     * Prompt bitmap shown while cardType is 1; backBitmap is the one shown for any other cardType.
     */
    private Bitmap fontBitmap;
    private Bitmap backBitmap;
    private int cardType;
    /**
     * Portrait mask window as fractions of the upright picture, 0.837333 of the width and
     * 0.3508246 of the height, which create() centres in the shot.
     */
    final double widthRatio = 0.837333; //宽高占比（竖直）
    final double heightRatio = 0.3508246;
    /**
     * Landscape window, used by create() when the screen orientation is 90 or 270; the width
     * fraction is applied to the upright height and the height fraction to the upright width.
     */
    final double horizontalWidthRatio = 0.5547226; //宽高占比（水平）
    final double horizontalHeightRatio = 0.6293333;
    private String frontPath;
    private String backPath;

    /**
     * Request code for the leave-confirmation dialog; onActivityResult acts on it only with
     * RESULT_OK.
     */
    private static final int BACK_REQ = 90;

    static {
        b.a("e759ebbe445063316f1ac4c6ca5f5a03");
    }

    /**
     * card_type selects the starting side and is read in onCreate with 0 as the default.
     */
    public static void startActivityForResult(Activity context, String outputDir, int cardType, int requestCode) {
        Intent intent = new Intent(context, IdCardCaptureActivity.class);
        intent.putExtra("outputDir", outputDir);
        intent.putExtra("card_type", cardType);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        img_cancel.setImageResource(R.mipmap.xiaodai_ocr_icon_white_back);
        img_mask.setVisibility(View.VISIBLE);
        img_mask.setScaleType(ImageView.ScaleType.FIT_XY);
        img_mask_desc.setVisibility(View.VISIBLE);
        // cardType must be set before updateTips runs, because updateMaskPic reads this field to
        // choose the mask picture.
        cardType = getIntent().getIntExtra("card_type", 0);
        int txtSize = getResources().getDimensionPixelSize(R.dimen.xiaodai_base_size_14);
        // Both prompts are rendered up front, so switching to cardType 1 in onActivityResult only
        // swaps which bitmap is shown.
        backBitmap = createTextImage("请拍摄您身份证的人像面", txtSize, getResources().getColor(R.color.xiaodai_base_color_FFFFFFFF));
        fontBitmap = createTextImage("请拍摄您身份证的国徽面", txtSize, getResources().getColor(R.color.xiaodai_base_color_FFFFFFFF));
        updateTips(cardType);
        updateStatConfig(cardType);
    }

    /**
     * Shows the prompt for the given side, then reloads the mask for the current screen
     * orientation.
     */
    private void updateTips(int cardType) {
        if (cardType == 1) {
            img_mask_desc.setImageBitmap(fontBitmap);
        } else {
            img_mask_desc.setImageBitmap(backBitmap);
        }
        updateMaskPic(mScreenExifOrientation);
    }

    /**
     * Picks the event keys for one side, emblem keys for 1 and face keys otherwise, and reports a
     * page view with that side's id from the activity metadata. It runs again when the side
     * switches, so each side gets its own view report.
     */
    private void updateStatConfig(int cardType) {
        String cid;
        if (cardType == 1) {
            cid = getIdFromActivityMetaData("emblem_cid");
            evtBackKey = "emblem_evt_back_id";
            takePhotoKey = "emblem_evt_take_photo_id";
            selectPhotoKey = "emblem_evt_select_photo_id";
            turnOnLightKey = "emblem_evt_turn_on_light_id";
            turnOffLightKey = "emblem_evt_turn_off_light_id";
        } else {
            cid = getIdFromActivityMetaData("face_cid");
            evtBackKey = "face_evt_back_id";
            takePhotoKey = "face_evt_take_photo_id";
            selectPhotoKey = "face_evt_select_photo_id";
            turnOnLightKey = "face_evt_turn_on_light_id";
            turnOffLightKey = "face_evt_turn_off_light_id";
        }
        pvStat(cid);
    }

    /**
     * Autofocus results are ignored on this screen.
     */
    @Override
    protected void onAutoFocus(boolean success) {
    }

    /**
     * Crops the shot to the centred mask window. The picture size is first made upright, with
     * width no larger than height, so 1920x1080 becomes width 1080 and height 1920. That gives w
     * 904, h 673, x 87, y 623 upright, and w 1065, h 679, x 427, y 200 in landscape. Every value
     * is truncated by the int cast.
     */
    @Override
    protected Bitmap create(byte[] data) {
        Camera.Size size = mCamera.getParameters().getPictureSize();
        int width = size.width; //竖屏时宽
        int height = size.height; //竖屏时高
        if (width > height) {
            int temp;
            temp = width;
            width = height;
            height = temp;
        }
        // The rotation handed on is the camera display rotation plus the screen orientation,
        // modulo 360; for example, 90 + 270 gives 0.
        int cameraDisplayOrientation = getCameraDisplayOrientation(curCameraId);
        int x;
        int y;
        int h;
        int w;
        if (mScreenExifOrientation == 90 || mScreenExifOrientation == 270) {
            w = (int) (height * horizontalWidthRatio);
            h = (int) (width * horizontalHeightRatio);
            x = (int) (height * (1 - horizontalWidthRatio) / 2);
            y = (int) (width * (1 - horizontalHeightRatio) / 2);
        } else {
            w = (int) (width * widthRatio);
            h = (int) (height * heightRatio);
            x = (int) (width * (1 - widthRatio) / 2);
            y = (int) (height * (1 - heightRatio) / 2);
        }
        // Only the front camera passes true for the mirror flag, so its mirrored preview comes out
        // unmirrored.
        if (curCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            //前置镜头预览为镜像的，处理成正常结果
            return createBitmap(data, x, y, w, h, true, (cameraDisplayOrientation + mScreenExifOrientation) % 360);
        }
        return createBitmap(data, x, y, w, h, false, (cameraDisplayOrientation + mScreenExifOrientation) % 360);
    }

    /**
     * After the base rotation, this reloads the mask and counter-rotates the prompt; orientation
     * 90 sets a view rotation of 270.
     */
    @Override
    protected void rotateView(int orientation) {
        super.rotateView(orientation);
        updateMaskPic(orientation);
        img_mask_desc.setRotation(360 - orientation);
    }

    /**
     * Loads the landscape or upright mask for the side, sampled to half the window size. It then
     * turns the mask 180 degrees for orientation 90 in landscape or orientation 180 upright, and 0
     * degrees otherwise.
     */
    private void updateMaskPic(int orientation) {
        if (orientation == 90 || orientation == 270) {
            //横屏显示
            if (cardType == 0) {
                ImageLoader2.loadSampledImage(img_mask, R.mipmap.xiaodai_ocr_bg_renxiang_horizontal, mWindowSize
                        .x / 2, mWindowSize.y / 2);
            } else {
                ImageLoader2.loadSampledImage(img_mask, R.mipmap.xiaodai_ocr_bg_guohui_horizontal, mWindowSize
                        .x / 2, mWindowSize.y / 2);
            }
            if (orientation == 270) {
                img_mask.setOrientation(0, false);
            } else {
                img_mask.setOrientation(180, false);
            }
        } else {
            if (cardType == 0) {
                ImageLoader2.loadSampledImage(img_mask, R.mipmap.xiaodai_ocr_bg_renxiang_vertical, mWindowSize.x / 2, mWindowSize.y / 2);
            } else {
                ImageLoader2.loadSampledImage(img_mask, R.mipmap.xiaodai_ocr_bg_guohui_vertical, mWindowSize.x / 2, mWindowSize.y / 2);
            }

            if (orientation == 180) {
                img_mask.setOrientation(180, false);
            } else {
                img_mask.setOrientation(0, false);
            }
        }
        // The scale type is set again after every load, so the mask keeps stretching to fill the
        // view.
        img_mask.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    /**
     * Renders text into a square bitmap whose side is 80 percent of the screen width, for example
     * 864x864 on a 1080-pixel-wide screen. It does this by measuring and laying out an off-screen
     * TextView and building its drawing cache.
     */
    public Bitmap createTextImage(String text, int textSize, int textColor) {
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setTextColor(textColor);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setDrawingCacheEnabled(true);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int imgSize = (int) (dm.widthPixels * 0.8);
        textView.measure(View.MeasureSpec.makeMeasureSpec(imgSize, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(imgSize, View.MeasureSpec.EXACTLY));
        // The measured width is used for both the right and bottom bounds, which keeps the layout
        // square to match the measure spec.
        textView.layout(0, 0, textView.getMeasuredWidth(),
                textView.getMeasuredWidth());

        textView.buildDrawingCache();
        // The bitmap is taken from the cache before destroyDrawingCache releases the cache.
        Bitmap bm = Bitmap.createBitmap(textView.getDrawingCache());

        textView.destroyDrawingCache();

        return bm;
    }

    /**
     * A cardType 0 shot goes through the base handling; a cardType 1 shot is previewed together
     * with the earlier cardType 0 path.
     */
    @Override
    protected void onIDCardCaptured(String path) {
        if (cardType == 0) {
            backPath = path;
            super.onIDCardCaptured(path);
        } else {
            frontPath = path;
            //拍背面后，拿第一次拍摄的身份证证号调用识别
            CapturePreviewActivity.startActivityForResult(IdCardCaptureActivity.this, 3, frontPath,
                    1, backPath, frontPath);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 3 hands the recognition result unchanged to this screen's caller and closes the
        // screen; any other result code leaves the camera open.
        if (requestCode == 3) { //识别正面回调
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        } else if (requestCode == 1) { //背面切正面回调
            if (resultCode == Activity.RESULT_OK) {
                // The guard makes a repeated result harmless, because the switch to cardType 1 and
                // its new page view happen only once.
                if (cardType == 0) {
                    cardType = 1;
                    updateTips(cardType);
                    updateStatConfig(cardType);
                }
            }
        } else if (requestCode == BACK_REQ && resultCode == Activity.RESULT_OK) { //返回
            // On a confirmed leave, the demo screen is brought back with goH5 false, so it stays
            // open, and this screen closes.
            IdCardDemoActivity.startActivity(this, null, false);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // After the switch to cardType 1, back asks for confirmation through backDialog; on
        // cardType 0 it behaves as usual.
        if (cardType != 0) {
            backDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The dialog's answer returns through onActivityResult under BACK_REQ.
     */
    protected void backDialog() {
        DialogActivity.startActivity(this, null, "确认要离开吗", "取消", "确认", BACK_REQ);
    }
}
