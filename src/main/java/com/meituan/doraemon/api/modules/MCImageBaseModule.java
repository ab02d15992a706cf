/*
 * Exposes named image operations (choosing, uploading, clipping, previewing, saving to the album,
 * reading info and compressing) to a bridge caller, which passes an argument map and gets answers
 * through a result callback. invoke routes each method name to a handler. Each handler checks its
 * arguments, then asks MCContext for runtime permissions and does its work in the granted
 * callback. chooseImage keeps its callback in mBridgeCallback and opens the picker;
 * onActivityResult later formats the picked images, answers that stored callback and clears it.
 * uploadImage uploads every path in turn on an RxJava io thread and collects the per-file results
 * into lists that are read once the stream completes.
 */
package com.meituan.doraemon.api.modules;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.imagemanager.base.ImageManager;
import com.dianping.imagemanager.utils.uploadphoto.PhotoUploader;
import com.dianping.imagemanager.utils.uploadphoto.UploadConfig;
import com.dianping.imagemanager.utils.uploadphoto.UploadListener;
import com.dianping.imagemanager.utils.uploadphoto.UploadResult;
import com.dianping.imagemanager.utils.uploadphoto.UploadSignature;
import com.meituan.doraemon.api.basic.ErrorCodeMsg;
import com.meituan.doraemon.api.basic.IModuleMethodArgumentArray;
import com.meituan.doraemon.api.basic.IModuleMethodArgumentMap;
import com.meituan.doraemon.api.basic.IModuleResultCallback;
import com.meituan.doraemon.api.basic.MCBaseModule;
import com.meituan.doraemon.api.basic.MCContext;
import com.meituan.doraemon.modules.basic.ModuleArgumentType;
import com.meituan.doraemon.api.component.imagepicker.model.ImageItem;
import com.meituan.doraemon.api.component.imagepicker.model.ImageParams;
import com.meituan.doraemon.api.component.imagepicker.model.SelectImageResult;
import com.meituan.doraemon.api.component.imagepicker.views.ImagePreviewActivity;
import com.meituan.doraemon.api.image.ImageSourceType;
import com.meituan.doraemon.api.image.SelectImageAdapter;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.permission.IPermissionCallback;
import com.meituan.doraemon.api.thread.MCThreadUtil;
import com.meituan.doraemon.api.upload.DarkWatermarkInfo;
import com.meituan.doraemon.api.upload.SingleImgUploadResult;
import com.meituan.doraemon.api.upload.UploadStatus;
import com.meituan.doraemon.api.utils.BitmapUtil;
import com.meituan.doraemon.api.utils.DataFormatChecker;
import com.meituan.doraemon.api.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Abstract base for the image module; a subclass must supply clipImage and may override
 * saveImageToPhotosAlbum. The picker flow keeps state across calls in mBridgeCallback and
 * limitSize.
 */
public abstract class MCImageBaseModule extends MCBaseModule {

    /**
     * Number of images the picker allows when chooseImage gets no "count" argument.
     */
    public static final int CHOOSE_IMAGE_DEFAULT_MAX_COUNT = 9;

    /**
     * Hard caps on the picker's output size; configImageParams takes the smaller of each cap and
     * limitSize.
     */
    private static final int CHOOSE_IMAGE_MAX_WIDTH_LIMIT = 2048;
    private static final int CHOOSE_IMAGE_MAX_HEIGHT_LIMIT = 2048; // 选择图片的最大分辨率
    private static final String MODULE_NAME = "MCImageModule";
    // 上传图片的token 10分钟有效期
    private static final long validLifeTime = 10 * 60 * 1000;
    /**
     * Callback of the chooseImage call whose result has not come back yet. It is set before the
     * permission request, answered once by onDenied or onActivityResult, then set to null. A
     * second chooseImage that arrives before the result replaces it.
     */
    protected IModuleResultCallback mBridgeCallback;
    protected IModuleResultCallback mCropImageCallback;
    /**
     * Picker size limit in pixels, worked out on first use as 1.5 times the screen height; 0 means
     * not yet worked out. A 1280 px screen gives 1920, which stays under the 2048 caps. A 1920 px
     * screen gives 2880, so the caps of 2048 apply.
     */
    private int limitSize;

