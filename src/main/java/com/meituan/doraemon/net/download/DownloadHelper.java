/*
 * Downloads a URL to a local file. It checks the arguments, makes sure the target path is a
 * regular file, starts the call from DownloadCallFactory, and on a response hands the body copying
 * to a worker thread through MCThreadUtil. Results come back through DownloadListener: onSuccess
 * carries the final path and onFail a text reason. The final path can differ from the one passed
 * in, because an extension taken from the response content type may be appended.
 */
package com.meituan.doraemon.net.download;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.thread.MCThreadUtil;
import com.squareup.okhttp.e;
import com.squareup.okhttp.u;
import com.squareup.okhttp.w;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * 下载方法封装类
 */
public class DownloadHelper {
    static {
        b.a("a16670c3c1d1e90b4af4325e5ee3e470");
    }

    private static class Holder {
        private static DownloadHelper INSTANCE = new DownloadHelper();
    }
    private DownloadHelper(){
    }
    public static DownloadHelper getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * No argument-check failure throws; each one calls onFail once and returns. A null listener
     * only makes failures silent.
     */
    public void downloadFile(String url, final DownloadListener listener, final String filePath, final Map<String, String> headers) {
        if(TextUtils.isEmpty(url)){
            if (listener != null) {
                listener.onFail("url is null");
            }
            return;
        }
        if(TextUtils.isEmpty(filePath)){
            if (listener != null) {
                listener.onFail("filePath is null");
            }
            return;
        }
        // A missing file is created empty before any network call, so a path whose parent
        // directory does not exist fails here with "create file error".
        final File file = new File(filePath);
        if(!file.exists()){
            try {
                if(!file.createNewFile()){
                    if (listener != null) {
                        listener.onFail("create file error");
                    }
                    return;
                }
            } catch (IOException e) {
                if (listener != null) {
                    listener.onFail("create file error");
                }
                return;
            }
        }else{
            // An existing directory at the path is rejected, while an existing regular file is
            // accepted as the target and overwritten.
            if(!file.isFile()){
                if (listener != null) {
                    listener.onFail("filePath is invalid");
                }
                return;
            }
        }
        DownloadCallFactory.getInstance().buildCall(url, headers).a(new e() {
            @Override
            public void onResponse(final w response) {
                // The disk write runs through MCThreadUtil instead of inside the callback that
                // delivered the response.
                MCThreadUtil.execute(new Runnable() {
                    @Override
                    public void run() {
                        writeFile2Disk(response, file, listener);
                    }
                });

            }

            @Override
            public void onFailure(u request, IOException e) {
                if (listener != null) {
                    listener.onFail(e.getMessage());
                }
            }
        });
    }

    private void writeFile2Disk(w response, File file, final DownloadListener listener) {
        String contentType = response.a("Content-Type");
        // Drops content-type parameters before the MimeTypeMap lookup, so "application/zip;
        // charset=x" becomes "application/zip" and maps to "zip".
        if (contentType != null && contentType.indexOf(';') != -1) {
            contentType = contentType.substring(0, contentType.indexOf(';')).trim();
        }
        String fileType = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentType);
        String fileName = file.getName();
        // A name with no dot gets the mapped extension, so "/sdcard/pkg" with "application/zip" is
        // written to "/sdcard/pkg.zip", and the empty file created earlier stays behind. A name
        // that already has a dot, or an unknown type, keeps the path as given.
        if (TextUtils.isEmpty(fileName)){
            long currentTime = System.currentTimeMillis();
            file = new File(currentTime + "." + fileType);
        } else if (fileName.indexOf('.') == -1 && !TextUtils.isEmpty(fileType)){
            file = new File(file.getAbsolutePath() + "." + fileType);
        }
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        try {
            inputStream = new BufferedInputStream(response.g().e());
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            // Copies in 1024-byte chunks until read returns -1, then flushes before onSuccess, so
            // the listener is told only after all bytes are written.
            byte data[] = new byte[1024];
            int len;
            while ((len = inputStream.read(data)) != -1) {
                outputStream.write(data, 0, len);
            }
            outputStream.flush();
            // 拿到本地文件存储的地址，通知调用方
            if (listener != null) {
                listener.onSuccess(file.getAbsolutePath(), response.b());
            }
        } catch (IOException e) {
            if (listener != null) {
                listener.onFail(e.getMessage());
            }
        } finally {
            // Output is closed before input. Close errors are reported through onFail as well.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    if (listener != null) {
                        listener.onFail(e.getMessage());
                    }
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    if (listener != null) {
                        listener.onFail(e.getMessage());
                    }
                }
            }
        }
    }
}
