/*
 * Drives the download-and-install flow for an APK whose name and URL come from subclasses.
 * download() hands getApkUrl() to a Downliter wired to one shared listener. When loading starts,
 * the listener shows a progress dialog naming the APK. On success it opens an install prompt for
 * the cached file; on failure it shows a retry prompt whose positive button calls download()
 * again. All dialogs are built on the activity given to the constructor.
 */
package com.meituan.android.cashier.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.IOException;

/**
 * 下载服务插件
 */
public abstract class PluginDownload {

    private ProgressDialog progressDialog;
    private ProgressDialog progress = null;
    private Activity activity;
    /**
     * One listener instance serves every download and reads the progressDialog field. Each
     * onPreExecute therefore replaces the dialog that the following onComplete or onFail
     * dismisses.
     */
    private Downliter.DownloadListener downloadListener = new Downliter.DownloadListener() {
        @Override
        public void onComplete(String apkLocalPath) {
            showInstallConfirmDialog(activity, apkLocalPath);
            dismissDialog(progressDialog);
        }

        @Override
        public void onPreExecute() {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(String.format("正在检测%s支付服务并下载", getApkName()));
            showDialog(progressDialog);
        }

        @Override
        public void onFail(String failMsg) {
            showDownloadFailDialog(failMsg);
            dismissDialog(progressDialog);
        }
    };

    public PluginDownload(Activity activity) {
        this.activity = activity;
    }

    /**
     * Runs the chmod command as a separate process and waits for it. An interrupt while waiting
     * restores the thread's interrupt flag, and the process is destroyed and its three streams
     * closed either way. An IOException from starting the process or closing a stream is only
     * logged.
     */
    public static void chmod(String permission, String path) {
        try {
            String command = "chmod " + permission + " " + path;
            Runtime runtime = Runtime.getRuntime();
            Process process = runtime.exec(command);
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                process.destroy();
                process.getOutputStream().close();
                process.getInputStream().close();
                process.getErrorStream().close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void download() {
        Downliter downliter = new Downliter(activity, getApkUrl());
        downliter.setDownloadListener(downloadListener);
        downliter.download();
    }

    protected String getInstallMessage() {
        // Subclasses may override this prompt; the default embeds getApkName().
        return String.format("您还没有安装%s支付服务，建议您先安装。", getApkName());
    }

    /**
     * 显示提示重试对话框
     *
     * @param message 提示消息
     */
    private void showDownloadFailDialog(String message) {
        AlertDialog.Builder tDialog = new AlertDialog.Builder(activity);
        tDialog.setTitle("下载失败");
        tDialog.setMessage(message);
        tDialog.setPositiveButton("重新下载", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retry starts a fresh Downliter with the same URL and listener.
                download();
            }
        });
        tDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        showDialog(tDialog.create());
    }

    private void showInstallConfirmDialog(Context context, final String cachePath) {
        AlertDialog.Builder tDialog = new AlertDialog.Builder(context);
        tDialog.setTitle("安装提示");
        tDialog.setMessage(getInstallMessage());
        tDialog.setPositiveButton("安装", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                chmod("644", cachePath);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK lets this start an activity from any Context passed in, not only an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.parse("file://" + cachePath), "application/vnd.android.package-archive");
                context.startActivity(intent);
            }
        });
        tDialog.setNegativeButton("不安装", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        showDialog(tDialog.create());
    }

    /**
     * 显示对话框
     *
     * @param dialog
     */
    private void showDialog(Dialog dialog) {
        // Null is ignored and any exception from show() is swallowed, so a dialog that cannot be
        // displayed is skipped without failing.
        if (dialog != null) {
            try {
                dialog.show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 关闭对话框
     *
     * @param dialog
     */
    private void dismissDialog(Dialog dialog) {
        // Only a dialog still showing is dismissed, so a second call or a null argument does
        // nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Subclasses supply the name used in the progress and install text, and the URL to download.
     */
    protected abstract String getApkName();

    protected abstract String getApkUrl();

}
