/*
 * Serves the JavaScript bridge of an embedded web page: it picks and uploads videos, saves or
 * encodes images, reports location, city and a device fingerprint, shares images and links, and
 * collects local photos for upload. Each entry point gets a delegate and answers the page through
 * its successCallback, failCallback or actionCallback, often later, from a permission prompt, an
 * AsyncTask, a location listener or a share listener. mUploadListener is replaced on each video
 * upload request, so upload events go to the delegate of the latest request. mShareChannel is
 * written when a share picked in the chooser fails. Subclasses must implement startUpload, which
 * receives the collected photo list and must answer the page itself.
 */
package com.dianping.base.web.js;

import android.app.Activity;
import android.content.Intent;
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
import com.dianping.base.util.web.ImageUtils;
import com.dianping.base.web.listener.KNBOnShareListener;
import com.dianping.base.web.task.CusVideoUploadListener;
import com.dianping.base.web.titansmodel.TTChooseVideo;
import com.dianping.base.web.titansmodel.TTUploadVideo;
import com.dianping.base.web.utils.ViewHelper;
import com.dianping.codelog.NovaCodeLog;
import com.dianping.dataservice.Response;
import com.dianping.dataservice.image.ImageService;
import com.dianping.dataservice.image.impl.ImageRequest;
import com.dianping.imagemanager.utils.uploadfile.MssUploadTask;
import com.dianping.imagemanager.utils.uploadfile.UploadExecutor;
import com.dianping.imagemanager.utils.uploadfile.UploadRequest;
import com.dianping.imagemanager.utils.uploadfile.UploadResult;
import com.dianping.locationservice.LocationListener;
import com.dianping.locationservice.LocationService;
import com.dianping.model.Location;
import com.dianping.titans.js.IJSHandlerDelegate;
import com.dianping.titans.js.JsBridgeResult;
import com.dianping.titans.js.JsHost;
import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.titans.js.jshandler.JsHandler;
import com.dianping.titans.utils.LocalIdUtils;
import com.dianping.titansadapter.AbstractJSBPerformer;
import com.dianping.titansmodel.TTBind;
import com.dianping.titansmodel.TTCityInfo;
import com.dianping.titansmodel.TTDownloadImage;
import com.dianping.titansmodel.TTFingerprint;
import com.dianping.titansmodel.TTImageInfo;
import com.dianping.titansmodel.TTPay;
import com.dianping.titansmodel.TTResult;
import com.dianping.titansmodel.TTShare;
import com.dianping.titansmodel.TTUploadPhoto;
import com.dianping.titansmodel.TTUserInfo;
import com.dianping.titansmodel.apimodel.BindTitans;
import com.dianping.titansmodel.apimodel.DownloadImageTitans;
import com.dianping.titansmodel.apimodel.GetFingerprintTitans;
import com.dianping.titansmodel.apimodel.PayTitans;
import com.dianping.titansmodel.apimodel.ShareTitans;
import com.dianping.titansmodel.apimodel.UploadPhotoTitans;
import com.dianping.util.DeviceUtils;
import com.dianping.util.Log;
import com.dianping.util.PermissionCheckHelper;
import com.dianping.util.TextUtils;
import com.dianping.utils.JlaPermissionHelper;
import com.dianping.utils.JlaShowToastUtil;
import com.dianping.utils.MerLogger;
import com.dianping.video.interfaces.OnVideoSelectedListener;
import com.dianping.video.model.UploadVideoData;
import com.dianping.video.util.SelectVideoUtil;
import com.sankuai.android.share.ShareActivity;
import com.sankuai.android.share.b;
import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.interfaces.IShareBase;
import com.sankuai.android.share.interfaces.OnShareListener;
import com.sankuai.android.share.interfaces.ShareChannelListener;
import com.sankuai.android.share.util.a;
import com.sankuai.android.share.util.h;
import com.sankuai.android.share.util.i;
import com.sankuai.common.utils.g;
import com.sankuai.xm.base.util.permission.PermissionUtils;
import com.sina.weibo.sdk.WbSdk;

import java.io.File;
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
 * Abstract performer: all bridge calls except photo upload are handled here, and startUpload is
 * left to subclasses.
 */
public abstract class BaseJSBPerformer extends AbstractJSBPerformer {

    /**
     * Log tag used by the share code below.
     */
    public static final String TAG = BaseJSBPerformer.class.getSimpleName();

    private static final String BASE64_PREFIX = "data:image/png;base64,";
    /**
     * Values of the "channel" field read by the private shareImage: 0 maps to WEIXIN_FRIEDN and 1
     * to WEIXIN_CIRCLE. Any other value shares nothing and sends no callback.
     */
    private static final int CHANNEL_WE_CHAT_FRIENDS = 0;
    private static final int CHANEL_WE_CHAT_TIME_LINE = 1;
    /**
     * Holds the listener built by the most recent uploadVideo call that had a "bucket"; each such
     * call replaces it before the arguments are checked further.
     */
    private CusVideoUploadListener mUploadListener = null;
    private static final int REQUEST_SHARE = 101;
    /**
     * Set to the ordinal of the share type whose chooser share reported FAILED.
     */
    private int mShareChannel = 0;

    /**
     * Types 1 and 2 are claimed here so the container routes them to onPerform. Every other type
     * falls back to the parent's answer.
     */
    @Override
    public boolean isPerformerApiSupported(int apiType) {
        switch (apiType) {
            case 1:
            case 2:
                return true;
            default:
                return super.isPerformerApiSupported(apiType);
        }
    }

