/*
 * Connects a web page's JavaScript bridge calls to native features: choosing and uploading videos,
 * uploading photos, saving or encoding images, reading location and city, device fingerprint, and
 * sharing. Bridge results go back through JsCallback as success, fail or action callbacks, often
 * from listeners that fire after the call returns. Video uploads share one UploadTask listener,
 * which holds whichever JsCallback was set last. Sharing runs share or shareLink, then
 * shareByChannel or shareWithChannel, then ShareState or the share panel. Outcomes come back
 * through ShareCallbackListener or a listener registered with the panel. Photo upload collects
 * local files and passes them to the subclass's sendPhotos.
 */
package com.dianping.base.web.js;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.URLUtil;

import com.dianping.app.DPActivity;
import com.dianping.app.DPApplication;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.base.web.task.UploadTask;
import com.dianping.base.web.titansmodel.TTChooseVideo;
import com.dianping.base.web.titansmodel.TTUploadVideo;
import com.dianping.base.web.utils.MediaPathResolver;
import com.dianping.codelog.NovaCodeLog;
import com.dianping.dataservice.image.ImageService;
import com.dianping.dataservice.image.impl.ImageRequest;
import com.dianping.imagemanager.utils.uploadfile.MssUploadTask;
import com.dianping.imagemanager.utils.uploadfile.UploadExecutor;
import com.dianping.imagemanager.utils.uploadfile.UploadRequest;
import com.dianping.imagemanager.utils.uploadfile.UploadResult;
import com.dianping.model.Location;
import com.dianping.titans.js.JsCallback;
import com.dianping.titans.js.JsHost;
import com.dianping.titans.js.JsResult;
import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.titans.js.jshandler.JsHandler;
import com.dianping.titans.utils.FileUtils2;
import com.dianping.titansadapter.TitansHandlerAdapter;
import com.dianping.titansmodel.TTCityInfo;
import com.dianping.titansmodel.TTDownloadImage;
import com.dianping.titansmodel.TTFingerprint;
import com.dianping.titansmodel.TTResult;
import com.dianping.titansmodel.TTShare;
import com.dianping.titansmodel.TTUserInfo;
import com.dianping.titansmodel.apimodel.BindTitans;
import com.dianping.titansmodel.apimodel.DownloadImageTitans;
import com.dianping.titansmodel.apimodel.GetFingerprintTitans;
import com.dianping.titansmodel.apimodel.PayTitans;
import com.dianping.titansmodel.apimodel.ShareTitans;
import com.dianping.titansmodel.apimodel.UploadPhotoTitans;
import com.dianping.util.DeviceInfo;
import com.dianping.util.Logger;
import com.dianping.util.PermissionCallbacks;
import com.dianping.util.TextUtils;
import com.dianping.utils.LogUtils2;
import com.dianping.utils.PermissionUtils2;
import com.dianping.utils.ToastUtils;
import com.dianping.video.interfaces.UploadCallback;
import com.dianping.video.model.UploadVideoData;
import com.dianping.video.util.VideoChooser;
import com.meituan.android.singleton.ContextHolder;
import com.sankuai.android.share.ShareActivity;
import com.sankuai.android.share.ShareMessageCache;
import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.interfaces.IShareBase;
import com.sankuai.android.share.interfaces.OnShareListener;
import com.sankuai.android.share.interfaces.ShareChannelListener;
import com.sankuai.android.share.util.AppInstallChecker;
import com.sankuai.android.share.util.ShareState;
import com.sankuai.android.share.util.TextViewUtil;
import com.sankuai.common.utils.NumberUtils;
import com.sina.weibo.sdk.WbSdk;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base bridge handler; subclasses supply sendPhotos, and the generic events dispatched here reach
 * chooseVideo and uploadFileToBucket.
 */
public abstract class TitansWebApi extends TitansHandlerAdapter {

    public static final String TAG = "a";

    /**
     * Created on the first bucket upload and reused after that, so every queued upload reports
     * through this one listener.
     */
    private UploadTask uploadTask = null;

    /**
     * Set to the ordinal of the channel chosen in the share panel when that share fails.
     */
    private int shareType = 0;

    /**
     * Called by uploadPhoto only with a non-empty list; each object carries "realPath" (absolute
     * file path) and "srcPath" (the page's local id). The callback is the same object uploadPhoto
     * got, cast to JsHandler.
     */
    protected abstract void sendPhotos(List<JSONObject> locPathList, JsHandler callBack);

    @Override
    public boolean isSupported(int action) {
        switch (action) {
            case 1:
            case 2:
                return true;
        }
        return super.isSupported(action);
    }

    @Override
    public void dispatchEvent(int eventType, JSONObject data, JsCallback<JsResult> jsCallback) {
        switch (eventType) {
            case 1:
                chooseVideo(data, (JsCallback) jsCallback);
                break;
            case 2:
                uploadFileToBucket(data, (JsCallback) jsCallback);
                break;
        }
    }

