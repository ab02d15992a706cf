/*
 * Uploads a local file in two network steps on a shared background executor. First it asks the
 * upload service for a pair of URLs, sending a token and the device UUID. Then it sends the file
 * to the putFile URL through Util.reportFile and hands the getFile URL to the callback. The
 * compressing path first zips the file beside itself on the caller's thread and removes that zip
 * when the background task ends. Argument checks and early failures call the callback on the
 * caller's thread; later outcomes call it from the executor thread.
 */
package com.meituan.android.common.fileuploader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.uuid.GetUUID;
import com.sankuai.android.jarvis.Jarvis;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONObject;

class UploadClient {
    /**
     * Process-wide token cache shared by every client. PickupUploader.init(String) can set it;
     * otherwise obtainToken fills it from the manifest on first use.
     */
    static String TOKEN;
    private final Context mContext;
    /**
     * One executor per process, created when the class loads and shared by every UploadClient
     * instance.
     */
    private static final Executor mExecutor;

    static {
        PaladinResources.register("ac7719a5dd06541bdb17e2874cfa85ae");
        mExecutor = Jarvis.createExecutor("fileuploader-UploadClient");
    }

    UploadClient(Context context) {
        mContext = context;
    }

    void uploadFile(boolean zipFlag,final File file, final String prefix, final PickupUploadCallback callback) {
        // When zipFlag is true the compressing overload runs; otherwise the file is sent as it is.
        if(zipFlag){
            uploadFile(file,prefix,callback);
        }else{
            try {
                if (file == null) {
                    callback.onFailed(new IllegalArgumentException("file is null"));
                    return;
                }

                if (!file.exists()) {
                    callback.onFailed(new IllegalArgumentException(file.getAbsolutePath() + " is not exists."));
                    return;
                }

                final String filePath = file.getAbsolutePath();

                mExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Context context = mContext;
                            if (context == null) {
                                callback.onFailed(new IllegalArgumentException("context is null."));
                                return;
                            }

                            Map<String, String> params = new HashMap<>();
                            params.put("contentType", "application/zip");
                            if (!TextUtils.isEmpty(prefix)) {
                                params.put("fileNamePrefix", prefix);
                            }
                            params.put("uuid", GetUUID.getInstance().getUUID(context));
                            String token = obtainToken(context);
                            if (TextUtils.isEmpty(token)) {
                                callback.onFailed(new IllegalArgumentException("token is null."));
                                return;
                            }

                            // The token is part of the URL path, so a missing token fails before
                            // any request is made.
                            String url = "https://upload.example/" + token + "/file-upload/signed-url";
                            String res = Util.request(url, params);
                            if (TextUtils.isEmpty(res)) {
                                callback.onFailed(new RuntimeException(url + "request error"));
                                return;
                            }

                            try {
                                JSONObject jsonObject = new JSONObject(res);
                                // optInt yields 0 when code is absent, so a response without a
                                // code field also takes the success branch.
                                int code = jsonObject.optInt("code");
                                String message = jsonObject.optString("message");
                                if (code == 0) {
                                    // getJSONObject throws when data is missing, and the catch
                                    // below turns that into onFailed.
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    String putFile = data.optString("putFile");
                                    String getFile = data.optString("getFile");
                                    if (!TextUtils.isEmpty(putFile)) {
                                        boolean reported = Util.reportFile(putFile, filePath);
                                        if (reported) {
                                            // An empty or malformed getFile makes new URL throw
                                            // after the file has already been sent, which also
                                            // ends in onFailed.
                                            callback.onSuccess(new URL(getFile));
                                        } else {
                                            callback.onFailed(new RuntimeException("report file error."));
                                        }
                                    } else {
                                        callback.onFailed(new RuntimeException("putFile is empty."));
                                    }
                                } else {
                                    callback.onFailed(new RuntimeException(message));
                                }
                            } catch (Throwable e) {
                                // Only the message survives; the original exception type and stack
                                // trace are dropped.
                                callback.onFailed(new RuntimeException(e.getMessage()));
                            }

                        } catch (Throwable throwable) {
                            // Reached when something outside the inner try fails, such as the UUID
                            // lookup or a callback that itself throws. In that case the callback
                            // is not told.
                            throwable.printStackTrace();
                        }
                    }
                });
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    void uploadFile(final File file, final String prefix, final PickupUploadCallback callback) {
        try {
            if (file == null) {
                callback.onFailed(new IllegalArgumentException("file is null"));
                return;
            }

            if (!file.exists()) {
                callback.onFailed(new IllegalArgumentException(file.getAbsolutePath() + " is not exists."));
                return;
            }

            final String filePath = file.getAbsolutePath();
            // The zip is placed beside the source by appending .zip, so /data/log.txt becomes
            // /data/log.txt.zip.
            final String zipPath = filePath + ".zip";

            // Compression runs on the caller's thread before the task is queued, so a large file
            // blocks the caller here.
            boolean isSuc = Util.compress(filePath, zipPath);
            if (!isSuc) {
                callback.onFailed(new RuntimeException("failed to compress the file :" + filePath));
                return;
            }

            final File zipFile = new File(zipPath);
            if (!zipFile.exists()) {
                callback.onFailed(new IllegalArgumentException(zipPath + " is not exists."));
                return;
            }

            // This task matches the uncompressed path, except that zipPath rather than the
            // original file is sent and the zip is deleted when the task ends.
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Context context = mContext;
                        if (context == null) {
                            callback.onFailed(new IllegalArgumentException("context is null."));
                            return;
                        }

                        Map<String, String> params = new HashMap<>();
                        params.put("contentType", "application/zip");
                        if (!TextUtils.isEmpty(prefix)) {
                            params.put("fileNamePrefix", prefix);
                        }
                        params.put("uuid", GetUUID.getInstance().getUUID(context));
                        String token = obtainToken(context);
                        if (TextUtils.isEmpty(token)) {
                            callback.onFailed(new IllegalArgumentException("token is null."));
                            return;
                        }

                        String url = "https://upload.example/" + token + "/file-upload/signed-url";
                        String res = Util.request(url, params);
                        if (TextUtils.isEmpty(res)) {
                            callback.onFailed(new RuntimeException(url + "request error"));
                            return;
                        }

                        try {
                            JSONObject jsonObject = new JSONObject(res);
                            int code = jsonObject.optInt("code");
                            String message = jsonObject.optString("message");
                            if (code == 0) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                String putFile = data.optString("putFile");
                                String getFile = data.optString("getFile");
                                if (!TextUtils.isEmpty(putFile)) {
                                    boolean reported = Util.reportFile(putFile, zipPath);
                                    if (reported) {
                                        callback.onSuccess(new URL(getFile));
                                    } else {
                                        callback.onFailed(new RuntimeException("report file error."));
                                    }
                                } else {
                                    callback.onFailed(new RuntimeException("putFile is empty."));
                                }
                            } else {
                                callback.onFailed(new RuntimeException(message));
                            }
                        } catch (Throwable e) {
                            callback.onFailed(new RuntimeException(e.getMessage()));
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    } finally {
                        // the temporary zip is always removed
                        if (zipFile.exists()) {
                            zipFile.delete();
                        }
                    }
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    void uploadFile(final File file, final PickupUploadCallback callback) {
        // For an empty prefix, TextUtils.isEmpty skips the fileNamePrefix parameter, so none is
        // sent.
        uploadFile(file, "", callback);
    }

    /**
     * Only an empty cache triggers a manifest lookup. A failed lookup leaves TOKEN empty or null,
     * so the next upload tries the lookup again.
     */
    private static String obtainToken(Context context) {
        if (TextUtils.isEmpty(TOKEN)) {
            String token = obtainTokenInner(context);
            TOKEN = token;
        }
        return TOKEN;
    }

    /**
     * Reads the kitefly_token string from the app's manifest meta-data. It returns empty for a
     * null context or for any thrown error, such as a missing meta-data bundle. It returns null
     * when the bundle exists but has no such entry.
     */
    private static String obtainTokenInner(Context context) {
        if (context == null) {
            return "";
        }

        String token = "";
        try {
            PackageManager pm = context.getPackageManager();
            String name = context.getPackageName();
            ApplicationInfo info = pm.getApplicationInfo(name,
                    PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            token = metaData.getString("kitefly_token");
        } catch (Throwable e) {
        }

        return token;
    }
}