    /**
     * Routes type 1 to chooseMedia and type 2 to uploadVideo. The raw casts let the generic
     * delegate pass to methods typed for narrower results. Other types are dropped and the page
     * gets no answer.
     */
    @Override
    public void onPerform(int jsbType, JSONObject jsArgs, IJSHandlerDelegate<JsBridgeResult> jsHandlerDelegate) {
        switch (jsbType) {
            case 1:
                this.chooseMedia(jsArgs, (IJSHandlerDelegate) jsHandlerDelegate);
                break;
            case 2:
                this.uploadVideo(jsArgs, (IJSHandlerDelegate) jsHandlerDelegate);
                break;
        }
    }

    /**
     * The delegate's context is cast to Activity, so a non-Activity context throws
     * ClassCastException. On success the picked video data goes back. On failure an empty
     * TTChooseVideo goes to failCallback.
     */
    private void chooseMedia(JSONObject jsonobject, final IJSHandlerDelegate<TTChooseVideo> jshandlerdelegate) {
        SelectVideoUtil.selectVideo((Activity) jshandlerdelegate.getContext(), jsonobject,
                new OnVideoSelectedListener() {
                    @Override
                    public void onVideoSelected(UploadVideoData videoData, boolean success) {
                        TTChooseVideo chooseVideo = new TTChooseVideo();
                        if (success) {
                            chooseVideo.videoData = videoData;
                            jshandlerdelegate.successCallback(chooseVideo);
                        } else {
                            jshandlerdelegate.failCallback(chooseVideo);
                        }
                    }
                });
    }

    /**
     * Turns an upload state into a callback on the delegate stored in the listener. "succ" goes to
     * successCallback and "fail" to failCallback. Any other state, such as "start" or "uploading",
     * goes to actionCallback, which can fire many times for one upload.
     */
    private void videoUploadCallback(String state, CusVideoUploadListener cusUploadListener, JSONObject data) {
        if (cusUploadListener == null && cusUploadListener.getCallback() == null) return;

        IJSHandlerDelegate<JsBridgeResult> callback = cusUploadListener.getCallback();
        TTUploadVideo uploadVideo = new TTUploadVideo();
        uploadVideo.videoData = data;
        if (state.equals("succ")) {
            callback.successCallback(uploadVideo);
        } else if (state.equals("fail")) {
            callback.failCallback(uploadVideo);
        } else {
            callback.actionCallback(uploadVideo);
        }

    }

