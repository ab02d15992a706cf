/*
 * Lets the user edit a saved screenshot and upload it. The path comes in as an intent extra, and
 * the image is loaded once the view has been laid out, scaled to fit the view, and given a mosaic
 * copy that is built in the background. The bottom buttons switch between undo, mosaic and pen
 * modes and keep the selection in sync. Commit captures the edited view, compresses and uploads
 * it, and passes the returned path to the configured event listener. Each user action is also
 * reported to the configured action listener when one is set.
 */
package com.meituan.android.screenshot;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ScreenShotModernAsyncTask;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.android.screenshot.manager.ScreenShotConfig;
import com.meituan.android.screenshot.manager.ScreenShotManager;
import com.meituan.android.screenshot.retrofit2.ScreenShotApiClient;
import com.meituan.android.screenshot.utils.ImageUtils;
import com.meituan.android.screenshot.view.ScreenShotView;
import com.sankuai.meituan.android.ui.widget.ToastBuilder;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Callback;
import com.sankuai.meituan.retrofit2.MultipartBody;
import com.sankuai.meituan.retrofit2.RequestBodyBuilder;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenShotActivity extends AppCompatActivity implements View.OnClickListener {
    static {
        b.a("79ec42b612120a19fac9c07f2eb5f3be");
    }

    /**
     * Intent extra key holding the screenshot file path; ScreenShotFloatWindowActivity reads the
     * same key.
     */
    public static final String ARG_SCREEN_SHOT_IMG_URI = "screen_shot_img_uri";

    protected ProgressDialog progressDialog;

    /**
     * Button states passed to setBottomState; the values only have to be distinct.
     */
    public static final int STATE_BACK = 1;
    public static final int STATE_MOSAIC = 2;
    public static final int STATE_MARK = 3;

    private static final int MOSAIC_BLOCK_SIZE = 20;
    private static final int BITMAP_COMPRESS_SIZE = 700;
    private static final String MEDIA_TYPE = "image/jpg";

    private ScreenShotView screenShotView;
    private TextView screenShotBack;
    private TextView screenShotMosaic;
    private TextView screenShotMark;
    private String screenShotPath;
    private ConstructMosaicTask constructMosaicTask;
    private ScreenShotConfig configuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The theme must be set before super.onCreate and setContentView so inflated views use
            // it; any exception, such as a missing config, falls back to the base theme.
            setTheme(ScreenShotManager.getInstance().getConfig().getThemeStyle());
        } catch (Exception e) {
            setTheme(R.style.ScreenshotThemeBase);
        }
        super.onCreate(savedInstanceState);
        setContentView(b.a(R.layout.screenshot_procress_layout));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        configuration = ScreenShotManager.getInstance().getConfig();

        if (getIntent().hasExtra(ARG_SCREEN_SHOT_IMG_URI)) {
            screenShotPath = getIntent().getStringExtra(ARG_SCREEN_SHOT_IMG_URI);
        }

        // With no path, or an empty one, the activity closes at once and initView never runs, so
        // the view fields stay null.
        if (TextUtils.isEmpty(screenShotPath)) {
            finish();
            return;
        }
        initView();
    }

    private void initView() {
        screenShotView = findViewById(R.id.screen_shot_img);
        screenShotBack = findViewById(R.id.screen_shot_back);
        screenShotMosaic = findViewById(R.id.screen_shot_mosaic);
        screenShotMark = findViewById(R.id.screen_shot_mark);
        screenShotBack.setOnClickListener(this);
        screenShotMosaic.setOnClickListener(this);
        screenShotMark.setOnClickListener(this);
        addRightActionBar();
        // Starts in pen mode with the mark button selected, which also reports the mark action to
        // the listener.
        updateMark();

        // Loading waits for the first layout so the view has a real width and height for scaling;
        // the listener removes itself so the image is loaded only once.
        screenShotView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                screenShotView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Picasso.with(ScreenShotActivity.this)
                        .load(Uri.fromFile(new File(screenShotPath)))
                        .skipMemoryCache()
                        .into(loadTarget);
            }
        });
    }

    /**
     * Kept in a field because Picasso holds targets weakly, and an anonymous target passed inline
     * could be collected before the bitmap arrives.
     */
    private Target loadTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            if (bitmap != null) {
                // The view is resized to the scaled bitmap so its drawing area matches the image
                // exactly, and the mosaic is built from that same scaled bitmap so both layers
                // have the same size.
                Bitmap newBitmap = ImageUtils.scaleBitmap(bitmap, screenShotView.getWidth(), screenShotView.getHeight());
                screenShotView.setLayoutParams(new LinearLayout.LayoutParams(newBitmap.getWidth(), newBitmap.getHeight()));
                screenShotView.setViewBitmap(newBitmap);
                constructMosaicTask = new ConstructMosaicTask(ScreenShotActivity.this, newBitmap);
                constructMosaicTask.execute();
            }
        }

        // A failed load is ignored, leaving the view empty with no mosaic.
        @Override
        public void onBitmapFailed(Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    /**
     * Static, holding the activity only weakly, so a pending mosaic build does not keep a closed
     * activity alive.
     */
    private static class ConstructMosaicTask extends ScreenShotModernAsyncTask<Void, Void, Bitmap> {

        private Bitmap bitmap;
        private WeakReference<ScreenShotActivity> activityRef;

        public ConstructMosaicTask(ScreenShotActivity activity, Bitmap bitmap) {
            activityRef = new WeakReference<>(activity);
            this.bitmap = bitmap;
        }

        @Override
        protected Bitmap doInBackground(Void... arg0) {
            return createMosaic(arg0);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            applyMosaic(result);
        }

        protected Bitmap createMosaic(Void[] arg0) {
            return ImageUtils.mosaicBitmap(bitmap, MOSAIC_BLOCK_SIZE);
        }

        protected void applyMosaic(Bitmap result) {
            super.onPostExecute(result);
            ScreenShotActivity activity = activityRef.get();
            // The result is applied only while the activity is still alive; a null mosaic leaves
            // the view unchanged.
            if (activity != null && !activity.isFinishing()) {
                if (result != null) {
                    activity.screenShotView.setMosaicBitmap(result);
                }
            }
        }
    }

    private void addRightActionBar() {
        View actionbarCustomView = getLayoutInflater().inflate(
                b.a(R.layout.screenshot_action_bar), null);
        ((TextView) actionbarCustomView.findViewById(R.id.screen_shot_commit))
                .setOnClickListener(this);
        ActionBar actionbar = getSupportActionBar();
        // Clears the title so only the custom commit view shows in the bar.
        setTitle("");
        if (actionbar != null) {
            actionbar.setDisplayShowCustomEnabled(true);
            actionbar.setCustomView(actionbarCustomView, new ActionBar.LayoutParams(
                    Gravity.RIGHT));
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Routes the up arrow through onBackPressed so the onBack listener fires too; any
        // exception it throws is swallowed, and the event is consumed either way.
        if (item.getItemId() == android.R.id.home) {
            if (!isFinishing()) {
                try {
                    onBackPressed();
                } catch (Exception ignored) {
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (R.id.screen_shot_back == id) {
            updateBack();
        } else if (R.id.screen_shot_mosaic == id) {
            updateMosaic();
        } else if (R.id.screen_shot_mark == id) {
            updateMark();
        } else if (R.id.screen_shot_commit == id) {
            commit();
        }
    }

    private void updateBack() {
        // STATE_BACK keeps the current button selection, so after the undo the drawing mode of
        // whichever button is still selected is applied again.
        setBottomState(STATE_BACK);
        screenShotView.undo();

        if (screenShotMark.isSelected()) {
            screenShotView.setPenMode();
        } else if (screenShotMosaic.isSelected()) {
            screenShotView.setMosaicMode();
        }
    }

    private void updateMosaic() {
        setBottomState(STATE_MOSAIC);
        screenShotView.setMosaicMode();
    }

    private void updateMark() {
        setBottomState(STATE_MARK);
        screenShotView.setPenMode();
    }

    private void commit() {
        showProgressDialog();
        // The image is captured from the view, so edits drawn on it are included, then compressed
        // with the BITMAP_COMPRESS_SIZE limit.
        ByteArrayOutputStream baos = ImageUtils.compressBitmap(ImageUtils.captureView(screenShotView), BITMAP_COMPRESS_SIZE);
        uploadImage(baos);
        // uploadImage has already copied the bytes with toByteArray, so closing the stream right
        // away does not affect the upload in progress.
        try {
            baos.close();
        } catch (IOException ignored) {
        }

        if (null != configuration && null != configuration.getActionListener()) {
            // onCommit fires as soon as the upload is queued, before its result is known.
            configuration.getActionListener().onCommit();
        }
    }

    protected void showProgressDialog() {
        if (!isFinishing()) {
            progressDialog = new ProgressDialog(ScreenShotActivity.this, R.style.ScreenshotDialogStyle);
            progressDialog.setMessage(getString(R.string.screenshot_upload_image));
            progressDialog.setIndeterminate(true);
            // The back key can cancel the dialog, but a touch outside it cannot.
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    protected void hideProgressDialog() {
        if (!isFinishing() && progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void setBottomState(int state) {
        String action = "";
        boolean isMarkSelected = false;
        boolean isMosaicSelected = false;
        // For example, STATE_MOSAIC selects only the mosaic button and reports the mosaic action
        // string; an unknown state clears both buttons and reports an empty action.
        switch (state) {
            case STATE_BACK:
                isMarkSelected = screenShotMark.isSelected();
                isMosaicSelected = screenShotMosaic.isSelected();
                action = getString(R.string.screenshot_act_click_revoke);
                break;
            case STATE_MOSAIC:
                action = getString(R.string.screenshot_act_click_mosaic);
                isMosaicSelected = true;
                break;
            case STATE_MARK:
                action = getString(R.string.screenshot_act_click_mark);
                isMarkSelected = true;
                break;
        }
        screenShotMosaic.setSelected(isMosaicSelected);
        screenShotMark.setSelected(isMarkSelected);

        if (null != configuration && null != configuration.getActionListener()) {
            configuration.getActionListener().onAction(action);
        }
    }

    private void uploadImage(ByteArrayOutputStream baos) {
        // The image goes as multipart form field "file" with filename picture.jpg and type
        // image/jpg.
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", "picture.jpg",
                RequestBodyBuilder.build(baos.toByteArray(), MEDIA_TYPE));
        ScreenShotApiClient.getInstance(this).uploadImage2(part).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The dialog is hidden before anything else; if the activity is finishing or the
                // body is missing, nothing further happens and no toast appears.
                hideProgressDialog();
                if (!isFinishing() && response != null && response.body() != null) {
                    String responseBodyStr;
                    try {
                        responseBodyStr = response.body().string();
                    } catch (IOException e) {
                        responseBodyStr = null;
                    }
                    // An unreadable or empty body is treated as a failed upload.
                    if (TextUtils.isEmpty(responseBodyStr)) {
                        new ToastBuilder(ScreenShotActivity.this,
                                getString(R.string.screenshot_upload_image_failed),
                                -1).show();
                        return;
                    }
                    try {
                        JSONObject resultJson = new JSONObject(responseBodyStr);
                        // The response needs both a "success" key and a "path" key; the path
                        // string is then passed on, while missing keys or invalid JSON bring up
                        // the failure toast.
                        if (resultJson.has("success") && resultJson.has("path")) {
                            jumpFeedBackPage(resultJson.getString("path"));
                        } else {
                            new ToastBuilder(ScreenShotActivity.this, getString(R.string.screenshot_upload_image_failed), -1).show();
                        }
                    } catch (JSONException e) {
                        new ToastBuilder(ScreenShotActivity.this, getString(R.string.screenshot_upload_image_failed), -1).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideProgressDialog();
                new ToastBuilder(ScreenShotActivity.this,
                        getString(R.string.screenshot_upload_image_failed),
                        -1).show();
            }
        });
    }

    private void jumpFeedBackPage(String path) {
        if (null != configuration && null != configuration.getEventListener()) {
            // Passes the page last recorded by ScreenShotManager together with the uploaded path;
            // nothing happens without an event listener.
            configuration.getEventListener().openFeedback(ScreenShotManager.getInstance().getLastPage(), path);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a mosaic build that is still pending and drops the reference.
        if (constructMosaicTask != null && !constructMosaicTask.isCancelled()) {
            constructMosaicTask.cancel(true);
            constructMosaicTask = null;
        }
    }

    @Override
    public void onBackPressed() {
        // The listener hears about the back action first, then the default back handling closes
        // the activity.
        if (!isFinishing() && configuration != null && configuration.getActionListener() != null) {
            configuration.getActionListener().onBack();
        }
        super.onBackPressed();
    }
}
