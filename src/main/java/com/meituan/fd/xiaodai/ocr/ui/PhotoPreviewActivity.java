/*
 * Shows a swipeable full-size preview of image paths passed in by intent, starting at a given
 * page, and returns the selection list when it closes. startActivityForResult packs the paths, the
 * prior selection, the start page and the limit into extras that onCreate reads back under the
 * same keys. Tapping a photo toggles the title and bottom chrome through showStatusBar and
 * hideStatusBar, with isFullScreen recording which one ran last. The use button appends the
 * current page's path and finishes with RESULT_OK. Back finishes with RESULT_CANCELED, and both
 * routes hand back the selection under the PHOTO_SELECTED_PATHS key.
 */
package com.meituan.fd.xiaodai.ocr.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.fd.xiaodai.base.ui.BaseActivity;
import com.meituan.fd.xiaodai.base.utils.ErrorLogger;
import com.meituan.fd.xiaodai.ocr.adapter.PhotoPreviewAdapter;
import com.meituan.fd.xiaodai.ocr.utils.ScreenUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 照片预览
 */
public class PhotoPreviewActivity extends BaseActivity implements View.OnClickListener {

    static {
        b.a("6f3a9f2a37d4d282c8300e5b87b90ea5");
    }

    /**
     * The extra keys written here must match the ones onCreate reads. pPrePaths becomes the
     * starting selection that the use button extends.
     */
    public static void startActivityForResult(
            Activity pActivity, ArrayList<String> pPhotoPaths, ArrayList<String> pPrePaths,
            int pPosition, int maxSelectNum, int pRequestCode) {
        Intent intent = new Intent(pActivity, PhotoPreviewActivity.class);
        intent.putStringArrayListExtra("PHOTO_PATHS", pPhotoPaths);
        intent.putStringArrayListExtra("PHOTO_SELECTED_PATHS", pPrePaths);
        intent.putExtra("MAX_SELECT_NUM", maxSelectNum);
        intent.putExtra("POSITION", pPosition);
        pActivity.startActivityForResult(intent, pRequestCode);
    }

    View decorView;

    /**
     * True while the chrome is hidden. The photo tap listener flips it after each toggle, so taps
     * alternate between hiding and showing.
     */
    private boolean isFullScreen;

    private PhotoPreviewAdapter photoPreviewAdapter;

    private View title_layout;
    private View bottom_layout;
    private ViewPager viewPager;
    private TextView txt_use;

    /**
     * Selection handed back in confirm. It starts as the PHOTO_SELECTED_PATHS extra, or as an
     * empty list.
     */
    ArrayList<String> selectedPaths;
    ArrayList<String> photoPaths;
    /**
     * Selection limit. Above 1 the whole bottom bar is toggled with the title; at 1 or less only
     * the use button is toggled.
     */
    private int maxSelectNum;

    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
        decorView = getWindow().getDecorView();

        super.onCreate(pSavedInstanceState);
        title_layout = findViewById(R.id.title_layout);
        bottom_layout = findViewById(R.id.bottom_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        txt_use = (TextView) findViewById(R.id.txt_use);

        // Falls back to 9 when the caller passed no limit.
        maxSelectNum = getIntent().getIntExtra("MAX_SELECT_NUM", 9);
        photoPaths = getIntent().getStringArrayListExtra("PHOTO_PATHS");
        selectedPaths = getIntent().getStringArrayListExtra("PHOTO_SELECTED_PATHS");
        // Missing extras become empty lists, so the later contains, add and get calls never
        // operate on null.
        if (selectedPaths == null) {
            selectedPaths = new ArrayList<String>();
        }
        if (photoPaths == null) {
            photoPaths = new ArrayList<String>();
        }
        // The adapter pages over photoPaths itself, so a pager index is also an index into
        // photoPaths, which onClick relies on.
        photoPreviewAdapter = new PhotoPreviewAdapter(this, photoPaths);
        viewPager.setAdapter(photoPreviewAdapter);
        photoPreviewAdapter.setOnPhotoClickListener(new PhotoPreviewAdapter.OnPhotoClickListener() {
            @Override
            public void onClick(int pPosition) {
                if (isFullScreen) {
                    showStatusBar();
                } else {
                    hideStatusBar();
                }
                // Flipped after the call, so the flag describes the state that was just applied.
                isFullScreen = !isFullScreen;
            }
        });

        // Defaults to the first page when no position was passed.
        int position = getIntent().getIntExtra("POSITION", 0);
        viewPager.setCurrentItem(position);

        txt_use.setOnClickListener(this);
        // Starts with the chrome visible, which matches isFullScreen's initial false.
        showStatusBar();
    }