    public MCImageBaseModule(MCContext context) {
        super(context);
    }

    @Override
    @NonNull
    public String getModuleName() {
        return MODULE_NAME;
    }

    @Override
    public void invoke(@NonNull String method, final IModuleMethodArgumentMap args, final IModuleResultCallback callback) {
        // Unknown method names are answered through notExistFunctionCallBack and logged with the
        // name.
        switch (method) {
            case "chooseImage":
                chooseImage(args, callback);
                break;
            case "uploadImage":
                uploadImage(args, callback);
                break;
            case "clipImage":
                clipImage(args, callback);
                break;
            case "previewImage":
                previewImage(args, callback);
                break;
            case "saveImageToPhotosAlbum":
                saveImageToPhotosAlbum(args, callback);
                break;
            case "getImageInfo":
                getImageInfo(args, callback);
                break;
            case "compressImage":
                compressImage(args, callback);
                break;
            default:
                ErrorCodeMsg.notExistFunctionCallBack(method, callback);
                MCLog.codeLog(getModuleName(), "MethodKey:" + method);
                break;

        }
    }

    /**
     * 获取图片信息
     *
     * @param args     参数
     * @param callback 回调
     */
    private void getImageInfo(final IModuleMethodArgumentMap args, final IModuleResultCallback callback) {
        // With no callback there is nowhere to send a result or an error, so the call is dropped.
        if (callback == null) {
            return;
        }
        if (args == null) {
            ErrorCodeMsg.paramsErrorCallBack(callback);
            return;
        }
        final String filePath = args.hasKey("src") ? args.getString("src") : null;
        if (TextUtils.isEmpty(filePath)) {
            ErrorCodeMsg.paramsErrorCallBack(callback);
            return;
        }

        // Unlike compressImage, this checks that the file exists before asking for permission, so
        // a missing file fails with 4100 even when the read permission would be refused.
        if (!FileUtils.isFileExist(getContext(), filePath)) {
            ErrorCodeMsg.errorCallBack(4100, callback);
            return;
        }

        String[] permissons = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        getMCContext().requestAPIPermissons("getImageInfo", permissons, new IPermissionCallback() {
            @Override
            public void onGranted(String permission) {
                // Turns src into a file URI and reads its bitmap options. The width, height and
                // MIME type in the reply come from outWidth, outHeight and outMimeType.
                // Orientation is read from the path as given, not from the converted URI.
                Uri uri = BitmapUtil.getFileUri(getContext(), Uri.parse(filePath));

                BitmapFactory.Options options =
                        BitmapUtil.getBoundOptionByUri(getContext(), uri);

                IModuleMethodArgumentMap imageParams = getModuleArgumentFactory().createMethodArgumentMapInstance();

                //图片宽度
                imageParams.putInt("width", options.outWidth);
                //图片高度
                imageParams.putInt("height", options.outHeight);
                //图片路径
                imageParams.putString("path", filePath);
                //图片方向
                imageParams.putString("orientation", BitmapUtil.getImageOrientationDesc(filePath));
                //图片类型
                imageParams.putString("type", options.outMimeType);

                callback.success(imageParams);
            }

            @Override
            public void onDenied(int code, String msg) {
                callback.fail(code, msg);
            }
        });

    }