    /**
     * The callback's context must be an Activity, because VideoChooser.launch is given it cast to
     * one.
     */
    private void chooseVideo(JSONObject data, JsCallback<TTChooseVideo> jsCallback) {
        VideoChooser.launch((Activity) jsCallback.getContext(), data, new UploadCallback() {
            @Override
            public void onVideoUploaded(UploadVideoData uploadVideoData, boolean isUploaded) {
                TTChooseVideo ttChooseVideo = new TTChooseVideo();
                if(isUploaded) {
                    ttChooseVideo.videoData = uploadVideoData;
                    jsCallback.successCallback(ttChooseVideo);
                } else {
                    jsCallback.failCallback(ttChooseVideo);
                }
            }
        });
    }

    /**
     * Picks the callback kind from the state text: "succ" goes to success, "fail" to fail, and
     * anything else, such as "start" or "uploading", to actionCallback. A page therefore sees
     * several action calls before one final result.
     */
    private void notifyUploadState(String state, UploadTask task, JSONObject msg) {
        // Nothing is sent if the task has no callback yet.
        if (task == null || task.getCallback() == null) {
            return;
        }
        JsCallback<JsResult> jsCallback = task.getCallback();
        TTUploadVideo ttUploadVideo = new TTUploadVideo();
        ttUploadVideo.videoData = msg;
        if (state.equals("succ")) {
            jsCallback.successCallback(ttUploadVideo);
        } else if (state.equals("fail")) {
            jsCallback.failCallback(ttUploadVideo);
        } else {
            jsCallback.actionCallback(ttUploadVideo);
        }
    }

