/*
 * Downloads a URL into a local file asynchronously and reports the result through a
 * DownloadListener. downloadFile checks its arguments and prepares the target file on the caller's
 * thread, then builds a call through DownloadCallFactory and enqueues it. When a response arrives,
 * writeFile2Disk copies the body on a task handed to MCThreadUtil.execute rather than inside the
 * OkHttp callback. writeFile2Disk may append an extension taken from the Content-Type, so the path
 * given to onSuccess can differ from filePath. A null listener means results are silently dropped.
 */
package com.meituan.doraemon.api.net.download;

import com.meituan.doraemon.net.download.DownloadListener;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.doraemon.api.thread.MCThreadUtil;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class DownloadHelper {
    static {
        PaladinResources.record("b12f635c7a3eeab5524dcd611147b8fe");
    }

    /**
     * The instance holds no state, so one object serves every download.
     */
    private static class Holder {
        private static DownloadHelper INSTANCE = new DownloadHelper();
    }

    private DownloadHelper() {
    }

    public static DownloadHelper getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Returns right away; all outcomes after the argument and file checks arrive later through
     * listener, from network or worker threads.
     */
    public void downloadFile(String url, final DownloadListener listener, final String filePath, final Map<String, String> headers) {

        if (TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.onFail("url is null");
            }
            return;
        }

        if (TextUtils.isEmpty(filePath)) {
            if (listener != null) {
                listener.onFail("filePath is null");
            }
            return;
        }
        // A missing path gets its missing parent directories and then an empty file; an existing
        // path must be a regular file, so a directory fails with "filePath is invalid". An
        // existing file is kept and later overwritten from its start by FileOutputStream.
        final File file = new File(filePath);
        if (!file.exists()) {
            try {
                // A null parent means a bare relative name such as "a.bin", and only the file
                // itself is created.
                if (file.getParentFile() != null && !file.getParentFile().exists()) {
                    boolean success = file.getParentFile().mkdirs();
                    if (!success) {
                        if (listener != null) {
                            listener.onFail("create file error");
                        }
                        return;
                    }
                    success = file.createNewFile();
                    if (!success) {
                        if (listener != null) {
                            listener.onFail("create file error");
                        }
                        return;
                    }
                } else {
                    boolean success = file.createNewFile();
                    if (!success) {
                        if (listener != null) {
                            listener.onFail("create file error");
                        }
                        return;
                    }
                }
            } catch (IOException e) {
                if (listener != null) {
                    listener.onFail("create file error");
                }
                return;
            }
        } else {
            if (!file.isFile()) {
                if (listener != null) {
                    listener.onFail("filePath is invalid");
                }
                return;
            }
        }


        // The catch reports exceptions thrown while building or enqueuing the call, such as one
        // from building the request, as onFail.
        try {
            Call call = DownloadCallFactory.getInstance().buildCall(url, headers);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    if (listener != null) {
                        listener.onFail(e.getMessage());
                    }
                }

                @Override
                public void onResponse(final Response response) {
                    MCThreadUtil.execute(new Runnable() {
                        @Override
                        public void run() {
                            writeFile2Disk(response, file, listener);
                        }
                    });

                }
            });
        } catch (Exception e) {
            if (listener != null) {
                listener.onFail(e.getMessage());
            }
        }

    }

    /**
     * Content-Type parameters are cut off before lookup, so "image/png; charset=x" becomes
     * "image/png", which MimeTypeMap maps to "png". A name with no '.' gets "." plus that
     * extension, so "/data/a/pic" is written to "/data/a/pic.png"; a name that already has a '.',
     * even "archive.tar.gz" or ".hidden", is kept.
     */
    private void writeFile2Disk(Response response, File path, DownloadListener listener) {
        String contentType = response.header("Content-Type");
        if (contentType != null && contentType.indexOf(';') != -1) {
            contentType = contentType.substring(0, contentType.indexOf(';')).trim();
        }
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String extension = mimeTypeMap.getExtensionFromMimeType(contentType);
        String localName = path.getName();
        if (TextUtils.isEmpty(localName)) {
            // An empty name gives a new relative file named by the current time in milliseconds, a
            // '.', and the extension.
            path = new File(System.currentTimeMillis() + "." + extension);
        } else {
            int index = localName.indexOf('.');
            if (index == -1 && extension != null) {//说明没有后缀
                path = new File(path.getAbsolutePath() + "." + extension);
            }
        }

        final int BUFFER_SIZE = 1024;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        // The body is copied in 1024-byte chunks until read returns -1; onSuccess runs only after
        // the final flush, with the absolute path actually written and the HTTP status code.
        try {
            InputStream inputStream = response.body().byteStream();
            bis = new BufferedInputStream(inputStream);
            bos = new BufferedOutputStream(new FileOutputStream(path));
            byte[] data = new byte[BUFFER_SIZE];
            int lastReadSize = -1;
            while ((lastReadSize = bis.read(data)) != -1) {
                bos.write(data, 0, lastReadSize);
            }
            bos.flush();
            if (listener != null) {
                listener.onSuccess(path.getAbsolutePath(), response.code());
            }
        } catch (IOException e) {
            if (listener != null) {
                listener.onFail(e.getMessage());
            }
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    if (listener != null) {
                        listener.onFail(e.getMessage());
                    }
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    if (listener != null) {
                        listener.onFail(e.getMessage());
                    }
                }
            }
        }
    }
}