    /**
     * 压缩图片
     *
     * @param args     参数
     * @param callback 回调
     */
    private void compressImage(final IModuleMethodArgumentMap args, final IModuleResultCallback callback) {
        if (callback == null) {
            return;
        }
        if (args == null) {
            ErrorCodeMsg.paramsErrorCallBack(callback);
            return;
        }
        final String filePath = args.hasKey("src") ? args.getString("src") : null;
        if (TextUtils.isEmpty(filePath)) {
            ErrorCodeMsg.paramsErrorCallBack(callback);
            return;
        }

        // Quality defaults to 80. A supplied value must be a Number, and both the supplied and the
        // default value must then lie in 0..100, ends included; for example 101 or -1 is rejected.
        int quality = 80;
        if (args.hasKey("quality")) {

            if (args.getType("quality") != ModuleArgumentType.Number) {
                ErrorCodeMsg.paramsErrorCallBack(callback);
                return;
            }

            quality = args.getInt("quality");
        }

        if (quality < 0 || quality > 100) {
            ErrorCodeMsg.paramsErrorCallBack(callback);
            return;
        }

        final int finalQuality = quality;
        String[] permissons = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        getMCContext().requestAPIPermissons("compressImage", permissons, new IPermissionCallback() {
            @Override
            public void onGranted(String permission) {

                // The file check runs only after permission is granted, so a refused permission is
                // reported before a missing file.
                if (!FileUtils.isFileExist(getContext(), filePath)) {
                    ErrorCodeMsg.errorCallBack(4100, callback);
                    return;
                }

                // Output goes to the context's temp file path when it has one; otherwise it goes
                // to a "photo" folder under the cache directory. configImageParams picks its
                // folder the same way.
                String tempPath = getMCContext().getTempFilePath(null);
                String cachePath;
                if (TextUtils.isEmpty(tempPath)) {
                    cachePath = BitmapUtil.getCacheDirectory(getContext()) + File.separator + "photo";
                } else {
                    cachePath = tempPath;
                }
                // A null path from BitmapUtil.compressImage counts as compression failure and is
                // answered with 7006.
                String savePath = BitmapUtil.compressImage(getContext(), filePath, finalQuality, cachePath);
                if (savePath != null) {
                    IModuleMethodArgumentMap imageParams = getModuleArgumentFactory().createMethodArgumentMapInstance();
                    imageParams.putString("tempFilePath", savePath);
                    // 压缩后图片的临时文件路径
                    callback.success(imageParams);
                } else {
                    callback.fail(7006,
                            ErrorCodeMsg.getMsg(7006));
                }

            }

            @Override
            public void onDenied(int code, String msg) {
                callback.fail(code, msg);
            }
        });


    }

