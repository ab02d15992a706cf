/*
 * Shows an image full screen that the user pans and zooms behind a fixed crop frame, then saves
 * the framed region and returns the saved file's Uri string. onCreate reads the image URL, the
 * height and width ratios and a scale flag from the query of the launching Intent's data Uri;
 * initViewHeightAndWidth turns the ratio into the screen-space cropRect and sizes the frame views,
 * and loadPic loads the image and sets its starting zoom. On save the whole PhotoView is drawn to
 * a bitmap, the cropRect area is copied out and written to the savePath extra or a cache path.
 */
package com.meituan.doraemon.api.component.imagepicker.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.component.imagepicker.impls.ImageLoader;
import com.meituan.doraemon.api.component.imagepicker.widgets.photoview.PhotoView;
import com.meituan.doraemon.api.utils.BitmapUtil;
import com.meituan.doraemon.api.utils.MCToastUtil;

import java.io.File;

public class ImageCropActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * These four names are query parameters of the Intent's data Uri, not Intent extras.
     */
    public static final String INTENT_IMG_URL = "imgUrl";
    public static final String INTENT_IMG_W_SCALE = "widthScale";
    public static final String INTENT_IMG_H_SCALE = "heightScale";
    public static final String INTENT_IMG_SCALE_TYPE = "scaleType";
    public static final String INTENT_RESULT_PATH = "filePath";

    /**
     * Unlike the query keys above, this one is read as an Intent extra.
     */
    public static final String INTENT_SAVE_PATH = "savePath";

    public static final int INTENT_REQUEST_CODE = 1001;

    private PhotoView photoView;

    private View mCropBGV;
    private View mCropBGH;
    private View mCropContentV;
    private View mCropContentH;

    /**
     * Crop area in screen pixels, set once in onCreate and used both for the PhotoView and as the
     * source rectangle on save.
     */
    private Rect cropRect;

    static {
        b.a("ec1532e4bfd3eebbe871cf3759502518");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Every parameter except the save path comes from the data Uri, so without one the screen
        // closes before inflating a layout.
        if (getIntent() == null || getIntent().getData() == null) {
            finish();
            return;
        }
        setContentView(b.a(R.layout.mc_api_imagecrop_activity));
        photoView = (PhotoView) findViewById(R.id.photo_image);
        mCropBGV = findViewById(R.id.crop_content_vertical);
        mCropBGH = findViewById(R.id.crop_content_horizontal);
        mCropContentV = findViewById(R.id.hollow_frame_vertical);
        mCropContentH = findViewById(R.id.hollow_frame_horizontal);
        //图片url
        String imgUrl = getIntent().getData().getQueryParameter(INTENT_IMG_URL);
        //截取宽度比例
        String widthScale = getIntent().getData().getQueryParameter(INTENT_IMG_W_SCALE);
        //截取高度比例
        String heightScale = getIntent().getData().getQueryParameter(INTENT_IMG_H_SCALE);
        //图片初始化类型
        boolean scaleType = TextUtils.equals(getIntent().getData().getQueryParameter(INTENT_IMG_SCALE_TYPE), "true");
        // FIT_CENTER gives the unzoomed fit; loadPic applies the chosen starting zoom once the
        // image is ready.
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        cropRect = initViewHeightAndWidth(heightScale, widthScale);
        // The crop rectangle is handed to the PhotoView before any image is loaded.
        photoView.setThresholdRect(cropRect);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        loadPic(scaleType, imgUrl);
    }

    @Override
    public void onClick(View v) {
        // Cancel finishes without setting a result, so the caller receives RESULT_CANCELED.
        switch (v.getId()) {
            case R.id.cancel:
                finish();
                break;
            case R.id.save:
                onSaveClicked();
                break;
        }

    }

    private void onSaveClicked() {
        // cropRect is in screen coordinates while this bitmap is in view coordinates; they line up
        // when the view starts at the screen origin and fills it.
        Rect totalRect = new Rect(0, 0, photoView.getWidth(), photoView.getHeight());
        // ARGB_8888 takes 4 bytes per pixel, e.g. about 8.3 MB for a 1080×1920 view.
        Bitmap totalBmp = Bitmap.createBitmap(totalRect.width(), totalRect.height(), Bitmap.Config.ARGB_8888);
        Canvas totalCanvas = new Canvas(totalBmp);
        // Captures what is on screen, with the current pan and zoom, so the output resolution is
        // the screen's, not the source image's.
        photoView.draw(totalCanvas);
        Bitmap croppedBitmap = Bitmap.createBitmap(cropRect.width(), cropRect.height(), Bitmap.Config.ARGB_8888);
        Canvas croppedBitmapCanvas = new Canvas(croppedBitmap);
        //将原有图片制定区域截取下来
        croppedBitmapCanvas.drawBitmap(totalBmp, cropRect, new Rect(0, 0, cropRect.width(), cropRect.height()), null);
        // The full-view bitmap is freed as soon as the crop has been copied out.
        totalBmp.recycle();
        String path = getIntent().getStringExtra(INTENT_SAVE_PATH);

        // With no savePath extra, the file goes to a fixed name, photo, in BitmapUtil's cache
        // directory.
        Uri uri = BitmapUtil.saveBitmap(croppedBitmap,
                TextUtils.isEmpty(path) ? BitmapUtil.getCacheDirectory(this) + File.separator + "photo" : path);
        // A null Uri means the write failed; the screen stays open so the user can try again.
        if (uri == null) {
            MCToastUtil.showShortToast(this, "保存图片失败");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra(INTENT_RESULT_PATH, uri.toString());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * @param heightScale 高度比例
     * @param widthScale  宽度比例
     * @return 计算剪切区域
     */
    private Rect initViewHeightAndWidth(String heightScale, String widthScale) {
        //剪切区域高宽初始化为一比一
        float mRawHeight = 1;
        float mRawWidth = 1;
        // A null or non-numeric ratio is logged and leaves that side at 1.
        try{
            mRawHeight = Float.valueOf(heightScale);
        } catch (Exception e){
            e.printStackTrace();
        }
        try{
            mRawWidth =  Float.valueOf(widthScale);
        } catch (Exception e){
            e.printStackTrace();
        }
        // A width ratio of 0 makes this Infinity, giving a frame 0 wide, or NaN when both are 0,
        // which falls to the else branch with height 0.
        float scale = mRawHeight / mRawWidth;
        int newWidth;
        int newHeight;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int mScreenHeight = metrics.heightPixels;
        int mScreenWidth = metrics.widthPixels;
        float screenHeightWithWidthScale = ((float) mScreenHeight) / ((float) mScreenWidth);
        // Example on a 1080×1920 screen (ratio about 1.78): ratio 1:1 gives scale 1, so the frame
        // is 1080×1080 at top 420, Rect(0,420,1080,1500); ratio 3 high to 1 wide gives width 640
        // at left 220, Rect(220,0,860,1920).
        if (scale >= screenHeightWithWidthScale) {
            // 高度不变，缩放宽度
            newWidth = (int) (mScreenHeight / scale);
            newHeight = mScreenHeight;
            int left = (mScreenWidth - newWidth) / 2;
            initCropViewVisible(true, newWidth, newHeight);
            return new Rect(left, 0, newWidth + left, newHeight);
        } else {
            newWidth = mScreenWidth;
            newHeight = (int) (newWidth * scale);
            int top = (mScreenHeight - newHeight) / 2;
            initCropViewVisible(false, newWidth, newHeight);
            return new Rect(0, top, newWidth, newHeight + top);
        }

    }

    /**
     * When the frame fills the screen height, shows mCropBGH and sizes mCropContentH to the frame;
     * otherwise shows mCropBGV and sizes mCropContentV, so only one pair is visible.
     */
    private void initCropViewVisible(boolean verticalScale, int newWidth, int newHeight) {
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(newWidth, newHeight);
        if (verticalScale) {
            mCropBGH.setVisibility(View.VISIBLE);
            mCropBGV.setVisibility(View.GONE);
            mCropContentH.setLayoutParams(linearParams);
        } else {
            mCropBGH.setVisibility(View.GONE);
            mCropBGV.setVisibility(View.VISIBLE);
            mCropContentV.setLayoutParams(linearParams);
        }
    }


    /**
     * Computes the image's fit-to-screen size from its decoded bounds, then sets a zoom so that,
     * once loaded, it fills the screen height when scaleType is true or the screen width
     * otherwise.
     */
    private void loadPic(final boolean scaleType, String imgUrl) {
        if (imgUrl == null) {
            return;
        }
        Uri uri = Uri.parse(imgUrl);
        if (uri == null) {
            return;
        }

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float mScreenHeight = metrics.heightPixels;
        float mScreenWidth = metrics.widthPixels;

        // Zero metrics would make the ratios below divide by zero.
        if (mScreenHeight == 0 || mScreenWidth == 0) {
            return;
        }

        // Only the bounds are read; a zero width or height returns here, so no image is loaded
        // into the view.
        BitmapFactory.Options bounds = BitmapUtil.getBoundOptionByUri(this, uri);
        float imageHeight = bounds.outHeight;
        float imageWidth = bounds.outWidth;
        if (imageHeight == 0 || imageWidth == 0) {
            return;
        }
        //imageHeight / imageWidth 图片高宽比
        float scale = imageHeight / imageWidth;
        float displayHeight = 0;
        float displayWidth = 0;
        //screenHeight / screenWidth 手机高宽比
        if (mScreenHeight / mScreenWidth > scale) {
            //此时手机高宽比大于图片，以宽度为基准号计算高度
            displayWidth = mScreenWidth;
            // Example on 1080×1920 with a 1000×500 image: scale 0.5 is below 1.78, so the image
            // fits at 1080×540.
            displayHeight = mScreenWidth * scale;
        } else {
            //以高度为基准点计算宽度
            displayHeight = mScreenHeight;
            displayWidth = mScreenHeight / scale;
        }

        // Continuing the example, scaleType true gives 1920 / 540 ≈ 3.56 and false gives 1080 /
        // 1080 = 1.
        final float tmpScale = scaleType ? mScreenHeight / displayHeight : mScreenWidth / displayWidth;
        ImageLoader.with(this, photoView, new RequestListener() {
            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                if (photoView != null) {
                    // Applies the starting zoom, animated, only once the image resource is ready.
                    photoView.setScale(tmpScale, true);
                }
                // Returning false lets the loader still place the image into the view itself.
                return false;
            }

            @Override
            public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                // Returning false leaves error handling to the loader; no zoom is applied on
                // failure.
                return false;
            }
        }).load(imgUrl, 0);
    }

}