    /**
     * Needs non-null arguments with a "bucket" key; otherwise a toast is shown and the page gets
     * no callback. The host, bucket, accessKey, signature and policy come from optString, so a
     * missing key becomes an empty string instead of an error. The listener and config are built
     * before localPath and uploadKey are checked. An empty path or key only shows a toast and
     * returns without any callback.
     */
    private void uploadVideo(JSONObject jsonobject, final IJSHandlerDelegate<TTUploadVideo> jshandlerdelegate) {
        if (jsonobject != null && jsonobject.has("bucket")) {

            {
                // Each listener method builds a JSON object whose "state" field mirrors the event
                // and passes itself to videoUploadCallback. That is how the event reaches the
                // delegate stored by setCallback.
                mUploadListener = new CusVideoUploadListener() {
                    @Override
                    public void onStart(MssUploadTask uploadTask) {
                        JSONObject data = new JSONObject();
                        try {
                            data.put("state", "start");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        videoUploadCallback("start", this, data);
                    }

                    @Override
                    public void onSuccess(MssUploadTask uploadTask, UploadResult result) {

                        JSONObject data = new JSONObject();
                        try {
                            data.put("state", "succ");
                            // The server's code and message from UploadResult are forwarded, so
                            // the page can tell outcomes apart.
                            data.put("responseCode", result.getCode());
                            data.put("responseMsg", result.getMessage());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        videoUploadCallback("succ", this, data);
                    }

                    @Override
                    public void onFailure(MssUploadTask uploadTask, UploadResult result) {

                        JSONObject data = new JSONObject();
                        try {
                            data.put("state", "fail");
                            data.put("responseCode", result.getCode());
                            data.put("responseMsg", result.getMessage());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        videoUploadCallback("fail", this, data);
                    }

                    // Reports progress as an actionCallback, for example uploadedSize 512 of
                    // totalSize 2048. Computing a percentage from these is left to the page.
                    @Override
                    public void onProgress(MssUploadTask uploadTask, long uploadedSize, long totalSize) {

                        JSONObject data = new JSONObject();
                        try {
                            data.put("state", "uploading");
                            data.put("totalSize", totalSize);
                            data.put("uploadedSize", uploadedSize);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        videoUploadCallback("uploading", this, data);
                    }

                    // Cancellation is reported with data state "cancel" but routed as "fail", so
                    // the page receives a failCallback whose data says cancel.
                    public void onUploadCanceled(MssUploadTask uploadTask) {

                        JSONObject data = new JSONObject();
                        try {
                            data.put("state", "cancel");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        videoUploadCallback("fail", this, data);
                    }
                };
            }
            // The delegate must be attached before enqueue, so that the first onStart already
            // finds a callback.
            mUploadListener.setCallback((IJSHandlerDelegate) jshandlerdelegate);

            // The second argument of setListener is passed as true.
            UploadRequest uploadConfig = new UploadRequest.Builder()
                    .setHostAndBucket(jsonobject.optString("host"), jsonobject.optString("bucket"))
                    .setCredentials(jsonobject.optString("accessKey"), jsonobject.optString("signature"), jsonobject.optString("policy"))
                    .setListener(mUploadListener, true)
                    .build();

            String localPath = jsonobject.optString("localPath");
            if (TextUtils.isEmpty(localPath)) {
                JlaShowToastUtil.showToast(jshandlerdelegate.getContext(), "上传路径不能为空！");
                return;
            }
            String uploadKey = jsonobject.optString("uploadKey");
            if (TextUtils.isEmpty(uploadKey)) {
                JlaShowToastUtil.showToast(jshandlerdelegate.getContext(), "uploadKey不能为空！");
                return;
            }

            // The upload runs through the shared UploadExecutor. Its result reaches the page only
            // through mUploadListener.
            UploadExecutor.getInstance().enqueue(localPath, uploadKey, uploadConfig);
        } else {
            JlaShowToastUtil.showToast(jshandlerdelegate.getContext(), "参数不能为空！");
        }
    }

    /**
     * Checks storage permission first. If it is missing, the request callback continues the
     * download only when every permission is granted, and otherwise fails with an empty
     * TTDownloadImage.
     */
    @Override
    public void downloadImage(final DownloadImageTitans downloadImageTitans,
                              final IJSHandlerDelegate<TTDownloadImage> jshandlerdelegate) {
        if (!JlaPermissionHelper.hasStoragePermission()) {
            JlaPermissionHelper.requestStoragePermission(new PermissionCheckHelper.PermissionCallbackListener() {
                @Override
                public void onPermissionCheckCallback(int requestCode, String[] permissions, int[] grantResults) {
                    if (PermissionUtils.isAllGranted(grantResults)) {
                        downloadImageAction(downloadImageTitans, jshandlerdelegate);
                    } else {
                        jshandlerdelegate.failCallback(new TTDownloadImage());
                    }
                }
            });
        } else {
            downloadImageAction(downloadImageTitans, jshandlerdelegate);
        }
    }

    /**
     * Takes one of two paths. A base64 data URL is decoded, saved to a file and announced to the
     * media scanner, and the file's absolute path is returned under "url" through jsCallback; this
     * needs the delegate to be a BaseJsHandler. Any other URL is fetched in the background and
     * then either returned as scaled base64 or saved to the gallery.
     */
    public void downloadImageAction(final DownloadImageTitans downloadImageTitans,
                              final IJSHandlerDelegate<TTDownloadImage> callback) {
        String imageUrl = downloadImageTitans.imageUrl;
        if (ImageUtils.hasBase64(imageUrl)) {
            // The data URL is split on every comma, so it must have the form prefix,payload. Extra
            // commas give more than two parts and, like an empty payload, end the call with no
            // callback.
            String[] imageData = imageUrl.split(",");
            if (imageData.length == 2 && !TextUtils.isEmpty(imageData[1])) {
                Bitmap image = ImageUtils.base64ToBitmap(imageData[1]);
                File picFile = ImageUtils.saveImage(image);
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(picFile);
                intent.setData(uri);
                callback.getContext().sendBroadcast(intent);
                // The bitmap is recycled only after the file has been saved, because saveImage
                // still reads it.
                image.recycle();
                JSONObject resultJsonObject = new JSONObject();
                try {
                    resultJsonObject.put("url", picFile.getAbsolutePath());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ((BaseJsHandler) callback).jsCallback(resultJsonObject);
            }
        } else {
            // Missing or non-positive settings fall back to jpg, 700 by 700 pixels and quality 70.
            // For example, maxWidth -1 and quality 0 become 700 and 70.
            String format = downloadImageTitans.imageFormat;
            if (TextUtils.isEmpty(format)) {
                format = "jpg";
            }

            int quality = downloadImageTitans.quality;
            int maxWidth = downloadImageTitans.maxWidth;
            int maxHeight = downloadImageTitans.maxHeight;
            final int type = downloadImageTitans.type;
            if (maxWidth <= 0) {
                maxWidth = 700;
            }
            if (maxHeight <= 0) {
                maxHeight = 700;
            }
            if (quality <= 0) {
                quality = 70;//压缩的百分比
            }
            // Final copies are needed so the anonymous AsyncTask can capture the resolved values.
            final int finalMaxWidth = maxWidth;
            final int finalMaxHeight = maxHeight;
            final String finalFormat = format;
            final int finalQuality = quality;
            // The image is loaded with a synchronous execSync call on a background thread, through
            // the "image" service of a DPActivity. An empty URL, a context that is not a
            // DPActivity, or a result that is not a Bitmap leaves saveBitmap null. The callbacks
            // below are invoked from that background thread.
            new AsyncTask<String, Void, Void>() {
                @Override
                protected Void doInBackground(String... params) {
                    Bitmap saveBitmap = null;
                    String url = params[0];
                    if (!TextUtils.isEmpty(url)
                            && callback.getContext() instanceof DPActivity) {
                        ImageRequest request = new ImageRequest(url, 0, false);
                        Response response = ((ImageService) ((DPActivity) callback.getContext()).getService("image"))
                                .execSync(request);
                        if (response.result() instanceof Bitmap) {
                            saveBitmap = (Bitmap) response.result();
                        }
                    }
                    TTDownloadImage ttDownloadImage = new TTDownloadImage();
                    if (saveBitmap != null) {
                        // Type 0 returns the image scaled to fit within the maximum size and
                        // encoded as base64. Any other type saves the original bitmap to the
                        // gallery.
                        if(type == 0) {
                            // Return the scaled image as base64 data
                            Bitmap bitmap = com.dianping.base.util.ImageUtils.createScaledBitmap(saveBitmap, finalMaxWidth, finalMaxHeight);
                            String imageData = ImageUtils.convertBitmap2Base64String(bitmap, finalFormat, finalQuality);
                            saveBitmap.recycle();
                            bitmap.recycle();
                            ttDownloadImage.imageData = imageData;
                        } else {
                            // Save the image to the gallery
                            String photoPath = "";
                            // Makes sure the Pictures directory exists under external storage
                            // before the image is inserted into the media store.
                            File file = Environment.getExternalStorageDirectory();
                            if (file != null) {
                                File fileDir = new File(file, Environment.DIRECTORY_PICTURES);
                                if (!fileDir.exists()) {
                                    fileDir.mkdirs();
                                }
                            }
                            // insertImage returns the new content URI as a string, or null. The
                            // scanner broadcast is sent only when a path came back.
                            photoPath = MediaStore.Images.Media.insertImage(callback.getContext().getContentResolver(), saveBitmap, "",
                                    "");
                            saveBitmap.recycle();

                            if (!TextUtils.isEmpty(photoPath)) {
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(photoPath));
                                callback.getContext().sendBroadcast(intent);
                            }
                        }
                    }
                    // recycle does not clear the reference, so the outcome depends only on whether
                    // the fetch produced a bitmap.
                    if (saveBitmap != null) {
                        callback.successCallback(ttDownloadImage);
                    } else {
                        callback.failCallback(ttDownloadImage);
                    }

                    return null;
                }
            }.execute(imageUrl);
        }

    }

    /**
     * A "type" of "GCJ02" selects the offset coordinates; any other value gives the raw latitude
     * and longitude. With "cache" true and a known location, the answer is immediate. Otherwise a
     * one-shot listener is registered and a refresh is requested, and the answer comes with the
     * next location update.
     */
    @Override
    public void getLocation(JSONObject args, final IJSHandlerDelegate<JsBridgeResult> callback) {
        final String type = args.optString("type", "");
        boolean cache = args.optBoolean("cache");
        final long timeout = args.optLong("timeout", 5000);
        final JsBridgeResult jsBridgeResult = new JsBridgeResult();
        Location location = getCurrentLocation();
        // getCurrentLocation never returns null; a missing or undecodable location comes back with
        // isPresent false and takes the refresh path.
        if (cache && location.isPresent) {
            if ("GCJ02".equals(type)) {
                jsBridgeResult.putProperty("lat", location.offsetLatitude());
                jsBridgeResult.putProperty("lng", location.offsetLongitude());
            } else {
                jsBridgeResult.putProperty("lat", location.latitude());
                jsBridgeResult.putProperty("lng", location.longitude());
            }
            jsBridgeResult.putProperty("accuracy", location.accuracy());
            callback.successCallback(jsBridgeResult);
        } else {
            LocationListener locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(LocationService locationService) {
                    Location location = getCurrentLocation();
                    if ("GCJ02".equals(type)) {
                        jsBridgeResult.putProperty("lat", location.offsetLatitude());
                        jsBridgeResult.putProperty("lng", location.offsetLongitude());
                    } else {
                        jsBridgeResult.putProperty("lat", location.latitude());
                        jsBridgeResult.putProperty("lng", location.longitude());
                    }
                    jsBridgeResult.putProperty("accuracy", location.accuracy());
                    callback.successCallback(jsBridgeResult);
                    // The listener removes itself inside its own callback, so each getLocation
                    // call answers at most once. A new listener is registered on every call.
                    DPApplication.instance().locationService().removeListener(this);
                }
            };
            DPApplication.instance().locationService().addListener(locationListener);
            DPApplication.instance().locationService().refresh();
        }
    }

    /**
     * Decodes the location service's current value into a Location. A null value or an
     * ArchiveException gives a Location built with false, which callers test through isPresent.
     */
    private static Location getCurrentLocation() {
        DPObject dpObject = DPApplication.instance().locationService().location();
        if (dpObject == null) {
            return new Location(false);
        }

        try {
            Location location = (Location) dpObject.decodeToObject(Location.DECODER);

            return location;

        } catch (ArchiveException we) {
            Log.e(we.toString());
            return new Location(false);
        }
    }

    /**
     * The selected city's id and name are always filled in. The located city's fields are set only
     * when both the location and its city are present. The call always succeeds, so the page must
     * check the loc fields itself.
     */
    @Override
    public void getCityInfo(final IJSHandlerDelegate<TTCityInfo> ijshandlerdelegate) {
        TTCityInfo cityInfo = new TTCityInfo();

        cityInfo.cityId = String.valueOf(DPApplication.instance().cityId());
        cityInfo.cityName = DPApplication.instance().city().name;

        Location locate = getCurrentLocation();
        if (locate.isPresent && locate.city().isPresent) {
            cityInfo.locCityId = String.valueOf(locate.city().iD);
            cityInfo.locCityName = locate.city().name();
        }

        ijshandlerdelegate.successCallback(cityInfo);

    }

    /**
     * Does nothing, so a listener left by getLocation stays registered until the next location
     * update.
     */
    @Override
    public void stopLocating() {

    }

    /**
     * Returns DeviceUtils.cxInfo for the requested business and always reports success.
     */
    @Override
    public void getFingerprint(GetFingerprintTitans getFingerprintTitans,
                               IJSHandlerDelegate<TTFingerprint> jshandlerdelegate) {
        TTFingerprint ttFingerprint = new TTFingerprint();
        ttFingerprint.fingerprint = DeviceUtils.cxInfo(getFingerprintTitans.business);
        jshandlerdelegate.successCallback(ttFingerprint);
    }

    /**
     * Passes the local path to the bean. When a.a(activity) returns false, a toast is shown and
     * nothing is shared. getInt throws JSONException when "channel" is missing; the exception
     * reaches the public shareImage and becomes a -500 failure. Channel values other than 0 and 1
     * share nothing and send no callback.
     */
    private void shareImage(ShareBaseBean data, String path, JSONObject jsonParam,
                            Activity activity, IJSHandlerDelegate<TTShare> jshandlerdelegate) throws Exception {
        data.d(path);//image localpath
        if (a.a(activity)) {
            int shareVariable = jsonParam.getInt("channel");
            if (shareVariable == CHANNEL_WE_CHAT_FRIENDS) {
                h.a(activity, IShareBase.ShareType.WEIXIN_FRIEDN, data, new TTShareListener(jshandlerdelegate));
            } else if (CHANEL_WE_CHAT_TIME_LINE == shareVariable) {
                h.a(activity, IShareBase.ShareType.WEIXIN_CIRCLE, data, new TTShareListener(jshandlerdelegate));
            }
        } else {
            JlaShowToastUtil.showShortToast(activity, "未安装微信，请先下载微信");
            return;
        }
    }

    /**
     * The parent method runs first. Missing parameters, host or activity then fail with code -400.
     * After that the image is either decoded from base64 into a file, or resolved as a path or
     * URL, before the private overload shares it.
     */
    @Override
    public void shareImage(final JSONObject jsonParam, final IJSHandlerDelegate<TTShare> jshandlerdelegate) {
        super.shareImage(jsonParam, jshandlerdelegate);
        if (jshandlerdelegate == null)
            return;

        if (jsonParam == null) {
            TTShare share = new TTShare();
            share.errorCode = -400;
            share.errorMsg = "miss param";
            jshandlerdelegate.failCallback(share);
            return;
        }
        JsHost jsHost = jshandlerdelegate.getJsHost();
        if (jsHost == null) {
            TTShare share = new TTShare();
            share.errorCode = -400;
            share.errorMsg = "miss host";
            jshandlerdelegate.failCallback(share);
            return;
        }
        Activity activity = jsHost.getActivity();
        if (activity == null) {
            TTShare share = new TTShare();
            share.errorCode = -400;
            share.errorMsg = "miss activity";
            jshandlerdelegate.failCallback(share);
            return;
        }
        try {
            // getString throws when "image" is absent, and that is caught below and reported with
            // the exception message and code -500.
            String image = jsonParam.getString("image");
            ShareBaseBean data = new ShareBaseBean("", "");

            // An empty image string returns without any callback to the page.
            if (android.text.TextUtils.isEmpty(image))
                return;

            if (ImageUtils.hasBase64(image)) {

                // Without storage permission, this call returns at once. The permission callback
                // re-enters this same public method, so every check runs again with the original
                // arguments.
                if (!JlaPermissionHelper.hasStoragePermission()) {
                    JlaPermissionHelper.requestStoragePermission(new PermissionCheckHelper.PermissionCallbackListener() {
                        @Override
                        public void onPermissionCheckCallback(int requestCode, String[] permissions, int[] grantResults) {
                            if (PermissionUtils.isAllGranted(grantResults)) {
                                shareImage(jsonParam, jshandlerdelegate);
                            } else {
                                shareImageError("no storage permission", jshandlerdelegate);
                            }
                        }
                    });
                    return;
                }
                String[] imageData = image.split(","); //the length of the imagedata is two, custome data and imageData
                // Only a single comma is accepted; other shapes of data URL end silently with no
                // callback.
                if (imageData.length == 2 && !TextUtils.isEmpty(imageData[1])) {
                    File picFile = ImageUtils.saveImage(ImageUtils.base64ToBitmap(imageData[1]));

                    data.a(true);
                    try {
                        // The size is logged in whole kilobytes by integer division; for example
                        // 1536 bytes logs as 1kb.
                        MerLogger.i("shareImage", "share image size is " + picFile.length() / 1024 + "kb");
                        shareImage(data, picFile.getAbsolutePath(), jsonParam, activity, jshandlerdelegate);
                    } catch (Exception e) {
                        shareImageError("failed to share image", jshandlerdelegate);
                    }
                }
            } else {
                // Paths that are not http or https URLs get data.a(true). The resolved path is
                // also passed again inside the private shareImage.
                String path = getImagePath(jshandlerdelegate, image);
                if (!URLUtil.isHttpsUrl(path) && !URLUtil.isHttpUrl(path)) {
                    data.a(true);
                }
                data.d(path);
                data.a("");
                data.b("");
                shareImage(data, path, jsonParam, activity, jshandlerdelegate);
                String paramString = String.valueOf(jsonParam);
                NovaCodeLog.i(BaseJSBPerformer.class, "ShareImage ing:" + paramString);
            }
        } catch (Exception e) {
            String paramExcep = String.valueOf(jsonParam);
            NovaCodeLog.e(BaseJSBPerformer.class, "ShareImage Error:" + paramExcep);
            shareImageError(e.getMessage(), jshandlerdelegate);
        }
    }

    /**
     * Common failure reply for share errors after validation, always with code -500 and the given
     * message.
     */
    private void shareImageError(String msg, IJSHandlerDelegate<TTShare> jshandlerdelegate) {
        TTShare share = new TTShare();
        share.errorCode = -500;
        share.errorMsg = msg;
        jshandlerdelegate.failCallback(share);
    }

    /**
     * Checks the delegate, host, parameters and activity in that order, failing each with code
     * -500. A mini-program bean is built only when both miniProgramId and miniProgramPath are
     * non-empty, and it uses miniProgramImage. Otherwise a plain bean uses image and sets content
     * when present. An "imagePath" in extra turns the share into a local image share.
     */
    @Override
    public void share(final ShareTitans shareTitans, final IJSHandlerDelegate<TTShare> jshandlerdelegate) {
        if (jshandlerdelegate == null)
            return;
        JsHost jsHost = jshandlerdelegate.getJsHost();
        if (jsHost == null) {
            TTShare share = new TTShare();
            share.errorCode = -500;
            share.errorMsg = "no host";
            jshandlerdelegate.failCallback(share);
            return;
        }
        if (shareTitans == null) {
            TTShare share = new TTShare();
            share.errorCode = -500;
            share.errorMsg = "no param";
            jshandlerdelegate.failCallback(share);
            return;
        }
        Activity activity = jsHost.getActivity();
        if (activity == null) {
            TTShare share = new TTShare();
            share.errorCode = -500;
            share.errorMsg = "no activity";
            jshandlerdelegate.failCallback(share);
            return;
        }


        ShareBaseBean shareBaseBean;
        if (!TextUtils.isEmpty(shareTitans.miniProgramId)&& !TextUtils.isEmpty(shareTitans.miniProgramPath)) {
            shareBaseBean = new ShareBaseBean(shareTitans.title, shareTitans.desc, shareTitans.url, shareTitans.miniProgramImage);
            shareBaseBean.i(shareTitans.miniProgramId);
            shareBaseBean.h(shareTitans.miniProgramPath);
        } else {
            shareBaseBean = new ShareBaseBean(shareTitans.title, shareTitans.desc, shareTitans.url, shareTitans.image);
            if (!TextUtils.isEmpty(shareTitans.content)) {
                shareBaseBean.g(shareTitans.content);
            }
        }

        // Drop the token, newtoken and product parameters from the shared url
        if (!TextUtils.isEmpty(shareTitans.url)) {
            // The URL is rebuilt only when at least one of the three parameters is non-empty. The
            // query is cleared and every other name is appended again in first-seen order. For
            // example, a=1&token=x&b=2 becomes a=1&b=2. A repeated name keeps only its first
            // value, decoded by getQueryParameter and encoded again on append.
            Uri uri = Uri.parse(shareTitans.url);
            String token = uri.getQueryParameter("token");
            String newToken = uri.getQueryParameter("newtoken");
            String product = uri.getQueryParameter("product");
            if (!TextUtils.isEmpty(token) || !TextUtils.isEmpty(newToken) || !TextUtils.isEmpty(product)) {
                Uri.Builder query = uri.buildUpon().query(null);
                for (String name : getQueryParameterNames(uri.getQuery())) {
                    if (!"token".equals(name) && !"newtoken".equals(name) && !"product".equals(name)) {
                        query.appendQueryParameter(name, uri.getQueryParameter(name));
                    }
                }
                // Only a rebuilt URL is handed to the bean through c; otherwise the bean keeps the
                // URL given to its constructor.
                shareBaseBean.c(query.toString());
            }
        }

        // extra is parsed with fastjson. A parse failure is only logged and the share goes on
        // without it.
        if (!TextUtils.isEmpty(shareTitans.extra)) {
            com.alibaba.fastjson.JSONObject jsonObject = null;
            try {
                jsonObject = com.alibaba.fastjson.JSON.parseObject(shareTitans.extra);
            } catch (Exception e) {
                MerLogger.i("ShareImage", "extra parse failed: " + e.getMessage());
            }
            // When imagePath is given, the bean is switched to the resolved local file, and its a
            // and b string values are set to empty strings.
            if (jsonObject != null && jsonObject.containsKey("imagePath")) {
                String path = getImagePath(jshandlerdelegate, jsonObject.getString("imagePath"));

                shareBaseBean.a(true);
                shareBaseBean.d(path);
                shareBaseBean.a("");
                shareBaseBean.b("");
                MerLogger.i("ShareImage", "图片分享，文件路径：" + path);
            }
        }

        // A share type not known to getShareType becomes null, which makes shareByChannel open the
        // share chooser instead of sharing directly.
        IShareBase.ShareType shareType = getShareType(shareTitans.shareType);
        shareByChannel(activity, shareType, shareBaseBean, jshandlerdelegate);
    }

    /**
     * Maps single numeric codes to share types, for example 128 to WEIXIN_FRIEDN and 256 to
     * WEIXIN_CIRCLE. Any other value, including 0 or a sum such as 384, returns null.
     */
    private IShareBase.ShareType getShareType(int shareType) {
        switch (shareType) {
            case 1:
                return IShareBase.ShareType.SINA_WEIBO;
            case 2:
                return IShareBase.ShareType.QZONE;
            case 128:
                return IShareBase.ShareType.WEIXIN_FRIEDN;
            case 256:
                return IShareBase.ShareType.WEIXIN_CIRCLE;
            case 64:
                return IShareBase.ShareType.EMAIL;
            case 32:
                return IShareBase.ShareType.SMS;
            case 512:
                return IShareBase.ShareType.QQ;
            case 1024:
                return IShareBase.ShareType.MORE_SHARE;
            case 2048:
                return IShareBase.ShareType.COPY;
            default:
                return null;
        }
    }

    /**
     * A null type launches a share chooser with a listener registered under a key. A known type
     * first passes a per-type install check, then shares directly with a TTShareListener reporting
     * back.
     */
    private void shareByChannel(final Activity activity, final IShareBase.ShareType shareType, ShareBaseBean data,
                                final IJSHandlerDelegate<TTShare> callback) {

        MerLogger.i(TAG, "shareByChannel share type is: " + shareType);

        if (shareType == null) {
            Uri uri = Uri.parse(data.c() == null ? "" : data.c());
            // The topicId read from the bean's URL, defaulting to -1L, is used only to decide
            // whether channel picks in the chooser are logged.
            long topicId = g.a(uri.getQueryParameter("topicId"), -1L);

            final long itopicId = topicId;
            Intent shareIntent = i.a(Uri.parse("exampleapp://www.app.example/shareActivity"));
            shareIntent.putExtra("extra_share_data", data);
            shareIntent.setPackage(activity.getPackageName());

            // The intent's hash code serves as the key under which the listener is stored. The
            // same key goes into the "listenercode" extra, so the chooser can find its listener;
            // registration happens before the launch.
            String key = String.valueOf(shareIntent.hashCode());
            ShareActivity.a.a(key, new ShareChannelListener() {
                @Override
                public void share(IShareBase.ShareType type, OnShareListener.ShareStatus status) {

                    // FAILED and CANCEL both reply with code -300, and only FAILED records the
                    // channel. COMPLETE replies with success. The switch has no default, so any
                    // other status sends no callback.
                    switch (status) {
                        case FAILED: {
                            mShareChannel = type.ordinal();
                            TTShare share = new TTShare();
                            share.errorCode = -300;
                            share.errorMsg = "unshare";
                            callback.failCallback(share);
                            MerLogger.i(TAG, "write share type on share: " + mShareChannel);

                            break;
                        }
                        case CANCEL: {
                            TTShare share = new TTShare();
                            share.errorCode = -300;
                            share.errorMsg = "unshare";
                            callback.failCallback(share);

                            break;
                        }
                        case COMPLETE: {
                            TTShare result = new TTShare();
                            callback.successCallback(result);
                        }
                    }
                }

                @Override
                public void selectShareChannel(int channelId) {
                    MerLogger.i(TAG, "selectShareChannel channelId: " + channelId);

                    // Only channels 128 and 256 are logged, and only when a topicId was present.
                    switch (channelId) {
                        case 128: {

                            if (itopicId != -1)
                                MerLogger.i("Share_selectShareChannel", itopicId + " channelId:128");

                            break;
                        }
                        case 256: {
                            if (itopicId != -1)
                                MerLogger.i("Share_selectShareChannel", itopicId + " channelId:256");

                            break;
                        }

                    }
                }
            });
            shareIntent.putExtra("listenercode", key);

            if (com.meituan.android.singleton.a.a() == null)
                com.meituan.android.singleton.a.a(activity);

            b.a(activity, shareIntent);
            // Passing 0 and 0 turns off the transition animation for the chooser launch.
            activity.overridePendingTransition(0, 0);

            return;
        }
        // A failed install check shows a toast and returns without a callback to the page. Types
        // without a check, such as COPY, SMS, EMAIL and MORE_SHARE, go straight to sharing.
        switch (shareType) {
            case WEIXIN_FRIEDN:
            case WEIXIN_CIRCLE:
                if (!a.a(activity)) {
                    JlaShowToastUtil.showShortToast(activity, "您手机上尚未安装微信");
                    return;
                }
                break;
            case QZONE:
            case QQ:
                if (!a.b(activity)) {
                    JlaShowToastUtil.showShortToast(activity, "您手机上尚未安装QQ");
                    return;
                }
                break;
            case SINA_WEIBO:
                if (!WbSdk.isWbInstall(activity)) {
                    JlaShowToastUtil.showShortToast(activity, "您手机上尚未安装微博");
                    return;
                }
                break;
            default:
                break;
        }

        h.a(activity, shareType, data, new TTShareListener(callback));
    }

    /**
     * A valid local id must be a hierarchical URI with a "url" query parameter; if either is
     * missing, null is returned. Any other input is passed to transformPath as it is.
     */
    private String getImagePath(IJSHandlerDelegate<TTShare> jshandlerdelegate, String inputPath) {
        if (LocalIdUtils.isValid(inputPath)) {
            Uri uri = Uri.parse(inputPath);
            if (!uri.isHierarchical()) {
                return null;
            }
            inputPath = uri.getQueryParameter("url");
            if (inputPath == null) {
                return null;
            }
        }
        return transformPath(jshandlerdelegate, inputPath);
    }

    /**
     * URL-decodes the path once, so %2F becomes / and + becomes a space. If the result is a
     * content URL, it is resolved to a file path through ViewHelper.
     */
    static String transformPath(IJSHandlerDelegate<TTShare> jshandlerdelegate, String inputPath) {
        String realPath = URLDecoder.decode(inputPath);
        if (URLUtil.isContentUrl(realPath)) {
            realPath = ViewHelper.getRealFilePath(jshandlerdelegate.getContext(), Uri.parse(realPath));
        }
        return realPath;
    }

    /**
     * localIds must be a JSON array string; a parse error fails with a null result. Each id that
     * LocalIdUtils resolves to a file becomes an entry with realPath and srcPath, and unresolved
     * ids are skipped silently. For example, three ids with one unresolved give two entries. When
     * no entry is left, the call fails with null.
     */
    @Override
    public void uploadPhoto(UploadPhotoTitans photoTitans, IJSHandlerDelegate<TTUploadPhoto> jshandlerdelegate) {
        JSONArray localIds;
        try {
            localIds = new JSONArray(photoTitans.localIds);
        } catch (JSONException e) {
            e.printStackTrace();
            jshandlerdelegate.failCallback(null);
            return;
        }
        ArrayList<JSONObject> imagesList = new ArrayList<>();
        for (int i = 0; i < localIds.length(); i++) {
            File file = LocalIdUtils.getFile(localIds.optString(i));
            if (file != null) {
                JSONObject imageObject = new JSONObject();
                String absolutePath = file.getAbsolutePath();
                try {
                    imageObject.put("realPath", absolutePath);
                    imageObject.put("srcPath", localIds.optString(i));
                    imagesList.add(imageObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if (imagesList.size() > 0) {
            startUpload(imagesList, (JsHandler) jshandlerdelegate);
            return;
        }
        jshandlerdelegate.failCallback(null);
        return;
    }

    /**
     * Receives the resolved entries in input order, and must deliver the outcome to the page
     * itself through the given handler.
     */
    protected abstract void startUpload(List<JSONObject> imagesList, JsHandler jshandlerdelegate);

    /**
     * Adds an imageSizeBytes field to the image info JSON, written before the parent's fields.
     */
    static class ExtendTTImageInfo extends TTImageInfo {
        double imageSizeBytes;

        @Override
        public void writeToJSON(JSONObject jsonObject) {
            try {
                jsonObject.put("imageSizeBytes", imageSizeBytes);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.writeToJSON(jsonObject);
        }
    }

    /**
     * Splits a raw query on & and takes each name up to the first = inside its segment, without
     * decoding. Names are kept in first-seen order without duplicates. For example, a=1&b&a=2
     * gives a and b, because b has no = in its segment and the second a is a duplicate. A trailing
     * & adds no name, because the loop stops at the end of the string.
     */
    private static Set<String> getQueryParameterNames(String query) {
        if (query == null) {
            return Collections.emptySet();
        } else {
            Set<String> names = new LinkedHashSet<>();
            int start = 0;
            do {
                int next = query.indexOf('&', start);
                int end = (next == -1) ? query.length() : next;

                int separator = query.indexOf('=', start);
                if (separator > end || separator == -1) {
                    separator = end;
                }

                String name = query.substring(start, separator);
                names.add(name);
                start = end + 1;
            } while (start < query.length());

            return Collections.unmodifiableSet(names);
        }
    }

    /**
     * Holds the delegate through a WeakReference. If the delegate has been collected when a result
     * arrives, the result is dropped and the page gets nothing.
     */
    class TTShareListener extends KNBOnShareListener {
        WeakReference<IJSHandlerDelegate<TTShare>> callbackRef;

        TTShareListener(IJSHandlerDelegate<TTShare> callback) {
            callbackRef = new WeakReference<>(callback);
        }

        /**
         * Success carries the channel the share went through.
         */
        @Override
        public void onSucceed(int channel) {
            IJSHandlerDelegate<TTShare> callback = callbackRef.get();
            if (callback != null) {
                TTShare ttShare = new TTShare();
                ttShare.channel = channel;
                MerLogger.Companion.i("zh_share", "onSucceed_channel: " + ttShare.channel);

                callback.successCallback(ttShare);
            }
        }

        /**
         * Forwards the share library's error code and message to the page without changing them.
         */
        @Override
        public void onFailed(int code, String errorMsg) {
            IJSHandlerDelegate<TTShare> callback = callbackRef.get();
            if (callback != null) {
                TTShare ttShare = new TTShare();
                ttShare.errorCode = code;
                ttShare.errorMsg = errorMsg;
                MerLogger.Companion.i("zh_share", "onFailed: " + ttShare.errorCode);

                callback.failCallback(ttShare);
            }
        }
    }

    /**
     * Login, logout, user info, bind and pay do nothing here, so the page gets no reply unless a
     * subclass overrides them.
     */
    @Override
    public void login(IJSHandlerDelegate<TTResult> jshandlerdelegate) {

    }

    @Override
    public void logout(IJSHandlerDelegate<TTResult> jshandlerdelegate) {

    }

    @Override
    public void getUserInfo(IJSHandlerDelegate<TTUserInfo> jshandlerdelegate) {
    }

    @Override
    public void bind(BindTitans bindTitans, IJSHandlerDelegate<TTBind> jshandlerdelegate) {
    }

    @Override
    public void pay(PayTitans payTitans, IJSHandlerDelegate<TTPay> jshandlerdelegate) {
    }
}
