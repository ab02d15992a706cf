/*
 * Shared base for the preview pages. It holds the presenter, a progress bar that subclasses
 * assign, and tap and long-press listeners that subclasses attach to their own views. A tap
 * finishes the host activity. A long press may open a menu whose first item copies the file at the
 * presenter's path into a directory taken from the session settings, under a timestamped name. The
 * presenter must be set before the view is created, because onViewCreated starts it or closes the
 * activity when it is missing; onDestroy releases it.
 */
package com.sankuai.xm.integration.mediapreviewer.preview.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.dianping.dppos.R;
import com.sankuai.xm.base.util.ActivityUtils;
import com.sankuai.xm.base.util.DialogUtils;
import com.sankuai.xm.base.util.UriUtils;
import com.sankuai.xm.base.util.ToastUtils;
import com.sankuai.xm.base.util.permission.PermissionUtils;
import com.sankuai.xm.file.util.FileUtils;
import com.sankuai.xm.imui.common.util.ImLog;
import com.sankuai.xm.imui.SessionManager;
import com.sankuai.xm.imui.session.entity.SessionParams;
import com.sankuai.xm.integration.mediapreviewer.preview.base.PreviewContract;
import com.sankuai.xm.video.ItemDialogs;

import java.io.File;

/**
 * 基础预览页
 *
 */

public abstract class BasePreviewFragment<T extends PreviewContract.PreviewPresenter> extends Fragment implements PreviewContract.PreviewView<T> {
    /**
     * Assigned through setPresenter; when it is null at onViewCreated, the page closes its
     * activity instead of loading.
     */
    protected T mPresenter;

    /**
     * Assigned by subclasses in onCreateView; showLoading assumes it is non-null.
     */
    protected ContentLoadingProgressBar mProgressBar;
    protected View.OnClickListener mOnClickListener;
    protected View.OnLongClickListener mOnLongClickListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both listeners are created in onCreate, which runs before onCreateView, so subclasses
        // can attach them to the views they inflate.
        mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            }
        };
        mOnLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return showMenuDialog();
            }
        };
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if (mPresenter == null) {
            Activity activity = getActivity();
            if (ActivityUtils.isActivityAlive(activity)) {
                activity.finish();
            }
            return;
        }
        // The root view also finishes on tap, which covers the area around the image.
        view.setOnClickListener(mOnClickListener);
        // Starts the presenter only once the view hierarchy exists.
        mPresenter.start();
    }

    @Override
    public void setPresenter(T presenter) {
        mPresenter = presenter;
    }

    @Override
    public void showLoading(boolean show) {
        if (show) {
            mProgressBar.show();
        } else {
            mProgressBar.hide();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.release();
        }
    }

    @Override
    public boolean isFinishing() {
        Activity activity = getActivity();
        // A detached fragment, where getActivity is null, counts as finishing.
        return activity == null || activity.isFinishing();
    }

    /**
     * 显示菜单对话框
     *
     * @return true 显示，false 隐藏
     */
    protected boolean showMenuDialog() {
        final SessionParams sessionParams = SessionManager.getInstance().getSessionParams();
        // The menu opens only when session params exist, the save menu is enabled for type 4 and
        // the activity is alive; returning false leaves the long press unconsumed.
        if (sessionParams != null && sessionParams.isSaveMenuSupportMsgType(4)
                && ActivityUtils.isActivityAlive(getActivity())) {
            ItemDialogs.createItemDialog(R.array.xm_sdk_img_preview_sub_page_menu, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the first item saves; any other choice just closes the dialog.
                    if (which == 0) {
                        saveImage(sessionParams.getSavePath(4));
                    }
                    DialogUtils.dismissIfAlive((Dialog) dialog);
                }
            });
            return true;
        }
        return false;
    }

    private void saveImage(String dir) {
        Activity context = getActivity();
        // Without write permission it requests the permission and returns without saving.
        if (!PermissionUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionUtils.requestPermissions2(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, getString(R.string.xm_sdk_message_save_image_permission_reason), null);
            ImLog.logInfo("BasePreviewFragment::saveImage:: no permission.");
            return;
        }
        // An empty save directory from the session settings is reported as a failed save.
        if (TextUtils.isEmpty(dir)) {
            ImLog.logInfo("BasePreviewFragment::saveImage:: dir is null.");
            ToastUtils.showToast(getActivity(), getString(R.string.xm_sdk_message_save_image_failed), -1, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            return;
        }
        String path = mPresenter.getPath();
        String extension = FileUtils.getExtension(path);
        // Example: a source path ending in ".jpg" gives dir/XM<millis>.jpg; when the source has no
        // extension, no dot is added.
        String savePath = new File(dir, "XM" + System.currentTimeMillis() + (TextUtils.isEmpty(extension) ? "" : "." + extension)).getAbsolutePath();
        ImLog.logInfo("BasePreviewFragment::saveImage:: path = %s, savePath = %s", path, savePath);
        if (!FileUtils.copyFile(path, savePath, true)) {
            ToastUtils.showToast(getActivity(), getString(R.string.xm_sdk_message_save_image_failed), -1, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            return;
        }
        // The file is scanned and the success toast showing savePath appears only after the copy
        // succeeds.
        UriUtils.scanFile(getContext(), new File(savePath));
        ToastUtils.showToast(getActivity(), getString(R.string.xm_sdk_message_save_image_success, savePath), Toast.LENGTH_SHORT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
    }
}
