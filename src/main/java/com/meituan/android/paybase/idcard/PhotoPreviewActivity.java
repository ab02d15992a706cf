/*
 * Shows a swipeable full-screen preview of a list of photo paths and reports back which paths are
 * selected. The caller's startActivityForResult packs the paths, the current selection, the start
 * page and the selection limit into extras, and onCreate reads them back with defaults. Tapping a
 * photo hides or shows the title and bottom bars. The use button adds the current page to the
 * selection and returns RESULT_OK. Back and the toolbar arrow return RESULT_CANCELED. Both results
 * carry the selection list under PHOTO_SELECTED_PATHS.
 */
package com.meituan.android.paybase.idcard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.meituan.android.paybase.R;
import com.meituan.android.paybase.common.activity.PayBaseActivity;
import com.meituan.android.paybase.common.analyse.AnalyseUtils;
import com.meituan.fd.xiaodai.ocr.adapter.PhotoPreviewAdapter;
import com.meituan.android.paybase.idcard.params.IdCardAnalyseParams;

import java.util.ArrayList;

public class PhotoPreviewActivity extends PayBaseActivity implements View.OnClickListener {

    /**
     * These keys are shared by the launch intent and the result intent; PhotoSelectorActivity
     * reads the result key by its literal text, so the string values must not change.
     */
    private static final String PHOTO_SELECTED_PATHS = "PHOTO_SELECTED_PATHS";
    private static final String MAX_SELECT_NUM = "MAX_SELECT_NUM";
    private static final String PHOTO_PATHS = "PHOTO_PATHS";
    private static final String POSITION = "POSITION";

    private ViewPager viewPager;
    private View title_layout;
    private View bottom_layout;
    private TextView txt_use;
    private PhotoPreviewAdapter photoPreviewAdapter;
    /**
     * True while the bars are hidden; it starts false to match the showStatusBar call at the end
     * of onCreate.
     */
    private boolean isFullScreen = false;
    /**
     * Caps how many paths selectedPaths may hold and decides whether the whole bottom bar or only
     * the use button is toggled.
     */
    private int maxSelectNum;
    ArrayList<String> photoPaths;
    ArrayList<String> selectedPaths;
    View decorView;

    public static void startActivityForResult(Activity activity, ArrayList<String> photoPaths
            , ArrayList<String> selectedPaths, int position, int maxSelectNum, int requestCode) {
        Intent intent = new Intent(activity, PhotoPreviewActivity.class);
        intent.putStringArrayListExtra(PHOTO_PATHS, photoPaths);
        intent.putStringArrayListExtra(PHOTO_SELECTED_PATHS, selectedPaths);
        intent.putExtra(MAX_SELECT_NUM, maxSelectNum);
        intent.putExtra(POSITION, position);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before the layout is inflated so the layout's views take its styling.
        setTheme(R.style.NoActionBar_Overlay);
        setContentView(R.layout.paybase__ocr_activity_photo_preview);
        super.onCreate(savedInstanceState);
        // updateToolbar finds views by id, so it must run after setContentView.
        updateToolbar();
        this.decorView = this.getWindow().getDecorView();
        title_layout = findViewById(R.id.title_layout);
        bottom_layout = findViewById(R.id.bottom_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        txt_use = (TextView) findViewById(R.id.txt_use);
        // Defaults to 9 when the caller gave no limit.
        maxSelectNum = getIntent().getIntExtra(MAX_SELECT_NUM, 9);
        photoPaths = getIntent().getStringArrayListExtra(PHOTO_PATHS);
        selectedPaths = getIntent().getStringArrayListExtra(PHOTO_SELECTED_PATHS);
        // Missing lists become empty so that contains, size and the adapter can run without null
        // checks.
        if (selectedPaths == null) {
            selectedPaths = new ArrayList<>();
        }
        if (photoPaths == null) {
            photoPaths = new ArrayList<>();
        }
        photoPreviewAdapter = new PhotoPreviewAdapter(this, photoPaths);
        viewPager.setAdapter(photoPreviewAdapter);
        photoPreviewAdapter.setOnPhotoClickListener(new PhotoPreviewAdapter.OnPhotoClickListener() {
            @Override
            public void onClick(int position) {
                // Each tap flips the state: the first tap hides the bars and sets isFullScreen to
                // true, and the next tap shows them again.
                if (isFullScreen) {
                    showStatusBar();
                } else {
                    hideStatusBar();
                }
                isFullScreen = !isFullScreen;
            }
        });
        int position = getIntent().getIntExtra(POSITION, 0);
        // This runs after the adapter is attached so that the page exists; ViewPager clamps an
        // out-of-range position to the valid pages.
        viewPager.setCurrentItem(position);
        txt_use.setOnClickListener(this);
        // The screen starts with its bars visible.
        showStatusBar();
    }

    @Override
    protected void customTheme() {
        setTheme(R.style.NoActionBar_Overlay);
    }

    /**
     * The toolbar is optional in the layout. Its own title is blanked and hidden, and the visible
     * title comes from the separate txt_title view.
     */
    private void updateToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.paybase__ocr_base_icon_back);
            toolbar.setTitle("");
            TextView titleTv = (TextView) findViewById(R.id.txt_title);
            titleTv.setText("照片");
            toolbar.setBackgroundColor(Color.parseColor("#FFFFFF"));
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
            }
        }
    }

    private void showStatusBar() {
        title_layout.setVisibility(View.VISIBLE);
        // For example, with maxSelectNum 9 the whole bottom_layout is shown, while with 1 only the
        // txt_use button is shown.
        if (maxSelectNum > 1) {
            bottom_layout.setVisibility(View.VISIBLE);
        } else {
            txt_use.setVisibility(View.VISIBLE);
        }
    }

    private void hideStatusBar() {
        title_layout.setVisibility(View.GONE);
        if (maxSelectNum > 1) {
            bottom_layout.setVisibility(View.GONE);
        } else {
            txt_use.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Appends the current page's path unless it is already selected or the limit is reached.
        // With an empty photoPaths, get(0) throws.
        if (v.getId() == R.id.txt_use) {
            int currentItem = viewPager.getCurrentItem();
            String currentPath = photoPaths.get(currentItem);
            // For example, with maxSelectNum 1 and a different path already selected, nothing is
            // added and RESULT_OK still returns only the earlier path.
            if (!selectedPaths.contains(currentPath) && selectedPaths.size() < maxSelectNum) {
                selectedPaths.add(currentPath);
            }
            confirm(Activity.RESULT_OK);
        }
    }

    /**
     * The result always carries selectedPaths, whatever the result code, and the analytics event
     * is logged on every exit, including back.
     */
    private void confirm(int result) {
        AnalyseUtils.logEvent(getPageName(), "点击选取照片",
                IdCardAnalyseParams.getBizId(), IdCardAnalyseParams.getNeedHandIdPhoto());
        Intent intent = new Intent();
        intent.putStringArrayListExtra(PHOTO_SELECTED_PATHS, selectedPaths);
        setResult(result, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Cancelling still sends back the current selection, which lets the caller restore it.
        confirm(Activity.RESULT_CANCELED);
    }
}
