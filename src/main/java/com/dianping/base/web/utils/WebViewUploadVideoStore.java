/*
 * Prepares and uploads a video chosen from a web page, one background task per request, and
 * reports progress and outcome to the page through the JsHandler and to a VideoUploadCallback.
 * Each task reads a size limit and extra parameters from the page's arguments and reads width,
 * height, bitrate and duration from the file. It compresses the video while it is at or over the
 * limit and saves a cover frame if none was given. Then it either uploads through
 * QCloudUploadVideoService when urlType is "1" or hands the prepared data to the callback's
 * onUploadReady. The task runs on a lazily created cached thread pool that is recreated after
 * shutdown.
 */
package com.dianping.base.web.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.dianping.titans.js.jshandler.JsHandler;
import com.dianping.util.Log;
import com.dianping.video.model.UploadVideoData;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewUploadVideoStore {
    private ExecutorService executor;
    private HashMap<String, String> extraParams;
    private HashMap<String, String> paramCache;

    static {
        com.meituan.android.paladin.b.a("4f149bab4362fdf794433fb4911665df");
    }

    private static class InstanceHolder {
        public static WebViewUploadVideoStore instance = new WebViewUploadVideoStore();
    }

    public static WebViewUploadVideoStore getInstance() {
        return InstanceHolder.instance;
    }

    private WebViewUploadVideoStore() {
        extraParams = new HashMap<>();
        paramCache = new HashMap<>();
    }

    public interface VideoUploadCallback {
        /**
         * Called instead of the built-in upload when urlType is not "1". It gets the parsed extra
         * parameters and the filled UploadVideoData. The task sends no success message on this
         * path.
         */
        void onUploadReady(JsHandler jsHandler, HashMap<String, String> params, UploadVideoData data);
        void onSuccess(JSONObject videoObject);
        void onError(String error);
    }

    class VideoUploadTask implements Runnable {
        private final UploadVideoData videoData;
        private final JsHandler handler;
        private final VideoUploadCallback callback;

        public VideoUploadTask(UploadVideoData data, JsHandler handler, VideoUploadCallback callback) {
            this.videoData = data;
            this.handler = handler;
            this.callback = callback;
        }

        @Override
        public void run() {
            // Sent first, so the page sees "start" even when a later step fails.
            sendStart(handler);

            HashMap<String, String> myExtraParams = new HashMap<>();

            String extraString = handler.jsBean().argsJson.optString("extra");
            // The limit is in bytes. A missing, zero or negative "size" becomes 50 * 1024 * 1024 =
            // 52,428,800 bytes.
            int limit_size = handler.jsBean().argsJson.optInt("size");
            if (limit_size <= 0){
                limit_size = 50 * 1024 * 1024;
            }

            // Each key of the "extra" JSON object is copied as a string. A missing or malformed
            // "extra" only logs an error, and the task goes on with whatever keys were copied
            // before that error.
            try {
                JSONObject jsonExtra = new JSONObject(extraString);
                for (Iterator iterator = jsonExtra.keys(); iterator.hasNext(); ) {
                    String key = (String) iterator.next();
                    myExtraParams.put(key, jsonExtra.getString(key));
                }
            } catch (JSONException e) {
                Log.e(e.toString());
            }

            MediaMetadataRetriever media = null;
            try {

                // A null path or an existing videoKey fails the task before any retriever is
                // created.
                if (videoData.videoPath == null || videoData.videoKey != null) {
                    sendFailure(handler, "videoPath error", callback);
                    return;
                }
                media = new MediaMetadataRetriever();
                media.setDataSource(videoData.videoPath);

                // The format is taken from the text after the last dot in the path. With no dot,
                // format keeps its earlier value.
                if (videoData.videoPath.lastIndexOf(".") != -1) {
                    videoData.format = videoData.videoPath.substring(videoData.videoPath.lastIndexOf(".") + 1);
                }
                // Missing metadata makes these parse calls throw. The outer catch then sends
                // failure with that exception's message. Duration is in milliseconds.
                videoData.width = Integer.parseInt(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                videoData.height = Integer.parseInt(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                videoData.bitRate = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                videoData.duration = Long.parseLong(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

                Log.d("videosize", videoData.size + "");
                // Compression repeats until size drops below the limit. The first compression that
                // reports failure ends the task.
                while (videoData.size >= limit_size) {
                    if (!com.dianping.video.shopshortvideo.VideoUtils.compressVideo(handler.jsHost().getContext(), videoData)){
                        sendFailure(handler, "compress error", callback);
                        return;
                    } else {
                        Log.d("videosize", videoData.size + "");
                    }
                }

                // With no cover, a frame is grabbed and saved as a timestamped JPEG in the app's
                // private "upload" directory. If saving fails, the task reports the failure to JS
                // and the callback.
                if (TextUtils.isEmpty(videoData.coverPath)) {
                    Bitmap bitmap = media.getFrameAtTime();
                    File coverImg = new File(handler.jsHost().getContext().getDir("upload", 0), "cover" + System.currentTimeMillis() + ".jpg");
                    if (com.dianping.util.image.VideoUtils.saveToFile(bitmap, coverImg)) {
                        videoData.coverPath = coverImg.getAbsolutePath();
                    } else {
                        sendFailure(handler, "cover error", callback);
                        return;
                    }
                }

                // Only the exact string "1" selects the built-in cloud upload.
                if ("1".equals(handler.jsBean().argsJson.optString("urlType"))){
                    QCloudUploadVideoService.upload(handler.jsHost().getContext(), videoData.coverPath, videoData.videoPath, new UploadVideoListener() {
                        @Override
                        public void onUploadSucceed(String fileId, String coverUrl, String videoUrl) {
                            try {
                                JSONObject respObj = new JSONObject();
                                respObj.put("width", videoData.width);
                                respObj.put("height", videoData.height);
                                respObj.put("size", videoData.size);
                                // Milliseconds are turned into seconds, for example 12345 becomes
                                // 12.345.
                                respObj.put("duration", videoData.duration / 1000f);
                                respObj.put("fileId", fileId);
                                respObj.put("coverUrl", coverUrl);
                                respObj.put("videoUrl", videoUrl);
                                sendSuccess(handler, respObj, callback);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                sendFailure(handler, "resp error", callback);
                            }

                        }

                        @Override
                        public void onUploadFailed(int errCode, String errMsg) {
                            sendFailure(handler, errMsg, callback);
                        }

                        @Override
                        public void onUploadProgress(long totalSize, long currentSize) {
                            try {
                                JSONObject progressJson = new JSONObject();
                                // Integer percentage, for example 3,000,000 of 12,000,000 bytes
                                // gives "25".
                                progressJson.put("rate", "" + currentSize*100/totalSize);
                                progressJson.put("progress", "uploading");
                                handler.jsCallback(progressJson);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    callback.onUploadReady(handler, myExtraParams, videoData);
                }

            } catch (Exception e) {
                sendFailure(handler, e.getMessage(), callback);
            } finally {
                // Releases the retriever on every exit after it was created, including the early
                // returns.
                if (media != null) {
                    try {
                        media.release();
                    } catch (Exception e) {
                        Log.e(e.toString());
                    }
                }
            }
        }
    }

    /**
     * Queues the task. If the pool rejects it, the error is only logged, and neither the page nor
     * the callback is told.
     */
    public void startUpload(UploadVideoData data, JsHandler jsHandler, VideoUploadCallback callback) {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newCachedThreadPool();
        }
        try {
            executor.execute(new VideoUploadTask(data, jsHandler, callback));
        } catch (Exception e) {
            Log.e("WebViewUploadVideoStore", "startUpload err:" + e.toString());
        }
    }

    void sendStart(JsHandler jsHandler) {
        JSONObject video = new JSONObject();
        try {
            video.put("progress", "start");
            video.put("status", "action");
            jsHandler.jsCallback(video);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends status "fail" with the message, then always calls onError, even if building the JSON
     * failed.
     */
    private void sendFailure(JsHandler jsHandler, String msg, VideoUploadCallback callback) {
        JSONObject video = new JSONObject();
        try {
            video.put("status", "fail");
            video.put("errMsg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsHandler.jsCallback(video);
        callback.onError(msg);
    }

    /**
     * Wraps the video data under "video" with progress "success". onSuccess runs even when a
     * JSONException skipped the page call.
     */
    void sendSuccess(JsHandler jsHandler, JSONObject video, VideoUploadCallback callback) {
        JSONObject object = new JSONObject();
        try {
            object.put("video", video);
            object.put("progress", "success");
            jsHandler.jsCallback(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        callback.onSuccess(video);
    }

}
