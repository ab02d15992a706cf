/*
 * Runs photo uploads for a web page on background threads and reports their start and outcome to
 * the page as JSON through the JsHandler. One task takes plain file paths. The other takes
 * photo-info objects and maps the upload results back to each photo's srcPath. Both tasks hand
 * each photo to the caller's PhotoUploadCallback.uploadPhoto. They then send a success message,
 * which also calls onComplete, or a failure message. A single lazily created thread pool serves
 * both start methods and is recreated after shutdown.
 */
package com.dianping.base.web.utils;

import com.dianping.titans.js.jshandler.JsHandler;
import com.dianping.util.TextUtils;
import com.dianping.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewUploadPhotoStore {
    /**
     * Created on first use and replaced with a new cached pool whenever it is null or has been
     * shut down.
     */
    private ExecutorService executor;

    static {
        com.meituan.android.paladin.b.a("d2228ec19dfaeb445f037c5642bfd492");
    }

    /**
     * The holder class is initialized only when getInstance first touches it. JVM class
     * initialization then creates exactly one instance.
     */
    private static class InstanceHolder {
        public static WebViewUploadPhotoStore instance = new WebViewUploadPhotoStore();
    }

    public static WebViewUploadPhotoStore getInstance() {
        return InstanceHolder.instance;
    }

    private WebViewUploadPhotoStore() {
    }

    public interface PhotoUploadCallback {
        /**
         * Path tasks pass TRUE with a null results array. Info tasks pass FALSE with a shared
         * results array, and treat that array still being empty after all calls as failure.
         */
        void uploadPhoto(String photopath, JsHandler jsHandler, Boolean bIsPathUpload, JSONArray results, int nTotalCount);
        /**
         * Only sendSuccess calls this, after the same object has been sent to the page.
         */
        void onComplete(JsHandler jsHandler, JSONObject result);
    }

    class PhotoUploadTask implements Runnable {
        private final ArrayList<String> paths;
        private final JsHandler handler;
        private final PhotoUploadCallback callback;

        public PhotoUploadTask(ArrayList<String> paths, JsHandler handler, PhotoUploadCallback callback) {
            this.paths = paths;
            this.handler = handler;
            this.callback = callback;
        }

        @Override
        public void run() {
            // Sends "start", calls uploadPhoto once per path in list order, then sends success
            // with no IDs, so the message carries progress "end". No per-photo outcome is checked.
            // Only an exception leads to the failure message.
            try {
                JSONObject progressOb = new JSONObject();
                progressOb.put("progress", "start");
                progressOb.put("status", "action");
                handler.jsCallback(progressOb);

                int nTotalCount = paths.size();
                for (int i = 0; i < paths.size(); i++) {
                    callback.uploadPhoto(paths.get(i), handler, Boolean.TRUE, null, nTotalCount);
                }
                sendSuccess(callback, handler, null);
            } catch (Exception e) {
                Log.d("WebViewUpload", "encounter error " + e.getLocalizedMessage());
                sendFailure(handler);
            }
        }
    }

    class PhotoInfoUploadTask implements Runnable {
        private final List<JSONObject> photoInfos;
        private final JsHandler handler;
        private final PhotoUploadCallback callback;

        public PhotoInfoUploadTask(List<JSONObject> photoInfos, JsHandler handler, PhotoUploadCallback callback) {
            this.photoInfos = photoInfos;
            this.handler = handler;
            this.callback = callback;
        }

        /**
         * Keeps only the result entries whose "localId" equals the non-empty realPath of some
         * photo info, and rewrites that localId to the info's srcPath. For example, info
         * {realPath:"/a.jpg", srcPath:"x"} and result {localId:"/a.jpg"} give [{localId:"x"}]. The
         * output follows the order of photoInfos. Unmatched results are dropped. A null or empty
         * array is returned as is.
         */
        private JSONArray filterPhotoInfos(JSONArray localIds) {
            if (localIds == null || localIds.length() < 1) {
                return localIds;
            } else {
                JSONArray photoInfos = new JSONArray();
                for (JSONObject photoInfo : this.photoInfos) {
                    if (photoInfo != null && photoInfo.has("realPath")) {
                        String realPath = photoInfo.optString("realPath");
                        int length = localIds.length();
                        for (int i=0; i < length; i++) {
                            JSONObject localId = localIds.optJSONObject(i);
                            if (!TextUtils.isEmpty(realPath) && realPath.equals(localId.optString("localId"))) {
                                try {
                                    // The result object is changed in place as well as collected.
                                    localId.put("localId", photoInfo.optString("srcPath"));
                                    photoInfos.put(localId);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }
                }
                return photoInfos;
            }
        }

        @Override
        public void run() {
            // Uploads each info's realPath. It then sends success with the filtered results only
            // if uploadPhoto added at least one entry; otherwise it sends failure.
            try {
                JSONObject progressOb = new JSONObject();
                JSONArray results = new JSONArray();

                for (int i = 0; i < photoInfos.size(); i++) {
                    callback.uploadPhoto(photoInfos.get(i).optString("realPath"), handler, Boolean.FALSE, results, photoInfos.size());
                }

                if (results.length() > 0) {
                    // The filtered array may be empty even when results was not, and success is
                    // still sent then.
                    sendSuccess(callback, handler, filterPhotoInfos(results));
                } else {
                    sendFailure(handler);
                }
            } catch (Exception e) {
                Log.d("WebViewUpload", "encounter error " + e.getLocalizedMessage());
                sendFailure(handler);
            }
        }
    }

    /**
     * Queues a path task. If the pool rejects it, the error is only logged and the page gets no
     * message.
     */
    public void startUploadPaths(ArrayList<String> paths, JsHandler jsHandler, PhotoUploadCallback callback) {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newCachedThreadPool();
        }
        try {
            executor.execute(new PhotoUploadTask(paths, jsHandler, callback));
        } catch (Exception e) {
            Log.d("WebViewUploadPhotoStore", "startUpload err:" + e.toString());
        }
    }

    public void startUploadPhotoInfos(List<JSONObject> photoInfos, JsHandler jsHandler, PhotoUploadCallback callback) {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newCachedThreadPool();
        }
        try {
            executor.execute(new PhotoInfoUploadTask(photoInfos, jsHandler, callback));
        } catch (Exception e) {
            Log.d("WebViewUploadPhotoStore", "startUpload err:" + e.toString());
        }
    }

    /**
     * Stops the pool from taking new tasks, while tasks already queued still run. The next start
     * call creates a new pool.
     */
    public void shutdown() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newCachedThreadPool();
        }
        try {
            executor.shutdown();
        } catch (Exception e) {
            Log.d("WebViewUploadPhotoStore", "startUpload err:" + e.toString());
        }
    }

    /**
     * Tells the page the upload ended with status "fail". The callback is not told.
     */
    private void sendFailure(JsHandler jsHandler) {
        JSONObject photoOb = new JSONObject();
        try {
            photoOb.put("progress", "end");
            photoOb.put("status", "fail");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsHandler.jsCallback(photoOb);
    }

    /**
     * Sends status "success", with the IDs under "photoInfos" when given, otherwise with progress
     * "end". Both the page call and onComplete sit inside the try, so a JSONException skips both.
     */
    void sendSuccess(PhotoUploadCallback callback, JsHandler jsHandler, JSONArray ids) {
        JSONObject object = new JSONObject();
        try {
            object.put("status", "success");
            if (ids != null) {
                object.put("photoInfos", ids);
            } else {
                object.put("progress", "end");
            }
            jsHandler.jsCallback(object);
            callback.onComplete(jsHandler, object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
