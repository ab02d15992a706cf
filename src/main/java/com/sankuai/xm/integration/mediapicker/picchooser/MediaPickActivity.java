/*
 * Hosts the media picker: builds a MediaFilter from the launching Intent, sets up a title bar that
 * opens the bucket list and offers a cancel action, and swaps grid and bucket fragments into the
 * content container. It owns the executor that MediaCursorLoader runs its cursor passes on. It
 * also keeps the merged total, image and video lists that the loader stores, so fragments can
 * reuse them, plus a latest URI, its type and a count kept through public setters. A pick ends
 * through cancelPick or finishPick, which set the result and finish with a fade animation.
 */
package com.sankuai.xm.integration.mediapicker.picchooser;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.util.ToastUtils;
import com.sankuai.xm.base.util.permission.PermissionUtils;
import com.sankuai.xm.imui.base.BaseActivity;
import com.sankuai.xm.imui.common.view.titlebar.DefaultTitleBarAdapter;
import com.sankuai.xm.imui.theme.PageTheme;
import com.sankuai.xm.threadpool.ThreadPoolFactory;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

public class MediaPickActivity extends BaseActivity {

    protected DefaultTitleBarAdapter titleBar;
    private MediaFilter mediaFilter;

    /**
     * Created in onCreate and shut down in onDestroy; MediaCursorLoader reads it once, when it is
     * constructed.
     */
    ExecutorService executorService;
    private Uri latestUri;
    private int lastUriType;

    private int allCount;
    /**
     * Stored by MediaCursorLoader after its merge and null until then; loadBuckets checks
     * totalGridItems for null to decide whether to start the image and video loaders.
     */
    private ArrayList<MediaInfo> videoGridItems;
    private ArrayList<MediaInfo> totalGridItems;
    private ArrayList<MediaInfo> imageGridItems;