    /**
     * Validates the page's parameters, then queues the file with UploadExecutor; the result comes
     * later through the shared UploadTask. Each problem shows a toast and returns without calling
     * the page back.
     */
    private void uploadFileToBucket(JSONObject data, JsCallback<TTUploadVideo> jsCallback) {
        // Only "bucket" is checked for presence; host, accessKey, signature and policy fall back
        // to empty strings through optString.
        if (data == null || !data.has("bucket")) {
            ToastUtils.showToastForContext(jsCallback.getContext(), "参数不能为空！");
            return;
        }
        // Built once per handler. Each listener method passes itself to notifyUploadState, so it
        // reports to the callback most recently set on this task.
        if (uploadTask == null) {
            uploadTask = new UploadTask() {
                @Override
                public void onStart(MssUploadTask task) {
                    JSONObject videoData = new JSONObject();
                    try {
                        videoData.put("state", "start");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A start event carries only state "start".
                    notifyUploadState("start", this, videoData);
                }

                @Override
                public void onSuccess(MssUploadTask task, UploadResult result) {
                    JSONObject videoData = new JSONObject();
                    try {
                        videoData.put("state", "succ");
                        videoData.put("responseCode", result.getCode());
                        videoData.put("responseMsg", result.getMessage());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Success and failure events add the server's responseCode and responseMsg to
                    // the state.
                    notifyUploadState("succ", this, videoData);
                }

                @Override
                public void onFailure(MssUploadTask task, UploadResult result) {
                    JSONObject videoData = new JSONObject();
                    try {
                        videoData.put("state", "fail");
                        videoData.put("responseCode", result.getCode());
                        videoData.put("responseMsg", result.getMessage());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    notifyUploadState("fail", this, videoData);
                }

                @Override
                public void onProgress(MssUploadTask task, long totalSize, long sizeCompleted) {
                    JSONObject videoData = new JSONObject();
                    try {
                        videoData.put("state", "uploading");
                        videoData.put("totalSize", totalSize);
                        videoData.put("uploadedSize", sizeCompleted);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Progress is sent as totalSize and uploadedSize in bytes, for example
                    // totalSize 2048000 and uploadedSize 512000 at a quarter done.
                    notifyUploadState("uploading", this, videoData);
                }
            };
        }
        // The callback is replaced before the path and key are checked, so it changes even when
        // the request is then rejected.
        uploadTask.setCallback((JsCallback) jsCallback);
        UploadRequest.Builder builder = new UploadRequest.Builder();
        UploadRequest uploadRequest = builder.setHostAndBucket(data.optString("host"), data.optString("bucket"))
                .setCredentials(data.optString("accessKey"), data.optString("signature"), data.optString("policy"))
                .setListener(uploadTask, true)
                .build();
        String fileLocalPath = data.optString("localPath");
        if (TextUtils.isEmpty((CharSequence) fileLocalPath)) {
            ToastUtils.showToastForContext(jsCallback.getContext(), "上传路径不能为空！");
            return;
        }
        // Stops uploads of the app's own private files; see isUploadablePath.
        if (!isUploadablePath(jsCallback.getContext(), fileLocalPath)) {
            ToastUtils.showToastForContext(jsCallback.getContext(), "上传路径不合法！");
            return;
        }
        String uploadKey = data.optString("uploadKey");
        if (TextUtils.isEmpty((CharSequence) uploadKey)) {
            ToastUtils.showToastForContext(jsCallback.getContext(), "uploadKey不能为空！");
            return;
        }
        // The executor receives the local path, the object key and the request that carries the
        // bucket, credentials and listener.
        UploadExecutor.getInstance().enqueue(fileLocalPath, uploadKey, uploadRequest);
    }

    /**
     * A page uploads what the user picked: a file of the gallery, or the copy that the video chooser
     * made in the app's editvideo or ugcshortvideo folder. The rest of the app's own data stays here.
     */
    private static boolean isUploadablePath(Context context, String path) {
        // Content URIs are judged by authority: an authority starting with this app's package name
        // is refused. A null authority becomes the text "null" through String.valueOf and is
        // allowed.
        try {
            if (path.startsWith("content://")) {
                return !String.valueOf(Uri.parse(path).getAuthority()).startsWith(context.getPackageName());
            }
            // Canonical paths resolve ".." and symbolic links, so something like
            // "<external>/../<data dir>/x" is judged by where it really points. The trailing
            // separator makes a sibling such as "<data dir>2" fail the prefix test.
            String file = new File(path).getCanonicalPath() + File.separator;
            // A file outside the data directory passes. Inside it, only the folders that getDir
            // returns for "editvideo" and "ugcshortvideo" pass; for example a video in the
            // editvideo folder is accepted, while a file under databases is refused.
            return !file.startsWith(new File(context.getApplicationInfo().dataDir).getCanonicalPath() + File.separator)
                    || file.startsWith(context.getDir("editvideo", Context.MODE_PRIVATE).getCanonicalPath() + File.separator)
                    || file.startsWith(context.getDir("ugcshortvideo", Context.MODE_PRIVATE).getCanonicalPath() + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved is refused.
            return false;
        }
    }

    /**
     * titans下载图片的方式
     */
    public void downloadImage2(final DownloadImageTitans api, final JsCallback<TTDownloadImage> callback) {
        // Two inputs are handled: a Base64 data URL is saved to a file, and any other URL is
        // loaded through the image service on a background thread.
        String imageUrl = api.imageUrl;
        if (com.dianping.base.util.web.ImageBase64Utils.isBase64Image(imageUrl)) {
            //Base64图片格式
            String[] res = imageUrl.split(",");
            // With no comma, an empty payload or more than one comma, nothing is saved and the
            // page gets no callback.
            if (res.length == 2 && !TextUtils.isEmpty((CharSequence) res[1])) {
                Bitmap bitmap = com.dianping.base.util.web.ImageBase64Utils.decodeBitmap(res[1]);
                File imageFile = com.dianping.base.util.web.ImageBase64Utils.saveBitmap(bitmap);
                // The media scan broadcast makes the saved file show up in the gallery.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFile));
                callback.getContext().sendBroadcast(intent);
                bitmap.recycle();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("url", imageFile.getAbsolutePath());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ((BaseJsHandler) callback).jsCallback(jsonObject);
            }
            return;
        }
        //下列参数将作为final变量传入
        String imgFormat = api.imageFormat;
        // A missing format defaults to "jpg".
        if (TextUtils.isEmpty((CharSequence) imgFormat)) {
            imgFormat = "jpg";
        }
        final String format = imgFormat;
        final int quality = api.quality;
        int mw = api.maxWidth;
        int mh = api.maxHeight;
        final int type = api.type;

        // Non-positive limits and quality fall back to defaults: maxWidth 0 and quality -1 give a
        // 700 by 700 bound and quality 70.
        final int width = (mw > 0) ? mw : 700;
        final int height = (mh > 0) ? mh : 700;
        final int q = (quality > 0) ? quality : 70;

        // doInBackground runs off the main thread, so the synchronous image fetch does not block
        // the UI; the callback below is made from that background thread.
        new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String[] params) {
                String url = params[0];
                Bitmap bitmap = null;
                // The image service is reached only through a DPActivity context; with any other
                // context, or an empty URL, bitmap stays null.
                if (!TextUtils.isEmpty((CharSequence) url) && callback.getContext() instanceof DPActivity) {
                    com.dianping.dataservice.Response2 resp = ((ImageService) ((DPActivity) callback.getContext()).getService("image"))
                            .execSync(new ImageRequest(url, 0, false));
                    if (resp.getResult() instanceof Bitmap) {
                        bitmap = (Bitmap) resp.getResult();
                    }
                }
                // successCallback is made even when no bitmap was loaded; imageData is then unset.
                TTDownloadImage ttDownloadImage = new TTDownloadImage();
                if (bitmap != null) {
                    // Type 0 returns the image scaled to the width and height limits and encoded
                    // as text in the requested format and quality. Any other type stores it in the
                    // gallery and returns no image data.
                    if (type == 0) {
                        Bitmap outBitmap = com.meituan.android.screenshot.utils.ImageUtils.scaleBitmap(bitmap, width, height);
                        String if64 = com.dianping.base.util.web.ImageBase64Utils.encodeBitmap(outBitmap, format, q);
                        // Both bitmaps are recycled once the text is made.
                        bitmap.recycle();
                        outBitmap.recycle();
                        ttDownloadImage.imageData = if64;
                    } else {
                        //保存图片至相册
                        File dir = Environment.getExternalStorageDirectory();
                        // Makes sure a Pictures folder exists in external storage before inserting
                        // into MediaStore.
                        if (dir != null) {
                            File save = new File(dir, "Pictures");
                            if (!save.exists()) {
                                save.mkdirs();
                            }
                        }
                        // insertImage returns the new item's URI as text, or an empty value when
                        // insertion fails; only a non-empty result triggers a media scan.
                        String inserted = MediaStore.Images.Media.insertImage(callback.getContext().getContentResolver(), bitmap, "", "");
                        bitmap.recycle();
                        if (!TextUtils.isEmpty((CharSequence) inserted)) {
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(inserted));
                            callback.getContext().sendBroadcast(intent);
                        }
                    }
                }
                callback.successCallback(ttDownloadImage);
                return null;
            }
        }.execute(imageUrl);
    }

    @Override
    public void downloadImage(final DownloadImageTitans api, final JsCallback<TTDownloadImage> callback) {
        if(!PermissionUtils2.hasStoragePermission()) {
            PermissionUtils2.requestStoragePermission(new PermissionCallbacks.PermissionCallback() {
                @Override
                public void onPermissionCheckCallback(int i, String[] strings, int[] grants) {
                    if(grants[0] != PackageManager.PERMISSION_GRANTED || grants[1] != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    downloadImage2(api, callback);
                }
            });
        } else {
            downloadImage2(api, callback);
        }
    }

    @Override
    public void invokeJs(JSONObject data, final JsCallback<JsResult> callback) {
        // A "type" of "GCJ02" selects the offset coordinates; any other value, including the
        // default "", selects the raw latitude and longitude.
        final String type = data.optString("type", "");
        boolean cache = data.optBoolean("cache");
        long timeout = data.optLong("timeout", 5000);
        final JsResult props = new JsResult();

        final Location currentLocation = getCurrentLocation();
        // With "cache" set and a stored fix present, the answer comes at once from the stored fix.
        // Otherwise a one-time listener waits for the next update and starts the location service.
        if (cache && currentLocation.isPresent) {
            if ("GCJ02".equals(type)) {
                props.putProperty("lat", currentLocation.offsetLatitude());
                props.putProperty("lng", currentLocation.offsetLongitude());
            } else {
                props.putProperty("lat", currentLocation.latitude());
                props.putProperty("lng", currentLocation.longitude());
            }
            props.putProperty("accuracy", currentLocation.accuracy());
            callback.successCallback(props);
        } else {
            com.dianping.locationservice.LocationListener listener = new com.dianping.locationservice.LocationListener() {
                @Override
                public void onLocationChanged(com.dianping.locationservice.LocationService location) {
                    Location loc = getCurrentLocation();
                    if ("GCJ02".equals(type)) {
                        props.putProperty("lat", loc.offsetLatitude());
                        props.putProperty("lng", loc.offsetLongitude());
                    } else {
                        props.putProperty("lat", loc.latitude());
                        props.putProperty("lng", loc.longitude());
                    }
                    props.putProperty("accuracy", loc.accuracy());
                    callback.successCallback(props);
                    // The listener removes itself after its first answer, so each request produces
                    // one callback.
                    DPApplication.instance().locationService().removeListener(this);
                }
            };
            DPApplication.instance().locationService().addListener(listener);
            DPApplication.instance().locationService().start();
        }
    }

    /**
     * Gives back a Location whose isPresent is false when the service has no stored fix or the
     * stored data cannot be decoded; callers check isPresent before reading coordinates.
     */
    private static Location getCurrentLocation() {
        DPObject dpObject = DPApplication.instance().locationService().location();
        if (dpObject == null) {
            return new Location(false);
        }
        try {
            return dpObject.decodeToObject(Location.DECODER);
        } catch (ArchiveException e) {
            Logger.error(e.toString());
            return new Location(false);
        }
    }

    @Override
    public void getCityInfo(JsCallback<TTCityInfo> callback) {
        // cityId and cityName come from the app's selected city; the loc fields come from the
        // device's position.
        TTCityInfo cityInfo = new TTCityInfo();
        cityInfo.cityId = String.valueOf(DPApplication.instance().cityId());
        cityInfo.cityName = DPApplication.instance().city().name();

        Location currentLocation = getCurrentLocation();
        // With no position, or a position without a city, the loc fields stay unset in the result.
        if(currentLocation.isPresent && currentLocation.city() != null) {
            cityInfo.locCityId = String.valueOf(currentLocation.city().id());
            cityInfo.locCityName = currentLocation.city().name();
        }

        callback.successCallback(cityInfo);
    }

    @Override
    public void reset() {
    }

    @Override
    public void getUserInfo(JsCallback<TTUserInfo> callback) {

    }

    @Override
    public void checkLogin(JsCallback<TTResult> callback) {

    }

    @Override
    public void logout(JsCallback<TTResult> callback) {

    }

    @Override
    public void bindAccount(BindTitans api, JsCallback<Object> callback) {

    }

    @Override
    public void pay(PayTitans api, JsCallback<Object> callback) {

    }

    @Override
    public void getFingerprint(GetFingerprintTitans api, JsCallback<TTFingerprint> callback) {
        TTFingerprint fp = new TTFingerprint();
        // The fingerprint is computed for the business name that the page passes in.
        fp.fingerprint = DeviceInfo.getFingerprint(api.business);

        callback.successCallback(fp);
    }

    /**
     * Shares to a WeChat friend for channel 0 and to Moments for channel 1; other channel values
     * send nothing. A missing "channel" makes getInt throw a JSONException, which reaches the
     * caller's catch. Without WeChat installed it only shows a toast.
     */
    private void shareWithChannel(ShareBaseBean shareMsg, String shareUrl, JSONObject params, Activity act, JsCallback<TTShare> callback) throws Exception {
        shareMsg.setImageUrl(shareUrl);
        if (AppInstallChecker.isWeixinInstalled(act)) {
            int channel = params.getInt("channel");
            if (channel == 0) {
                ShareState.share(act, IShareBase.ShareType.WEIXIN_FRIEDN, shareMsg, new ShareCallbackListener(callback));
            } else if (1 == channel) {
                ShareState.share(act, IShareBase.ShareType.WEIXIN_CIRCLE, shareMsg, new ShareCallbackListener(callback));
            }
        } else {
            ToastUtils.showDefaultToast(act, "未安装微信，请先下载微信");
        }

    }

    @Override
    @SuppressWarnings("deprecation")
    public void shareLink(JSONObject params, JsCallback<TTShare> callback) {
        // The parent's handling runs first, before any checks here.
        super.shareLink(params, callback);
        if (callback == null) {
            return;
        }

        // Missing params, host or activity each fail with code -400 and a short reason.
        if (params == null) {
            TTShare err = new TTShare();
            err.errorCode = -400;
            err.errorMsg = "miss param";
            callback.failCallback(err);
            return;
        }

        JsHost host = callback.getJsHost();
        if (host == null) {
            TTShare err = new TTShare();
            err.errorCode = -400;
            err.errorMsg = "miss host";
            callback.failCallback(err);
            return;
        }

        Activity act = host.getActivity();
        if (act == null) {
            TTShare err = new TTShare();
            err.errorCode = -400;
            err.errorMsg = "miss activity";
            callback.failCallback(err);
            return;
        }

        try {
            String imagePath = params.getString("image");
            ShareBaseBean shareMsg = new ShareBaseBean("", "");
            String shareUrl;

            // An empty or blank image value returns without calling the page back.
            if (android.text.TextUtils.isEmpty(imagePath)) {
                return;
            }

            // Only PNG data URLs take this branch; any other text is treated as a path or URL.
            if (imagePath.startsWith("data:image/png;base64,")) {
                if(!PermissionUtils2.hasStoragePermission()) {
                    // The request is made, but decoding and sharing below go ahead without waiting
                    // for its result.
                    PermissionUtils2.requestStoragePermission(new PermissionCallbacks.PermissionCallback() {
                        @Override
                        public void onPermissionCheckCallback(int i, String[] strings, int[] grants) {
                            if (grants[0] == PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                        }
                    });
                }
                // Same "header,payload" split as in downloadImage2: the payload is saved to a file
                // and shared as a local image.
                String[] res = imagePath.split(",");
                if (res.length == 2 && !TextUtils.isEmpty((CharSequence) res[1])) {
                    Bitmap bmp = com.dianping.base.util.web.ImageBase64Utils.decodeBitmap(res[1]);
                    File imageFile = com.dianping.base.util.web.ImageBase64Utils.saveBitmap(bmp);
                    shareMsg.setLocalImage(true);
                    try {
                        LogUtils2.info("shareImage", "share image size is " + imageFile.length() / 1024 + "kb");
                        shareWithChannel(shareMsg, imageFile.getAbsolutePath(), params, act, callback);
                    } catch (Exception e) {
                        // A failure while sharing the saved file reports code -500 with a fixed
                        // message.
                        notifyShareFailure("failed to share image", callback);
                    }
                }
            } else {
                // Local-id and content URIs become file paths; anything that is not http or https
                // is then marked as a local image.
                shareUrl = resolveImageUrl(callback, imagePath);
                if (!URLUtil.isHttpsUrl(shareUrl) && !URLUtil.isHttpUrl(shareUrl)) {
                    shareMsg.setLocalImage(true);
                }
                shareMsg.setImageUrl(shareUrl);
                shareMsg.setTitle("");
                shareMsg.setDesc("");

                shareWithChannel(shareMsg, shareUrl, params, act, callback);
                NovaCodeLog.info(TitansWebApi.class, "ShareImage ing:" + String.valueOf(params));
            }

        } catch (Exception e) {
            // Any exception on this path, such as a missing "image" or "channel" key, is logged
            // with the params and reported as -500 with the exception's message.
            NovaCodeLog.error(TitansWebApi.class, "ShareImage Error:" + String.valueOf(params));
            notifyShareFailure(e.getMessage(), callback);
        }
    }

    /**
     * Code -500 is used for exceptions, while the missing-argument checks in shareLink use -400.
     */
    private void notifyShareFailure(String errMsg, JsCallback<TTShare> callback) {
        TTShare err = new TTShare();
        err.errorCode = -500;
        err.errorMsg = errMsg;
        callback.failCallback(err);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void share(final ShareTitans api, JsCallback<TTShare> callback) {
        // With no callback there is nowhere to report, so nothing happens. Missing host, params or
        // activity each fail with code -500.
        if (callback == null) {
            return;
        }

        JsHost host = callback.getJsHost();
        if (host == null) {
            TTShare err = new TTShare();
            err.errorCode = -500;
            err.errorMsg = "no host";
            callback.failCallback(err);
            return;
        }

        if (api == null) {
            TTShare err = new TTShare();
            err.errorCode = -500;
            err.errorMsg = "no param";
            callback.failCallback(err);
            return;
        }

        final Activity act = host.getActivity();
        if (act == null) {
            TTShare err = new TTShare();
            err.errorCode = -500;
            err.errorMsg = "no activity";
            callback.failCallback(err);
            return;
        }
        ShareBaseBean shareMsg;
        // A mini program share needs both its id and its path; with only one present, a normal
        // link share is built from image and content.
        boolean isMiniApplication = !TextUtils.isEmpty((CharSequence) api.miniProgramId)
                && !TextUtils.isEmpty((CharSequence) api.miniProgramPath);

        if (isMiniApplication) {
            shareMsg = new ShareBaseBean(api.title, api.desc, api.url, api.miniProgramImage);
            shareMsg.setMiniProgramId(api.miniProgramId);
            shareMsg.setMiniProgramPath(api.miniProgramPath);
        } else {
            shareMsg = new ShareBaseBean(api.title, api.desc, api.url, api.image);
            if (!TextUtils.isEmpty((CharSequence) api.content)) {
                shareMsg.setContent(api.content);
            }
        }

        if (!TextUtils.isEmpty((CharSequence) api.url)) {
            android.net.Uri uri = Uri.parse(api.url);
            //此处用户认证信息，比较特殊，需要特殊处理。
            if (!TextUtils.isEmpty(uri.getQueryParameter("token")) ||
                    !TextUtils.isEmpty(uri.getQueryParameter("newtoken")) ||
                    !TextUtils.isEmpty(uri.getQueryParameter("product"))) {
                android.net.Uri.Builder builder = uri.buildUpon().query(null);
                // A key that appears more than once is copied once, with the value
                // getQueryParameter returns for it.
                for (String key : parseQueryKeys(uri.getQuery())) {
                    if (!"token".equals(key) && !"newtoken".equals(key) && !"product".equals(key)) {
                        builder.appendQueryParameter(key, uri.getQueryParameter(key));
                    }
                }
                uri = builder.build();
                shareMsg.setUrl(uri.toString());
            }
        }
        // When "extra" holds an "imagePath", the share becomes a local image with empty title and
        // description, replacing the link content built above.
        if (!TextUtils.isEmpty((CharSequence) api.extra)) {
            com.alibaba.fastjson.JSONObject shareJson = com.alibaba.fastjson.JSON.parseObject(api.extra);
            if (shareJson != null && shareJson.containsKey("imagePath")) {

                final String shareImagePath = resolveImageUrl(callback, shareJson.getString("imagePath"));

                shareMsg.setLocalImage(true);
                shareMsg.setImageUrl(shareImagePath);
                shareMsg.setTitle("");
                shareMsg.setDesc("");

                LogUtils2.info("ShareImage", "图片分享，文件路径：" + shareImagePath);
            }
        }
        // A shareType code with no matching channel maps to null, which opens the share panel
        // instead of a single channel.
        shareByChannel(act, toShareType(api.shareType), shareMsg, callback);
    }

    /**
     * Maps the page's channel codes to share types: 1 Weibo, 2 QZone, 32 SMS, 64 email, 128 WeChat
     * friend, 256 Moments, 512 QQ, 1024 more, 2048 copy. Any other code gives null.
     */
    private IShareBase.ShareType toShareType(int shareType) {
        switch (shareType) {
            case 1:
                return IShareBase.ShareType.SINA_WEIBO;
            case 2:
                return IShareBase.ShareType.QZONE;
            case 256:
                return IShareBase.ShareType.WEIXIN_CIRCLE;
            case 128:
                return IShareBase.ShareType.WEIXIN_FRIEDN;
            case 512:
                return IShareBase.ShareType.QQ;
            case 64:
                return IShareBase.ShareType.EMAIL;
            case 32:
                return IShareBase.ShareType.SMS;
            case 2048:
                return IShareBase.ShareType.COPY;
            case 1024:
                return IShareBase.ShareType.MORE_SHARE;
        }
        return null;
    }

    /**
     * Holds the page callback weakly, so a pending share does not keep the page's callback alive.
     * If it has been collected, the result is dropped.
     */
    class ShareCallbackListener extends com.dianping.base.web.listener.KNBOnShareListener {
        WeakReference<JsCallback<TTShare>> callback;

        ShareCallbackListener(JsCallback<TTShare> c) {
            callback = new WeakReference<JsCallback<TTShare>>(c);
        }

        @Override
        public void onSucceed(int channel) {
            JsCallback<TTShare> c = callback.get();
            if (c != null) {
                TTShare res = new TTShare();
                // Success reports which channel was used.
                res.channel = channel;
                LogUtils2.info("zh_share", "onSucceed_channel: " + channel);
                c.successCallback(res);
            }
        }

        @Override
        public void onFailed(int code, String message) {
            JsCallback<TTShare> c = callback.get();
            if (c != null) {
                TTShare res = new TTShare();
                res.errorCode = code;
                res.errorMsg = message;
                LogUtils2.info("zh_share", "onFailed: " + code);
                c.failCallback(res);
            }
        }
    }

    /**
     * A null type opens the share panel through an Intent and returns. A known type is shared
     * directly after checking, for WeChat, Weibo and QQ types, that the matching app is installed.
     */
    private void shareByChannel(final Activity activity, IShareBase.ShareType shareType, ShareBaseBean shareMsg, final JsCallback<TTShare> callback) {

        LogUtils2.info(TAG, "shareByChannel share type is: " + shareType);

        if (shareType == null) {
            // The link's "topicId" query value, or -1 when it is absent or not a number, is used
            // only for logging below.
            long topicId = NumberUtils.parseLong(Uri.parse(shareMsg.getUrl()).getQueryParameter("topicId"), -1L);
            Uri uri = Uri.parse("app://www.host.example/shareActivity");
            final Intent intent = TextViewUtil.buildIntent(uri);
            intent.putExtra("extra_share_data", shareMsg);
            // Limits the Intent to this app's own package.
            intent.setPackage(activity.getPackageName());

            // The listener is stored under a key made from the Intent's hash code. The same key
            // travels in the "listenercode" extra, so the share screen can find the listener.
            String listenerCode = String.valueOf(intent.hashCode());
            ShareActivity.Companion.registerListener(listenerCode, new ShareChannelListener() {

                @Override
                public void onShare(final IShareBase.ShareType shareChannel, final OnShareListener.ShareStatus status) {
                    switch (status) {
                        // Completion gives an empty success result. Cancel and failure both report
                        // code -300 with "unshare".
                        case COMPLETE:
                            TTShare shareComplete = new TTShare();
                            callback.successCallback(shareComplete);
                            break;
                        case CANCEL:
                            TTShare shareCancel = new TTShare();
                            shareCancel.errorCode = -300;
                            shareCancel.errorMsg = "unshare";
                            callback.failCallback(shareCancel);
                            break;

                        case FAILED:
                            // Failure also records the channel's ordinal in the shareType field.
                            TitansWebApi.this.shareType = shareChannel.ordinal();
                            TTShare shareFailed = new TTShare();
                            shareFailed.errorCode = -300;
                            shareFailed.errorMsg = "unshare";
                            callback.failCallback(shareFailed);
                            LogUtils2.info(TAG, "write share type on share: " + TitansWebApi.this.shareType);
                            break;
                    }
                }

                @Override
                public void selectShareChannel(int channelId) {
                    LogUtils2.info(TAG, "selectShareChannel channelId: " + channelId);
                    // Only channels 128 and 256 are logged, and only when a topicId was found.
                    switch (channelId) {
                        case 256:
                            if (topicId != -1) {
                                LogUtils2.info("Share_selectShareChannel", topicId + " channelId:256");
                            }
                            break;
                        case 128:
                            if (topicId != -1) {
                                LogUtils2.info("Share_selectShareChannel", topicId + " channelId:128");
                            }
                            break;
                    }
                }
            });
            intent.putExtra("listenercode", listenerCode);
            // Gives ContextHolder the activity if no context is set yet, before the Intent is
            // dispatched.
            if (ContextHolder.getContext() == null) {
                ContextHolder.setContext(activity);
            }
            ShareMessageCache.dispatchIntent(activity, intent);
            // Zero animations make the share screen open without a transition.
            activity.overridePendingTransition(0, 0);

            return;
        } else {
            // Types not listed here, such as SMS, email, copy or more, are shared without an
            // install check.
            switch (shareType) {
                case WEIXIN_FRIEDN:
                case WEIXIN_CIRCLE:
                    if (!AppInstallChecker.isWeixinInstalled(activity)) {
                        ToastUtils.showDefaultToast(activity, "您手机上尚未安装微信");
                        return;
                    }
                    break;
                case SINA_WEIBO:
                    if (!WbSdk.isWbInstall(activity)) {
                        ToastUtils.showDefaultToast(activity, "您手机上尚未安装微博");
                        return;
                    }
                    break;
                case QQ:
                case QZONE:
                    if (!AppInstallChecker.isQqInstalled(activity)) {
                        ToastUtils.showDefaultToast(activity, "您手机上尚未安装QQ");
                        return;
                    }
                    break;
            }
        }
        ShareState.share(activity, shareType, shareMsg, new ShareCallbackListener(callback));
    }


    /**
     * A local-id URI is unwrapped to its "url" query value before content resolution. An opaque
     * local-id URI gives null.
     */
    private String resolveImageUrl(JsCallback<TTShare> callback, String imageUrl) {
        if (FileUtils2.isLocalIdUri(imageUrl)) {
            android.net.Uri uri = Uri.parse(imageUrl);
            if (!uri.isHierarchical()) {
                return null;
            }
            imageUrl = uri.getQueryParameter("url");
        }
        return resolveContentUrl(callback, imageUrl);
    }

    /**
     * URL-decodes the value first, so "content%3A%2F%2F..." is recognised as a content URI.
     * Content URIs become a file path through MediaPathResolver; any other value is returned
     * decoded but otherwise unchanged.
     */
    static String resolveContentUrl(JsCallback<TTShare> callback, String imageUrl) {
        imageUrl = URLDecoder.decode(imageUrl);
        if (URLUtil.isContentUrl(imageUrl)) {
            return MediaPathResolver.getPath(callback.getContext(), Uri.parse(imageUrl));
        } else {
            return imageUrl;
        }
    }

    @Override
    public void uploadPhoto(UploadPhotoTitans api, JsCallback<Object> callback) {
        JSONArray imagesJsonArray = null;
        try {
            // localIds must be a JSON array in text; text that cannot be parsed fails the call
            // with a null result.
            imagesJsonArray = new JSONArray(api.localIds);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.failCallback(null);
            return;
        }
        ArrayList<JSONObject> locPathList = new ArrayList<JSONObject>(imagesJsonArray.length());
        for (int i = 0; i < imagesJsonArray.length(); i++) {
            // Ids that map to no file are skipped without failing the whole call.
            File file = FileUtils2.getFileByLocalId(imagesJsonArray.optString(i));
            if (file == null) {
                continue;
            }
            JSONObject jsonObject = new JSONObject();
            String realPath = file.getAbsolutePath();
            try {
                jsonObject.put("realPath", realPath);
                jsonObject.put("srcPath", imagesJsonArray.optString(i));
                locPathList.add(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // If no id resolved to a file, the page gets a fail callback with a null result.
        if (locPathList.size() > 0) {
            sendPhotos(locPathList, (JsHandler) callback);
        } else {
            callback.failCallback(null);
        }
    }

    /**
     * Collects the distinct keys of a query string in their order of appearance. A key without "="
     * is taken up to the next "&". For "a=1&b&c=3" the loop takes "a", then "b" (the next "=" lies
     * past the "&"), then "c", and stops once start passes the end.
     */
    private static Set<String> parseQueryKeys(String query) {
        if (query == null) {
            return Collections.emptySet();
        }
        Set<String> keys = new LinkedHashSet<String>();
        int start = 0, end, equals;
        do {
            // With no further "&", the current pair runs to the end of the query.
            if ((end = query.indexOf('&', start)) == -1) {
                end = query.length();
            }
            // An "=" that lies past the pair's end belongs to a later pair, so the key ends at the
            // "&" instead.
            if ((equals = query.indexOf('=', start)) > end || equals == -1) {
                equals = end;
            }
            keys.add(query.substring(start, equals));
            start = end + 1;
        } while (start < query.length());
        // The set cannot be changed, and a null query gives an empty set.
        return Collections.unmodifiableSet(keys);
    }
}