    @Override
    protected int getLayoutId() {
        return b.a(R.layout.xiaodai_ocr_activity_photo_preview);
    }

    private void showStatusBar() {
        title_layout.setVisibility(View.VISIBLE);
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

    /**
     * 获取状态栏高度
     */
    private int getStatusBarHeight() {

        // Looks the platform dimension up by name. If the identifier lookup returns 0, it falls
        // back to 24dp converted to pixels.
        int result = 0;
        //获取状态栏高度的资源id
        int statusBarHeight = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int defaultSize = ScreenUtils.dp2px(this, 24);
        if (statusBarHeight > 0) {
            result = getResources().getDimensionPixelSize(statusBarHeight);
        } else {
            result = defaultSize;
        }
        return result;
    }

    public int getNavigationBarHeight() {
        // Stays 0 when hasNavBar says there is no bar or the platform dimension is not found.
        int result = 0;
        if (hasNavBar(this)) {
            String key = "navigation_bar_height";
            int resourceId = getResources().getIdentifier(key, "dimen", "android");
            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    public boolean hasNavBar(Context context) {
        Resources res = context.getResources();
        // Uses the platform config_showNavigationBar flag, overridden by the qemu.hw.mainkeys
        // property. "1" forces no bar, "0" forces a bar, and any other value, including null,
        // keeps the config value. Without the config resource, a nav bar is assumed when there is
        // no permanent menu key.
        int resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (resourceId != 0) {
            boolean hasNav = res.getBoolean(resourceId);
            // check override flag
            String sNavBarOverride = getNavBarOverride();
            if ("1".equals(sNavBarOverride)) {
                hasNav = false;
            } else if ("0".equals(sNavBarOverride)) {
                hasNav = true;
            }
            return hasNav;
        } else { // fallback
            return !ViewConfiguration.get(context).hasPermanentMenuKey();
        }
    }

    private String getNavBarOverride() {
        // SystemProperties is reached by reflection. Below KitKat, or when the call throws, the
        // result is null, and hasNavBar treats null as no override. Exceptions are logged, not
        // rethrown.
        String sNavBarOverride = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Class c = Class.forName("android.os.SystemProperties");
                Method m = c.getDeclaredMethod("get", String.class);
                m.setAccessible(true);
                sNavBarOverride = (String) m.invoke(null, "qemu.hw.mainkeys");
            } catch (Exception e) {
                e.printStackTrace();
                ErrorLogger.logException(getClass(), e);
            }
        }
        return sNavBarOverride;
    }

    @Override
    public void onClick(View pView) {
        // Adds the current page's path to the selection, unless it is already selected or the
        // limit is reached, and closes with RESULT_OK.
        if (pView.getId() == R.id.txt_use) {
            int currPos = viewPager.getCurrentItem();
            // Example with limit 1 and a prior selection holding another path: size 1 < 1 fails,
            // so the current path is not added, yet the screen still closes with RESULT_OK.
            String currPath = photoPaths.get(currPos);
            if (!selectedPaths.contains(currPath) && selectedPaths.size() < maxSelectNum) {
                selectedPaths.add(currPath);
            }
            confirm(RESULT_OK);
        }
    }

    /**
     * 确定
     */
    private void confirm(int pRequestCode) {
        // The parameter is used as the result code. The reply reuses the input extra key, so
        // callers read the selection the same way they sent it.
        Intent intent = new Intent();
        intent.putStringArrayListExtra("PHOTO_SELECTED_PATHS", selectedPaths);
        setResult(pRequestCode, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back still returns the selection list, so the caller can restore its selection even on
        // cancel.
        confirm(RESULT_CANCELED);
    }
}