    /**
     * 保存图片到相册
     *
     * @param args     参数
     * @param callback 回调
     */
    protected void saveImageToPhotosAlbum(final IModuleMethodArgumentMap args, final IModuleResultCallback callback) {
        // A missing argument map or an empty filePath is answered with 3100.
        if (args == null) {
            callback.fail(3100,
                    ErrorCodeMsg.getMsg(3100));
            return;
        }
        final String filePath = args.hasKey("filePath") ? args.getString("filePath") : null;
        if (TextUtils.isEmpty(filePath)) {
            callback.fail(3100,
                    ErrorCodeMsg.getMsg(3100));
            return;
        }

        String[] permissons = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        getMCContext().requestAPIPermissons("saveImageToPhotosAlbum", permissons, new IPermissionCallback() {
            @Override
            public void onGranted(String permission) {
                try {
                    // The current time in milliseconds serves as both title and description of the
                    // album entry.
                    String name = String.valueOf(System.currentTimeMillis());

                    Context context = getContext();
                    if (FileUtils.isFileExist(context, filePath)) {
                        // The URI is turned into a filesystem path. A media-scan broadcast is sent
                        // for that file, and the image is inserted into MediaStore. A
                        // FileNotFoundException from the insert is answered with 7004.
                        String path = BitmapUtil.getPathFromUri(context, Uri.parse(filePath));
                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.fromFile(new File(path))));
                        MediaStore.Images.Media.insertImage(context.getContentResolver(), path, name, name);
                        ErrorCodeMsg.defSuccessCallBack(callback);
                    } else {
                        ErrorCodeMsg.errorCallBack(4100, callback);
                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    ErrorCodeMsg.errorCallBack(7004, callback);
                }

            }

            @Override
            public void onDenied(int code, String msg) {
                if (callback != null) {
                    callback.fail(code, msg);
                }
            }
        });


    }

    /**
     * 选择一张或者选择多张图片
     *
     * @param args     参数
     * @param callback 回调
     */
    private void chooseImage(IModuleMethodArgumentMap args, final IModuleResultCallback callback) {
        if (callback == null) {
            ErrorCodeMsg.paramsErrorCallBack(callback);
            return;
        }
        // Without "count" the limit is 9. A supplied count must be a Number greater than 0.
        int tmpCount = CHOOSE_IMAGE_DEFAULT_MAX_COUNT;
        final List<ImageItem> list;
        if (args != null && args.hasKey("count")) {
            if (args.getType("count") != ModuleArgumentType.Number) {
                ErrorCodeMsg.paramsErrorCallBack(callback);
                return;
            }
            tmpCount = args.getInt("count");
            if (tmpCount <= 0) {
                ErrorCodeMsg.paramsErrorCallBack(callback);
                return;
            }
        }
        list = new ArrayList<>();
        // Pre-selected items must be an Array of Strings no longer than count; for example count 3
        // with four identifiers is rejected. Each string is parsed as a Uri and wrapped in an
        // ImageItem, which the picker shows as already selected.
        if (args != null && args.hasKey("selectedIdentifiers")) {
            if (args.getType("selectedIdentifiers") != ModuleArgumentType.Array) {
                ErrorCodeMsg.paramsErrorCallBack(callback);
                return;
            }
            IModuleMethodArgumentArray selectedIdentifiers = args.getArray("selectedIdentifiers");
            if (tmpCount < selectedIdentifiers.size()) {
                ErrorCodeMsg.paramsErrorCallBack(callback);
                return;
            }
            for (int i = 0; i < selectedIdentifiers.size(); i++) {
                if (selectedIdentifiers.getType(i) != ModuleArgumentType.String) {
                    ErrorCodeMsg.paramsErrorCallBack(callback);
                    return;
                }
                ImageItem imageItem = new ImageItem();
                imageItem.setUri(Uri.parse(selectedIdentifiers.getString(i)));
                list.add(imageItem);
            }
        }
        // Stored before the permission request so that onDenied or onActivityResult can answer the
        // call later.
        mBridgeCallback = callback;
        final int count = tmpCount;

        String[] permissons = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        getMCContext().requestAPIPermissons("chooseImage", permissons, new IPermissionCallback() {
            @Override
            public void onGranted(String permission) {
                // No reply is sent here; the picked images are delivered through onActivityResult.
                SelectImageAdapter.selectImage(getCurrentActivity(), ImageSourceType.ALBUM, list,
                        configImageParams(count));
            }

            @Override
            public void onDenied(int code, String msg) {
                // Clearing the stored callback after failing it makes sure the caller is answered
                // only once.
                if (mBridgeCallback != null) {
                    mBridgeCallback.fail(code, msg);
                    mBridgeCallback = null;
                }

                MCLog.i(MODULE_NAME, "requestAPIPermissions denied");
            }
        });


    }

    /**
     * Builds picker settings: compression 85, and width and height each limited to the smaller of
     * 2048 and limitSize. It also sets the maximum number of images and the folder where picked
     * images are saved.
     */
    private ImageParams configImageParams(int count) {
        if (limitSize == 0) {
            // 限制为屏幕高度的1.5倍
            limitSize = (int) (BitmapUtil.getScreenHeight(getCurrentActivity()) * 1.5);
        }
        String cachePath;

        String tempPath = getMCContext().getTempFilePath(null);
        if (TextUtils.isEmpty(tempPath)) {
            cachePath = BitmapUtil.getCacheDirectory(getContext()) + File.separator + "photo";
        } else {
            cachePath = tempPath;
        }

        ImageParams imageParams = new ImageParams();
        imageParams.setCompression(85);
        imageParams.setMaxWidth(Math.min(CHOOSE_IMAGE_MAX_WIDTH_LIMIT, limitSize));
        imageParams.setMaxHeight(Math.min(CHOOSE_IMAGE_MAX_HEIGHT_LIMIT, limitSize));
        imageParams.setMaxNum(count);
        imageParams.setImgSavePath(cachePath);
        return imageParams;

    }

    /**
     * 上传图片
     *
     * @param args     参数
     * @param callback 回调
     */
    private void uploadImage(final IModuleMethodArgumentMap args, final IModuleResultCallback callback) {
        if (callback == null) {
            return;
        }
        if (args == null) {
            ErrorCodeMsg.paramsErrorCallBack(callback);
            return;
        }
        boolean checkParamValid = true;
        // The three checks are chained with &&, so checking stops at the first argument that
        // fails. Each of expiretime, bucket and authorization must pass DataFormatChecker as a
        // String.
        checkParamValid = checkParamValid && DataFormatChecker.checkParamsValid(args,
                "expiretime", true, ModuleArgumentType.String, true, null);
        checkParamValid = checkParamValid && DataFormatChecker.checkParamsValid(args,
                "bucket", true, ModuleArgumentType.String, true, null);
        checkParamValid = checkParamValid && DataFormatChecker.checkParamsValid(args,
                "authorization", true, ModuleArgumentType.String, true, null);

        if (!checkParamValid) {
            ErrorCodeMsg.paramsErrorCallBack(callback);
            return;
        }

        final IModuleMethodArgumentArray filePathsArg;
        filePathsArg = args.hasKey("filePaths") ? args.getArray("filePaths") : null;

        // At least one file path is required.
        if (filePathsArg == null || filePathsArg.size() == 0) {
            ErrorCodeMsg.paramsErrorCallBack(callback);
            return;
        }

        // 初始化上传图片module
        ImageManager.getInstance().init(getContext());
        final String[] filePaths = new String[filePathsArg.size()];
        for (int i = 0; i < filePathsArg.size(); i++) {
            String filePath = filePathsArg.getString(i);
            if (null != filePath) {
                String absolutePath = getMCContext().filePathTranslateToAbsoluteFilePath(filePath);
                if (TextUtils.isEmpty(absolutePath)) {
                    callback.fail(4119,
                            ErrorCodeMsg.getMsg(4119));
                    return;
                }
                filePath = absolutePath;
                if (!TextUtils.isEmpty(filePath) && !filePath.startsWith("file://")) {
                    filePath = "file://" + filePath;
                }
                filePaths[i] = filePath;
            } else {
                filePaths[i] = "";
            }

        }

        // A missing or empty value becomes "", so the watermark fields and the token still get a
        // non-null string.
        final String bucket = getStringFromRNMap(args, "bucket", "");
        final String authorization = getStringFromRNMap(args, "authorization", "");
        final String expiretimeStr = getStringFromRNMap(args, "expiretime", "");
        final DarkWatermarkInfo darkWatermarkInfo = new DarkWatermarkInfo();


        // 1.没有传水印信息，不添加水印
        // 2.信息不完整，报错
        if (args.hasKey("darkWatermarkInfo") && args.getMap("darkWatermarkInfo") != null) {
            // Missing watermark keys become "". The info is then checked with isValid, and an
            // incomplete set fails the call with 3100 before any upload starts.
            final IModuleMethodArgumentMap darkWatermark = args.getMap("darkWatermarkInfo");
            String watermarkType = darkWatermark.hasKey("type") ? darkWatermark.getString("type") : "";
            String watermarkMarkId = darkWatermark.hasKey("markId") ? darkWatermark.getString("markId") : "";
            String watermarkMarkText = darkWatermark.hasKey("markText") ? darkWatermark.getString("markText") : "";

            darkWatermarkInfo.setType(watermarkType)
                    .setMarkId(watermarkMarkId)
                    .setText(watermarkMarkText);

            if (!darkWatermarkInfo.isValid()) {
                callback.fail(3100,
                        ErrorCodeMsg.getMsg(3100));
                return;
            }
        }

        long expiretime = 0;  // 为了保证抛异常时下面的token能构造出一个合法但是为默认的UploadSignature instance
        try {
            // An expiretime that cannot be parsed is only logged; the upload still goes ahead with
            // 0.
            expiretime = Long.parseLong(expiretimeStr);
        } catch (NumberFormatException e) {
            MCLog.codeLog(getModuleName(), new Throwable("uploadImage expiretimeStr :" + expiretimeStr));
        }
        // The signature combines the authorization, the parsed expiretime and the 10-minute
        // lifetime from validLifeTime.
        final UploadSignature uploadToken = new UploadSignature(authorization, expiretime, validLifeTime);
        // These lists are filled in onNext and read in onCompleted. Both run on the single io
        // thread that subscribeOn picks, one path after another.
        final List<String> successUrlList = new ArrayList<>(); // TODO 并发情况下考虑用线程安全的容器
        final List<String> failPathList = new ArrayList<>();
        final List<SingleImgUploadResult> uploadResultList = new ArrayList<>();
        final Observer observer = new Observer<SingleImgUploadResult>() {
            @Override
            public void onCompleted() {
                Log.e(MODULE_NAME, "onCompleted: " + Thread.currentThread().getName());
                // All succeeded when every path produced a success URL, and all failed when every
                // path landed in failPathList; anything else is partial. For example, 3 paths with
                // 2 successes and 1 failure give PARTIAL_SUCCESS. A result whose status was never
                // set to SUCCESS or FAIL is counted in neither list, so 3 paths with 0 successes
                // and 2 failures also give PARTIAL_SUCCESS.
                UploadStatus uploadStatus = successUrlList.size() == filePaths.length
                        ? UploadStatus.ALL_SUCCESS : failPathList.size() == filePaths.length
                        ? UploadStatus.ALL_FAIL : UploadStatus.PARTIAL_SUCCESS;
                IModuleMethodArgumentMap resultArg = getModuleArgumentFactory().createMethodArgumentMapInstance();
                resultArg.putInt("status", uploadStatus.getCode());
                resultArg.putArray("successUrls", MCImageBaseModule.this.strListToRNArray(successUrlList));
                resultArg.putArray("failPaths", MCImageBaseModule.this.strListToRNArray(failPathList));
                resultArg.putArray("uploadResults", MCImageBaseModule.this.uploadResultListToRNList(uploadResultList));
                callback.success(resultArg);
            }

            @Override
            public void onError(Throwable throwable) {
                // An exception thrown while mapping ends the stream. onCompleted then never runs,
                // and the caller gets only the generic context error.
                MCLog.codeLog(getModuleName(), throwable);
                ErrorCodeMsg.contextErrorCallBack(callback);
            }

            @Override
            public void onNext(SingleImgUploadResult result) {
                // uploadResults gets an entry for every path, whatever its status, while
                // successUrls and failPaths are filtered by status.
                if (result.status == SingleImgUploadResult.Status.SUCCESS) {
                    successUrlList.add(result.successUrl);
                } else if (result.status == SingleImgUploadResult.Status.FAIL) {
                    failPathList.add(result.filePath);
                }
                uploadResultList.add(result);
            }
        };

        String[] permissons = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        getMCContext().requestAPIPermissons("uploadImage", permissons, new IPermissionCallback() {
            @Override
            public void onGranted(String permission) {
                // Observable.from emits the paths in order, and map uploads each one synchronously
                // through PhotoUploader.upload. subscribeOn moves the whole chain to an io thread.
                // There is no observeOn, so the observer, and with it the callback, runs on that
                // io thread.
                Observable.from(filePaths)
                        .map(new Func1<String, SingleImgUploadResult>() {
                            @Override
                            public SingleImgUploadResult call(String filePath) {
                                long startTime = System.currentTimeMillis();
                                final SingleImgUploadResult result = new SingleImgUploadResult();
                                result.filePath = filePath;
                                UploadConfig.Builder builder = new UploadConfig.Builder(bucket, null);
                                // Watermark settings are added only when the info passed isValid.
                                if (darkWatermarkInfo.isValid()) {
                                    builder.withSize(darkWatermarkInfo.getType(),
                                            darkWatermarkInfo.getMode(),
                                            darkWatermarkInfo.getWatermarkResource());
                                }
                                UploadConfig config = builder.withSignature(uploadToken)
                                        .withListener(new UploadListener() {
                                            @Override
                                            public void onUploadSucceed(String url) {
                                                // The listener only records the status on this
                                                // path's result object. The URLs are taken from the
                                                // UploadResult returned by upload.
                                                result.status = SingleImgUploadResult.Status.SUCCESS;
                                            }

                                            @Override
                                            public void onUploadFailed(int retcode, String errorMsg) {
                                                result.status = SingleImgUploadResult.Status.FAIL;
                                                StringBuilder sb = new StringBuilder();
                                                sb.append("filePath = ");
                                                sb.append(filePath);
                                                sb.append("bucket = ");
                                                sb.append(bucket);
                                                sb.append("expiretime = ");
                                                sb.append(expiretimeStr);
                                                sb.append("errorCode = ");
                                                sb.append(retcode);
                                                sb.append("errorMsg = ");
                                                sb.append(errorMsg);
                                                Log.e("MCImageModule", "onUploadFailed: " + sb.toString());
                                                MCLog.codeLog(MCImageBaseModule.this.getModuleName(), "upload image fail: " + sb.toString());
                                            }

                                            @Override
                                            public void onUploadProgress(final long currentBytes, final long totalBytes) {
                                            }
                                        })
                                        // TODO 压缩提供接口、宽高压缩等 临时添加true
                                        .withCompress(true).build();
                                UploadResult uploadResult = PhotoUploader.upload(BitmapUtil.getPathFromUri(getContext(), Uri.parse(filePath)), config);
                                result.successUrl = uploadResult.photoUrl;
                                result.watermarkUrl = uploadResult.watermarkUrl;
                                return result;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .subscribe(observer);

            }

            @Override
            public void onDenied(int code, String msg) {
                callback.fail(code, msg);
            }
        });


    }


    /**
     * 预览图片
     *
     * @param args     参数
     * @param callback 回调
     */
    private void previewImage(final IModuleMethodArgumentMap args, final IModuleResultCallback callback) {
        // Needs a callback and a non-empty "urls" Array.
        if (callback == null || args == null) {
            ErrorCodeMsg.paramsErrorCallBack(callback);
            return;
        }

        int pos = 0;

        final IModuleMethodArgumentArray stringArray;
        stringArray = args.hasKey("urls") && args.getType("urls") == ModuleArgumentType.Array ? args.getArray("urls") :
                null;

        if (stringArray == null || stringArray.size() == 0) {
            ErrorCodeMsg.paramsErrorCallBack(callback);
            return;
        }

        final ArrayList<Uri> list = new ArrayList<>(stringArray.size());
        String string;

        // Empty entries are skipped, so "current" is looked up in the filtered list. For example,
        // urls [a, "", b] with current b gives position 1. An unknown or empty current starts the
        // preview at 0.
        for (int i = 0; i < stringArray.size(); i++) {
            if (!TextUtils.isEmpty(string = stringArray.getString(i))) {
                list.add(Uri.parse(string));
            }
        }
        string = args.hasKey("current") ? args.getString("current") : null;
        if (!TextUtils.isEmpty(string)) {
            pos = list.indexOf(Uri.parse(string));
            if (pos == -1) {
                pos = 0;
            }
        }

        final int finalPos = pos;
        String[] permissons = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        getMCContext().requestAPIPermissons("previewImage", permissons, new IPermissionCallback() {
            @Override
            public void onGranted(String permission) {
                // The preview needs a live activity to start from; without one the caller gets a
                // context error instead of success.
                if (getCurrentActivity() == null) {
                    ErrorCodeMsg.contextErrorCallBack(callback);
                } else {
                    startPreviewActivity(list, finalPos);
                    callback.success(null);
                }
            }

            @Override
            public void onDenied(int code, String msg) {
                callback.fail(code, msg);
            }
        });


    }

    /**
     * Starts ImagePreviewActivity with the URIs as the "selected" extra and the starting index as
     * "pos". It relies on the caller having checked that getCurrentActivity is not null.
     */
    private void startPreviewActivity(ArrayList<Uri> list, int pos) {
        Intent intent = new Intent(getCurrentActivity(), ImagePreviewActivity.class);
        intent.putExtra("select_mode", false);
        intent.putExtra("selected", list);
        intent.putExtra("pos", pos);
        intent.putExtra("event", 1);
        getCurrentActivity().startActivity(intent);
    }


    /**
     * Implemented by subclasses; invoke sends "clipImage" here.
     */
    protected abstract void clipImage(final IModuleMethodArgumentMap args, final IModuleResultCallback callback);

    @Override
    public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent intent) {
        // Only request code 1 is handled, and the work is moved to the UI thread before the stored
        // callback is answered.
        if (requestCode == 1) {
            MCThreadUtil.executeOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A missing intent or a result other than RESULT_OK fails the pending pick
                    // with 3000 and clears it.
                    if (intent == null || resultCode != Activity.RESULT_OK) {
                        if (mBridgeCallback != null) {
                            mBridgeCallback.fail(3000,
                                    ErrorCodeMsg.getMsg(3000));
                            mBridgeCallback = null;
                        }
                        return;
                    }

                    // A result with no pending chooseImage call is ignored.
                    if (mBridgeCallback == null) {
                        return;
                    }

                    SelectImageResult selectImageResult = intent.getParcelableExtra(
                            "callbackResultFromPickImageKey");

                    // Format result
                    IModuleMethodArgumentMap resultArg = getModuleArgumentFactory().createMethodArgumentMapInstance();
                    IModuleMethodArgumentArray tempFiles =
                            getModuleArgumentFactory().createMethodArgumentArrayInstance();

                    // A result with no selected images still succeeds, with an empty tempFiles
                    // array.
                    if (selectImageResult != null && selectImageResult.getSelectImageList() != null &&
                            !selectImageResult.getSelectImageList().isEmpty()) {
                        List<ImageItem> selectedlist = selectImageResult.getSelectImageList();
                        for (ImageItem imageItem : selectedlist) {
                            IModuleMethodArgumentMap arg = getModuleArgumentFactory().createMethodArgumentMapInstance();
                            // The identifier is the item's original URI, or its final URI when
                            // there is none. The path is the final URI, or "" when there is none.
                            arg.putString("identifier", (imageItem.getUri() != null
                                    ? imageItem.getUri()
                                    : imageItem.getFinalUri()).toString());
                            arg.putString("path", imageItem.getFinalUri() != null
                                    ? imageItem.getFinalUri().toString()
                                    : "");
                            arg.putInt("size", imageItem.getSize());
                            tempFiles.pushMap(arg);
                        }
                    }
                    resultArg.putArray("tempFiles", tempFiles);

                    mBridgeCallback.success(resultArg);

                    // Cleared so that a later activity result cannot answer the same call a second
                    // time.
                    mBridgeCallback = null;
                }

            });
        }

    }

    /**
     * Returns def when the map is null, the key is empty, the key is missing or the stored string
     * is empty; otherwise it returns the stored string.
     */
    public static String getStringFromRNMap(IModuleMethodArgumentMap map, String key, String def) {
        if (map == null || TextUtils.isEmpty(key)) {
            return def;
        }
        String res = null;
        if (map.hasKey(key)) {
            res = map.getString(key);
        }

        if (TextUtils.isEmpty(res)) {
            return def;
        } else {
            return res;
        }
    }

    /**
     * Copies the strings in order into a bridge array; a null list gives null rather than an empty
     * array.
     */
    public IModuleMethodArgumentArray strListToRNArray(List<String> urlList) {
        if (urlList == null) {
            return null;
        }
        IModuleMethodArgumentArray result = getModuleArgumentFactory().createMethodArgumentArrayInstance();
        for (String url : urlList) {
            result.pushString(url);
        }
        return result;
    }

    /**
     * Turns each upload result into a map of filePath, successUrl and watermarkUrl. A null entry
     * becomes a null element, so positions still match the input list.
     */
    public IModuleMethodArgumentArray uploadResultListToRNList(List<SingleImgUploadResult> uploadResultList) {
        if (uploadResultList == null) {
            return null;
        }
        IModuleMethodArgumentArray result = getModuleArgumentFactory().createMethodArgumentArrayInstance();
        for (SingleImgUploadResult uploadResult : uploadResultList) {
            if (uploadResult == null) {
                result.pushNull();
                continue;
            }
            IModuleMethodArgumentMap resultElement = getModuleArgumentFactory().createMethodArgumentMapInstance();
            resultElement.putString("filePath", uploadResult.filePath);
            resultElement.putString("successUrl", uploadResult.successUrl);
            resultElement.putString("watermarkUrl", uploadResult.watermarkUrl);
            result.pushMap(resultElement);
        }
        return result;
    }
}
