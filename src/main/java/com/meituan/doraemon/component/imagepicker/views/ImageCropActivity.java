/*
 * Shows an image in a zoomable PhotoView under a fixed crop frame whose aspect ratio comes from
 * the launch Uri. On save it crops the on-screen pixels inside that frame, writes them to a file
 * and returns the file's path as the activity result. onCreate reads the image url and the width
 * and height scales from the data Uri's query, then computes the frame rectangle. That rectangle
 * is shared by the PhotoView, as its threshold, and by onSaveClicked, as the area to copy. The
 * save path comes from an Intent extra instead of the Uri.
 */
package com.meituan.doraemon.component.imagepicker.views;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.component.imagepicker.impls.ImageLoader;
import com.meituan.doraemon.component.imagepicker.widgets.photoview.PhotoView;
import com.meituan.doraemon.utils.BitmapUtil;

import java.io.File;

/**
 * 按指定宽高比剪裁图片
 */
public class ImageCropActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String INTENT_IMG_W_SCALE = "widthScale";
    public static final String INTENT_IMG_H_SCALE = "heightScale";
    public static final String INTENT_IMG_URL = "imgUrl";
    public static final String INTENT_SAVE_PATH = "savePath";
    public static final String INTENT_RESULT_PATH = "filePath";
    public static final int INTENT_REQUEST_CODE = 1001;


    private PhotoView photoView;
    private View mCropBGV;
    private View mCropBGH;
    private View mCropContentV;
    private View mCropContentH;
    /**
     * Frame rectangle in screen pixels. It is computed once in onCreate and used both as
     * PhotoView's threshold and as the source area copied on save.
     */
    private Rect cropRect;

    static {
        b.a("6e8f35343cd9c43b157a8747ac3f5285");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.hide();
        }
        // Every input except the save path is read from the data Uri's query, so a launch with no
        // data finishes at once and binds no views.
        if (getIntent() == null || getIntent().getData() == null) {
            finish();
        } else {
            setContentView(b.a(R.layout.mc_imagecrop_activity));
            photoView = (PhotoView) findViewById(R.id.photo_image);
            mCropBGV = findViewById(R.id.crop_content_vertical);
            mCropBGH = findViewById(R.id.crop_content_horizontal);
            mCropContentV = findViewById(R.id.hollow_frame_vertical);
            mCropContentH = findViewById(R.id.hollow_frame_horizontal);

            photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            String url = getIntent().getData().getQueryParameter(INTENT_IMG_URL);
            String wScale = getIntent().getData().getQueryParameter(INTENT_IMG_W_SCALE);
            String hScale = getIntent().getData().getQueryParameter(INTENT_IMG_H_SCALE);
            cropRect = initViewHeightAndWidth(hScale, wScale);
            findViewById(R.id.cancel).setOnClickListener(this);
            findViewById(R.id.save).setOnClickListener(this);
            photoView = (PhotoView) findViewById(R.id.photo_image);
            photoView.setThresholdRect(cropRect);
            ImageLoader.with(this, photoView).load(url,0);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel) {
            finish();
        } else if (id == R.id.save) {
            onSaveClicked();
        }
    }

    private void onSaveClicked() {
        // Renders the whole PhotoView at its current zoom and pan, so the crop keeps what the user
        // sees rather than the full-resolution source; RGB_565 carries no alpha.
        Rect rect = new Rect(0, 0, photoView.getWidth(), photoView.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        photoView.draw(canvas);
        Bitmap cropBitmap = Bitmap.createBitmap(cropRect.width(), cropRect.height(), Bitmap.Config.RGB_565);
        Canvas cropCanvas = new Canvas(cropBitmap);
        Rect toRect = new Rect(0, 0, cropRect.width(), cropRect.height());
        // Copies only the cropRect area at one-to-one scale. cropRect is derived from the display
        // size, so this relies on the PhotoView's origin and size matching the screen.
        cropCanvas.drawBitmap(bitmap, cropRect, toRect, null);
        // The full-view bitmap is released once the crop is copied; only cropBitmap is saved.
        bitmap.recycle();
        String savePath = getIntent().getStringExtra(INTENT_SAVE_PATH);
        // A missing or empty savePath extra falls back to a file named photo under the cache
        // directory that BitmapUtil reports.
        if(TextUtils.isEmpty(savePath)){
            savePath = BitmapUtil.getCacheDirectory(this) + File.separator+"photo";
        }
        Uri uri = BitmapUtil.saveBitmap(cropBitmap, savePath, 85);
        Intent intent = new Intent();
        // The caller receives the saved file's path under filePath with RESULT_OK; the cancel
        // button finishes without setting a result, which Android reports as RESULT_CANCELED.
        intent.putExtra(INTENT_RESULT_PATH,uri.getPath());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Parses the two scale strings, turning null or unparsable values into 1, then fits the
     * largest frame with height-to-width ratio hSc/wSc into the screen and centres it. On a
     * 1080x1920 screen with both scales at 1, the ratio 1 is below 1920/1080 ≈ 1.78, so the frame
     * is full width and 1080 high with topMargin 420, giving Rect(0,420,1080,1500). With height 3
     * and width 1, the ratio 3 is at least 1.78, so the width is 1920/3 = 640 with leftMargin 220,
     * giving Rect(220,0,860,1920).
     */
    private Rect initViewHeightAndWidth(String heightScale, String widthScale) {
        float hSc = 1f;
        float wSc = 1f;
        try {
            hSc = Float.valueOf(heightScale);
        } catch (Exception e) {
            e.printStackTrace();
            hSc = 1.0f;
        }
        try {
            wSc = Float.valueOf(widthScale);
        } catch (Exception e) {
            wSc = 1.0f;
            e.printStackTrace();
        }

        // A width scale of 0 gives an infinite ratio and a zero-width frame. Zero for both scales
        // gives NaN, which fails the comparison below and leads to a zero-height frame.
        float screenRatio = hSc / wSc;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenHeight = displayMetrics.heightPixels;
        int screenWidth = displayMetrics.widthPixels;
        int topMargin = 0;
        int leftMargin = 0;
        int frameHeight = screenHeight;
        int frameWidth = screenWidth;

        if (screenRatio >= screenHeight / (float) screenWidth) {
            frameWidth = (int) (screenHeight / screenRatio);
            leftMargin = (screenWidth - frameWidth) / 2;
            initCropViewVisible(true, frameWidth, screenHeight);
        } else {
            frameHeight = (int) (screenWidth * screenRatio);
            topMargin = (screenHeight - frameHeight) / 2;
            initCropViewVisible(false, screenWidth, frameHeight);
        }
        return new Rect(leftMargin, topMargin, leftMargin + frameWidth, topMargin + frameHeight);
    }

    /**
     * Shows exactly one of the two overlay containers and sizes that one's inner frame to the crop
     * size; horizontal is true in the branch where the frame takes the full screen height and a
     * reduced width.
     */
    private void initCropViewVisible(boolean horizontal, int lw, int lh) {

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(lw, lh);
        if (horizontal) {
            mCropBGH.setVisibility(View.VISIBLE);
            mCropBGV.setVisibility(View.GONE);
            mCropContentH.setLayoutParams(layoutParams);
        } else {
            mCropBGH.setVisibility(View.GONE);
            mCropBGV.setVisibility(View.VISIBLE);
            mCropContentV.setLayoutParams(layoutParams);
        }
    }
}