    static {
        PaladinResources.register("09f0aa73180726d63975f538521bc035");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PaladinResources.resolveLayout(R.layout.xm_sdk_chooser_activity_fragment_frame));
        initMediaFilter();
        ViewGroup titleBarContainer = findViewById(R.id.fragment_toolbar);
        titleBar = new DefaultTitleBarAdapter();
        titleBar.onAttach(this);
        titleBar.createView(this, titleBarContainer);
        titleBar.setTitleRes(R.string.xm_sdk_image);
        // Tapping the title replaces the content with the bucket list, under the tag that
        // onBackPressed looks for.
        titleBar.setTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content, new MediaBucketFragment(), "imageBucket")
                        .commitAllowingStateLoss();
            }
        });
        titleBar.showTitleArrow(true);
        titleBar.setRightTextRes(R.string.xm_sdk_media_cancel_pick_image);
        titleBar.showRightText();

        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelPick();
            }
        });
        // Only on a fresh start, since after recreation the fragment manager restores the shown
        // fragment; without storage permission a toast is shown and no grid opens.
        if (savedInstanceState == null) {
            if (!checkPermissionGranted()) {
                ToastUtils.showToast(this, R.string.xm_sdk_media_unavailable_because_storage_permission_denied);
            } else {
                showImageGridFragment();
            }
        }

        // A cached pool whose threads run MediaCursorLoader's cursor passes.
        executorService = ThreadPoolFactory.newCachedThreadExecutor("picker", null);

        initTheme();
    }

    private void initMediaFilter() {
        Intent intent = getIntent();
        mediaFilter = new MediaFilter(this);
        // Defaults to 9 selectable items when the Intent carries no limit.
        mediaFilter.maxSelectCount = intent.getIntExtra("limit", 9);

        // mimeType and mediaType keep the MediaFilter defaults when the Intent supplies none.
        if (intent.getType() != null) {
            mediaFilter.mimeType = intent.getType();
        }
        if (intent.getStringExtra("support_media_type") != null) {
            mediaFilter.mediaType = intent.getStringExtra("support_media_type");
        }
        // Each size limit is 0 when its extra is absent.
        mediaFilter.maxImageSize = intent.getLongExtra("max_size_normal_image", 0);
        mediaFilter.maxGifSize = intent.getLongExtra("max_size_gif", 0);
        mediaFilter.maxVideoSize = intent.getLongExtra("max_size_video", 0);
    }

    public MediaFilter getMediaFilter() {
        // Falls back to a default filter if this is called before onCreate has built one.
        if (mediaFilter == null) {
            mediaFilter = new MediaFilter(this);
        }
        return mediaFilter;
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }

    public Uri getLatestUri() {
        return latestUri;
    }

    public void setLatestUri(Uri latestUri) {
        this.latestUri = latestUri;
    }

    public int getLastUriType() {
        return lastUriType;
    }

    public void setLatestUriType(int lastUriType) {
        this.lastUriType = lastUriType;
    }

    public int getAllCount() {
        return allCount;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }

    public ArrayList<MediaInfo> getVideoGridItems() {
        return videoGridItems;
    }

    public void setVideoGridItems(ArrayList<MediaInfo> items) {
        videoGridItems = items;
    }

    public ArrayList<MediaInfo> getTotalGridItems() {
        return totalGridItems;
    }

    public void setTotalGridItems(ArrayList<MediaInfo> items) {
        totalGridItems = items;
    }

    public ArrayList<MediaInfo> getImageGridItems() {
        return imageGridItems;
    }

    public void setImageGridItems(ArrayList<MediaInfo> items) {
        imageGridItems = items;
    }

    private boolean checkPermissionGranted() {
        return PermissionUtils.hasStoragePermission(this);
    }

    public void showBackButton(boolean show) {
        if (titleBar != null) {
            if (show) {
                titleBar.showBackButton();
            } else {
                titleBar.hideBackButton();
            }
        }
    }

    @Override
    public void setTitle(int resId) {
        if (titleBar != null) {
            titleBar.setTitleRes(resId);
        }
    }

    @Override
    public void setTitle(CharSequence str) {
        if (titleBar != null) {
            titleBar.setTitleText(str);
        }
    }

    /**
     * Each open method replaces the content with a grid configured through setCurrentId; this one
     * and openVideoBucket also copy the select limit into the bundle, so the bundle must not be
     * null.
     */
    public void openImageBucket(Bundle bundle) {
        MediaGridFragment fragment = new MediaGridFragment();
        bundle.putInt("limit", getMediaFilter().maxSelectCount);
        fragment.setArguments(bundle);
        fragment.setCurrentId(-1);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, fragment)
                .commitAllowingStateLoss();
    }

    public void openVideoBucket(Bundle bundle) {
        MediaGridFragment fragment = new MediaGridFragment();
        bundle.putInt("limit", getMediaFilter().maxSelectCount);
        fragment.setCurrentId(5);
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * The starting grid; it is given no arguments, so it has no limit in a bundle.
     */
    public void openAllBucket() {
        MediaGridFragment fragment = new MediaGridFragment();
        fragment.setCurrentId(-2);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, fragment)
                .commitAllowingStateLoss();
    }

    public void openFirstBucket(Bundle bundle) {
        MediaGridFragment fragment = new MediaGridFragment();
        fragment.setCurrentId(4);
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Opens the all-media grid.
     */
    private void showImageGridFragment() {
        openAllBucket();
    }

    public void cancelPick() {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void finishPick(Intent data) {
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Every finish path, including cancelPick and finishPick, plays the fade animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.xm_sdk_anim_alpha_in, R.anim.xm_sdk_anim_alpha_out);
    }

    @Override
    public void onBackPressed() {
        // Back from a grid opens the bucket list; back while the tagged bucket list is shown
        // cancels the pick.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("imageBucket");
        if (fragment == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, new MediaBucketFragment(), "imageBucket")
                    .commitAllowingStateLoss();
        } else {
            cancelPick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (executorService != null) {
            // Lets queued cursor passes finish; any later execute call on this pool is rejected.
            executorService.shutdown();
        }
    }

    @Override
    public void onThemeChanged(PageTheme pageTheme) {
        // titleBar is set in onCreate, so this call assumes onCreate has already run.
        titleBar.onThemeChanged(pageTheme);
    }
}
