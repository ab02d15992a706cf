/*
 * Exposes image operations to a script bridge: invoke maps a method key to handlers for picking,
 * uploading, cropping, previewing, saving, inspecting and compressing images, each answering
 * through an IModuleResultCallback. Each handler asks the MCContext for runtime permissions and
 * does its work only in onGranted, passing the denial code and message to the callback otherwise.
 * Picking and cropping hand off to activities, so their callbacks are kept in mBridgeCallback and
 * mCropImageCallback and settled later in onActivityResult, which clears them. Uploading runs on
 * an RxJava io thread and reports one summary of uploaded URLs and failed paths when the stream
 * ends.
 */
package com.meituan.doraemon.modules;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.imagemanager.base.IMUploadEnvironment;
import com.dianping.imagemanager.utils.uploadphoto.MTChannelUploader;
import com.dianping.imagemanager.utils.uploadphoto.UploadPhotoListener;
import com.dianping.imagemanager.utils.uploadphoto.UploadToken;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.base.ErrorCodeMsg;
import com.meituan.doraemon.component.imagepicker.model.ImageItem;
import com.meituan.doraemon.component.imagepicker.model.ImageParams;
import com.meituan.doraemon.component.imagepicker.model.SelectImageResult;
import com.meituan.doraemon.component.imagepicker.views.ImageCropActivity;
import com.meituan.doraemon.component.imagepicker.views.ImagePreviewActivity;
import com.meituan.doraemon.image.ImageSourceType;
import com.meituan.doraemon.image.SelectImageAdapter;
import com.meituan.doraemon.log.MCLog;
import com.meituan.doraemon.modules.basic.IModuleMethodArgumentArray;
import com.meituan.doraemon.modules.basic.IModuleMethodArgumentMap;
import com.meituan.doraemon.modules.basic.IModuleResultCallback;
import com.meituan.doraemon.modules.basic.MCBaseModule;
import com.meituan.doraemon.modules.basic.MCContext;
import com.meituan.doraemon.permission.IPermissionCallback;
import com.meituan.doraemon.thread.MCThreadUtil;
import com.meituan.doraemon.upload.UploadRes;
import com.meituan.doraemon.upload.UploadStatus;
import com.meituan.doraemon.utils.BitmapUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * One instance keeps the pending picker and crop callbacks between a request and its activity
 * result, so each of those two flows can have only one caller waiting at a time.
 */
public class MCImageModule extends MCBaseModule {

    private static final String MODULE_NAME = "MCImageModule";

    /**
     * Passed as the third argument of every UploadToken built in uploadImage; 10 * 60 * 1000 gives
     * 600,000 ms.
     */
    private static final long validLifeTime = 10 * 60 * 1000; // ms

    /**
     * Cached maximum width and height for picked images; zero means not yet computed, and
     * configImageParams fills it on first use.
     */
    private int limitSize;
    /**
     * Caller of chooseImage waiting for the picker result; set before permissions are asked and
     * nulled after it is settled, so a second chooseImage call before the first finishes replaces
     * the first caller.
     */
    private IModuleResultCallback mBridgeCallback;
    /**
     * Caller of clipImage waiting for the crop activity result under request code 1001; nulled
     * once success or failure is sent.
     */
    private IModuleResultCallback mCropImageCallback;

    static {
        b.a("2e76dc4f0b10ca3df68ba4a6c30363a4");
    }

    public MCImageModule(MCContext mcContext) {
        super(mcContext);
    }

    /**
     * Keys with no handler fail with 1001 when a callback is present, and are logged even when the
     * callback is null.
     */
    @Override
    public void invoke(@NonNull String methodKey, IModuleMethodArgumentMap args, IModuleResultCallback callback) {
        switch (methodKey) {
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
                getImageInfo(args,callback);
                break;
            case "compressImage":
                compressImage(args, callback);
                break;
            default:
                if (callback != null) {
                    callback.fail(1001, ErrorCodeMsg.getMsg(1001));
                }
                MCLog.codeLog(getModuleName(), "MethodKey:" + methodKey);
        }
    }
// 获取图片信息
    private void getImageInfo(IModuleMethodArgumentMap args, IModuleResultCallback callback) {
        // Without a callback there is nowhere to report, so the call does nothing, including no
        // permission request.
        if (callback == null) {
            return;
        }
// 检查传递的参数是否为空
        if (args == null) {
            callback.fail(1003, ErrorCodeMsg.getMsg(1003));
            return;
        }
// 从 args 中获取图片路径 filePath
        final String filePath = args.hasKey("src") ? args.getString("src") : null;

        if (TextUtils.isEmpty(filePath)) {
            callback.fail(1003, ErrorCodeMsg.getMsg(1003));
            return;
        }
// 定义READ_EXTERNAL_STORAGE权限字符串数组
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
// 调用 getMCContext().requestAPIPermissons 方法检查权限是否已经被授权。如果权限尚未被授予，则会请求用户授予相应的权限。
        getMCContext().requestAPIPermissons("getImageInfo", permissions, new IPermissionCallback() {
            @Override
            public void onGranted(String permission) {
                 // 创建 fileUri 对象，获取文件的 URI
                Uri fileUri = BitmapUtil.getFileUri(getContext(), Uri.parse(filePath));
                // 使用获取到的文件 URI 调用 BitmapUtil.getBoundOptionByUri 方法来获取图像的边界选项
                BitmapFactory.Options options = BitmapUtil.getBoundOptionByUri(getContext(), fileUri);

                //创建一个 MethodArgumentMap
                IModuleMethodArgumentMap moduleArgs = getModuleArgumentFactory()
                        .createMethodArgumentMapInstance();

                // Width, height and MIME type come from the Options returned for the resolved URI,
                // while "path" echoes the caller's src string unchanged.
                moduleArgs.putInt("width", options.outWidth);
                moduleArgs.putInt("height", options.outHeight);

                moduleArgs.putString("path", filePath);
                // Orientation is read from the original src string, not from the resolved fileUri
                // used for the size.
                moduleArgs.putString("orientation", BitmapUtil.getImageOrientationDesc(filePath));
                moduleArgs.putString("type",options.outMimeType);
                callback.success(moduleArgs);
            }

            @Override
            public void onDenied(int errorCode, String errorMessage) {
                 // Denial passes the permission layer's own code and message through rather than a
                 // module error code.
                 callback.fail(errorCode, errorMessage);
            }
        });
    }
// 压缩图片
    private void compressImage(IModuleMethodArgumentMap args, IModuleResultCallback callback) {
        // Same guard as the other handlers: no callback, no work.
        if (callback == null) {
            return;
        }
// 检查传递的参数是否为空
        if (args == null) {
            callback.fail(1003, ErrorCodeMsg.getMsg(1003));
            return;
        }
// 从 args 中获取图片路径 filePath
        final String filePath = args.hasKey("src") ? args.getString("src") : null;
// 从 args 中获取质量值 quality
        final int quality = args.hasKey("quality") ? args.getInt("quality") : 80;
// 检查文件路径和质量值是否有效
        if (TextUtils.isEmpty(filePath) || quality < 0 || quality > 100) {
            callback.fail(1003, ErrorCodeMsg.getMsg(1003));
            return;

        }
// 定义 READ_EXTERNAL_STORAGE 和  WRITE_EXTERNAL_STORAGE 权限字符串数组
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        getMCContext().requestAPIPermissons("compressImage", permissions, new IPermissionCallback() {
            @Override
            public void onGranted(String permission) {

                // Output goes to the context's temp path when one is given; otherwise to a "photo"
                // entry under the cache directory, the same fallback used by configImageParams and
                // clipImage.
                String tempFilePath = getMCContext().getTempFilePath(null);
                if (TextUtils.isEmpty(tempFilePath)) {
                    String defaultCachePath = BitmapUtil.getCacheDirectory(getContext());
                    tempFilePath = defaultCachePath + File.separator + "photo";
                }
// 获取压缩后的文件路径 compressImagePath
                String compressImagePath = BitmapUtil.compressImage(getContext(), filePath, quality, tempFilePath);

                // A null result from BitmapUtil.compressImage is the only failure signal here and
                // maps to error 7006.
                if (compressImagePath != null) {
                         // 成功回调
               IModuleMethodArgumentMap moduleArgs = getModuleArgumentFactory()
                        .createMethodArgumentMapInstance();
                // The returned path is whatever compressImage reports, which may differ from
                // tempFilePath.
                moduleArgs.putString("tempFilePath", compressImagePath);
                callback.success(moduleArgs);
                } else {
                    // 压缩失败回调
                    callback.fail(7006,ErrorCodeMsg.getMsg(7006));
                }
            }

            @Override
            public void onDenied(int errorCode, String errorMessage) {
                callback.fail(errorCode, errorMessage);
            }
        });
    }

 // 保存图片到相册
    private void saveImageToPhotosAlbum(IModuleMethodArgumentMap args, IModuleResultCallback callback) {
        // No callback means no permission request and no save.
        if (callback == null) {
            return;
        }
// 检查传递的参数是否为空
        if (args == null) {
            callback.fail(1003, ErrorCodeMsg.getMsg(1003));
            return;
        }
// 从 args 中获取图片路径 filePath
        final String filePath = args.hasKey("filePath") ? args.getString("filePath") : null;
// 检查文件路径是否有效
        if (TextUtils.isEmpty(filePath)) {
            callback.fail(1003, ErrorCodeMsg.getMsg(1003));
            return;
        }
// 定义 READ_EXTERNAL_STORAGE 和  WRITE_EXTERNAL_STORAGE 权限字符串数组
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Both read and write storage are requested because the image is read from its path and
        // inserted into the media store.
        getMCContext().requestAPIPermissons("saveImageToPhotosAlbum", permissions, new IPermissionCallback() {
            @Override
            public void onGranted(String permission) {
                // Only FileNotFoundException is caught and mapped to 7004; any other exception
                // from path resolution, the broadcast or insertImage escapes this callback.
                try {
                         // 使用当前时间的毫秒数作为保存时的图片名称
                    String imgTitle = String.valueOf(System.currentTimeMillis());
                        // 将 file URI 转换为实际的文件路径
                    String imgPath = BitmapUtil.getPathFromUri(getContext(), Uri.parse(filePath));
                // 发送广播以触发媒体扫描
                    getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(imgPath))));

                // 执行图片插入操作
                // insertImage 的第一个参数是ContentResolver,第二个参数imgPath表示图片路径,第三个参数imgTitle表示图片保存时的名称,第四个参数表示图片的描述
                MediaStore.Images.Media.insertImage(getContext().getContentResolver(), imgPath, imgTitle, imgTitle);
                 // 执行成功回调
                callback.success(null);
                } catch (FileNotFoundException e) {
                    //失败回调
                    e.printStackTrace();
                    // 调用 callback.fail 出错，回调错误信息
                    callback.fail(7004,ErrorCodeMsg.getMsg(7004));
                }
            }

            @Override
            public void onDenied(int errorCode, String errorMessage) {
                callback.fail(errorCode, errorMessage);
            }
        });
    }

    //选择相册图片(chooseImage)
    private void chooseImage(final IModuleMethodArgumentMap params, IModuleResultCallback callback) {
         // 检查传入的回调是否为空
        if (callback == null) {
            // Returns before storing anything, so an earlier pending picker callback is left in
            // place.
            return;
        }

        // 设置回调
        this.mBridgeCallback = callback;

        // 定义需要请求权限的数组
        String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // 请求权限
        getMCContext().requestAPIPermissons("chooseImage", permissions, new IPermissionCallback() {
            @Override
            public void onGranted(String permission) {
// 检查传入的参数是否为空
                if (params == null) {
                     // 当传入参数为空时，调用回调并声明错误
                    mBridgeCallback.fail(1003, ErrorCodeMsg.getMsg(1003));
                    // Cleared after failing so a later activity result cannot answer the same
                    // caller twice.
                    mBridgeCallback = null;
                    return;
                }
// JS传入对应的参数
                // 获取传入的最大选择数量
                int maxCount = params.hasKey("count") ? params.getInt("count") : 9;

                // The result comes back through onActivityResult under request code 1, where
                // mBridgeCallback is answered.
                SelectImageAdapter.selectImage(getCurrentActivity(), ImageSourceType.ALBUM, configImageParams(maxCount));
            }

            @Override
            public void onDenied(int errorCode, String errorMessage) {
                // 当权限被拒绝时，调用回调并声明错误
                if (mBridgeCallback != null) {
                    // Guarded because mBridgeCallback is a shared field that another path may
                    // already have settled and cleared.
                    mBridgeCallback.fail(errorCode, errorMessage);
                    mBridgeCallback = null;
                }
                MCLog.i(MODULE_NAME, "requestAPIPermissions denied");
            }
        });
    }
 // 定义一个私有方法 configImageParams，接受一个整数类型的参数 maxCount
    private ImageParams configImageParams(int maxCount) {
        // 检查 limitSize 是否为 0，如果是则进行初始化
        if (limitSize == 0) {
            // 获取屏幕高度，并乘以 1.5 得到 limitSize
            limitSize = (int) (BitmapUtil.getScreenHeight(getCurrentActivity()) * 1.5); //默认屏幕高度的1.5倍
        }

        // 获取临时文件路径
        String tempFilePath = getMCContext().getTempFilePath(null);

        // 如果临时文件路径为空，使用默认缓存路径并添加文件名
        if (TextUtils.isEmpty(tempFilePath)) {
            // Fallback when the context gives no temp path, matching compressImage and clipImage.
            String defaultCachePath = BitmapUtil.getCacheDirectory(getContext());
            tempFilePath = defaultCachePath + File.separator + "photo";
        }

        // 创建新的 ImageParams 对象
        ImageParams imageParams = new ImageParams();

        // 设置图片参数
        imageParams.setCompression(90);             // 压缩率为 90
        // Width and height share one bound, so a landscape image is limited by the same value
        // derived from screen height.
        imageParams.setMaxWidth(limitSize);         // 最大宽度为 limitSize
        imageParams.setMaxHeight(limitSize);        // 最大高度为 limitSize
        imageParams.setMaxNum(maxCount);            // 最大选择数量为 maxCount
        imageParams.setImgSavePath(tempFilePath);   // 图片保存路径为 tempFilePath

        // 返回配置好的 imageParams
        return imageParams;
    }
    // 定义一个方法用于上传图片
    private void uploadImage(IModuleMethodArgumentMap args, IModuleResultCallback callback) {

        // No callback means no upload at all.
        if (callback == null) {
            return;
        }

        // A missing "filePaths" key fails early, before the uploader environment is initialised.
        if ((args == null || !args.hasKey("filePaths"))) {
            callback.fail(1003, ErrorCodeMsg.getMsg(1003));
            return;
        }

        // Uploader environment is initialised with the application context on each call, before
        // any MTChannelUploader.uploadPhoto call below.
        IMUploadEnvironment.getInstance().ensureInit(getContext());
    // 从 'filePaths' 键获取文件路径数组
        IModuleMethodArgumentArray filePathRNArray = args.getArray("filePaths");

        // 检查多幅图片的地址
        if (filePathRNArray == null) {
            callback.fail(1003, ErrorCodeMsg.getMsg(1003));
            return;
        }

        // 获取图片数组,Android端的文件路径开头需要加上 "file://" 标记
        final String[] filePaths = new String[filePathRNArray.size()];
        for (int i = 0; i < filePathRNArray.size(); ++i) {
            String filePath = filePathRNArray.getString(i);
            if (filePath != null) {
                filePaths[i] = filePath.startsWith("file://") ? filePath : "file://" + filePath;
            } else {
                filePaths[i] = "";
            }
        }

        // 获取存储桶
        final String bucket = getStringFromRNMap(args, "bucket", "");
        // 获取权限信息
        final String authorization = getStringFromRNMap(args, "authorization", "");
        // 获取过期时间
        final String expiretimeStr = getStringFromRNMap(args, "expiretime", "");

        // Stays 0 if expiretime is missing or not a number; the parse failure is logged and the
        // upload still proceeds.
        long lExpiretimeStr = 0L;
        try {
            // 解析过期时间字符串
            lExpiretimeStr = Long.parseLong(expiretimeStr);
        } catch (NumberFormatException e) {
            MCLog.codeLog(getModuleName(), new Throwable("uploadImage expiretimeStr :" + expiretimeStr));
        }

        // 创建上传令牌
        final UploadToken mt_token = new UploadToken(authorization, lExpiretimeStr, validLifeTime);

        // 成功上传列表
        final List<String> successUrlList = new ArrayList<>();
        // 失败上传列表
        final List<String> failPathList = new ArrayList<>();

         // 创建一个处理上传结果的观察者
        Observer<UploadRes> observer = new Observer<UploadRes>() {
            @Override
            public void onCompleted() {
                Log.e("MCImageModule", "onCompleted: " + Thread.currentThread().getName());


                UploadStatus uploadStatus;
                // Status from counts: 3 files with 3 successes is ALL_SUCCESS, 3 failures
                // ALL_FAIL, anything else PARTIAL_SUCCESS; an empty filePaths array gives 0 == 0
                // and so ALL_SUCCESS.
                if (successUrlList.size() == filePaths.length) {
                    uploadStatus = UploadStatus.ALL_SUCCESS;
                } else if (failPathList.size() == filePaths.length) {
                    uploadStatus = UploadStatus.ALL_FAIL;
                } else {
                    uploadStatus = UploadStatus.PARTIAL_SUCCESS;
                }

                IModuleMethodArgumentMap returnMap = getModuleArgumentFactory()
                        .createMethodArgumentMapInstance();

                IModuleMethodArgumentArray successUrlRNArray = getModuleArgumentFactory()
                        .createMethodArgumentArrayInstance();
                IModuleMethodArgumentArray failPathRNArray = getModuleArgumentFactory()
                        .createMethodArgumentArrayInstance();

                strListToRNArray(successUrlList,successUrlRNArray);
                strListToRNArray(failPathList,failPathRNArray);

                returnMap.putInt("status", uploadStatus.getCode());
                returnMap.putArray("successUrls", successUrlRNArray);
                returnMap.putArray("failPaths", failPathRNArray);

                // Runs on the io thread the stream was subscribed on, so the callback is not moved
                // to the main thread here.
                callback.success(returnMap);
            }

            @Override
            public void onError(Throwable e) {
                MCLog.codeLog(getModuleName(),e);
                // Treats every file not yet counted as failed, relying on results arriving in
                // input order: with 3 files and 1 result counted, i starts at 1 and adds
                // filePaths[1] and filePaths[2].
                for (int i = successUrlList.size() + failPathList.size(); i < filePaths.length; i++) {
                    failPathList.add(filePaths[i]);
                }
                // Reuses onCompleted so an error still yields one summary result instead of a
                // separate failure.
                onCompleted();
            }

            @Override
            public void onNext(UploadRes uploadRes) {
                // A result whose status is neither SUCCESS nor FAIL is added to no list, which
                // then prevents ALL_SUCCESS and ALL_FAIL.
                if (uploadRes.status == UploadRes.Status.SUCCESS) {
                    successUrlList.add(uploadRes.path);

                } else if (uploadRes.status == UploadRes.Status.FAIL) {
                    failPathList.add(uploadRes.path);

                }
            }
        };

        // 请求 API 权限
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        getMCContext().requestAPIPermissons("uploadImage", permissions, new IPermissionCallback() {
            @Override
            public void onGranted(String permission) {
                // 使用 RxJava 进行异步上传
                Observable.from(filePaths).map(new Func1<String, UploadRes>() {
                    @Override
                    public UploadRes call(final String filePath) {
                        Log.e("MCImageModule", "call: " + filePath + Thread.currentThread().getName());
                        // The map returns this same object once uploadPhoto returns; the listener
                        // methods below fill its path and status.
                        final UploadRes uploadRes = new UploadRes();
                        // 上传图片
                        MTChannelUploader.uploadPhoto(BitmapUtil.getPathFromUri(getContext(), Uri.parse(filePath)), null, new UploadPhotoListener() {
                            @Override
                            public void onUploadSucceed(String imagePath) {
                                Log.e("MCImageModule", "onUploadSucceed: " + imagePath + Thread.currentThread().getName());
                                uploadRes.path = imagePath;
                                uploadRes.status = UploadRes.Status.SUCCESS;
                            }

                            @Override
                            public void onUploadFailed(int errorcode, String errormsg) {
                                // On failure the local URI is kept as the path so it can be
                                // reported in failPaths.
                                uploadRes.path = filePath;
                                uploadRes.status = UploadRes.Status.FAIL;
                                String error_info = "filePath = " + filePath + "bucket = " + bucket + "expiretime = "
                                        + expiretimeStr + "errorCode = " + errorcode + "errorMsg = " + errormsg;
                                Log.e("MCImageModule", "onUploadFailed: " + error_info);
                                MCLog.codeLog(getModuleName(), "upload image fail: " + error_info);
                            }

                            @Override
                            public void onUploadProgress(long uploaded, long total) {}
                        }, bucket, mt_token);

                        return uploadRes;
                    }
                }).subscribeOn(Schedulers.io()).subscribe(observer);
            }

            @Override
            public void onDenied(int errorCode, String errorMessage) {
                callback.fail(errorCode, errorMessage);
            }
        });
    }

    // 定义裁剪图片的方法
    private void clipImage(IModuleMethodArgumentMap args, IModuleResultCallback callback) {
        // 检查回调是否为空，如果为空则直接返回
        if (callback == null) {
            return;
        }

        // 从参数中获取文件路径，如果没有则默认为空字符串
        String filePath = getStringFromRNMap(args, "filePath", "");
        // 检查文件路径是否为空，如果为空则调用回调并声明错误
        if (TextUtils.isEmpty(filePath)) {
            callback.fail(7003, ErrorCodeMsg.getMsg(7003));
            return;
        }
        // 设置回调
        this.mCropImageCallback = callback;

         // 从参数中获取宽度和高度的缩放比例，如果没有则默认为 1.0
        double widthScale = args.hasKey("widthScale") ? args.getDouble("widthScale") : 1.0;
        double heightScale = args.hasKey("heightScale") ? args.getDouble("heightScale") : 1.0;

        // 定义需要请求权限的数组
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // 请求权限
        getMCContext().requestAPIPermissons("clipImage", permissions, new IPermissionCallback() {
            @Override
            public void onGranted(String permission) {
                // 如果权限被授予，则创建 URI 并获取临时文件路径
                Uri uri = Uri.parse("doraemon://doraemon.meituan.com/img-crop?imgUrl=" + Uri.encode(filePath) + "&widthScale=" + widthScale + "&heightScale=" + heightScale);
                String tempFilePath = getMCContext().getTempFilePath(null);
                // 如果临时文件路径为空，则使用默认缓存路径
                if (TextUtils.isEmpty(tempFilePath)) {
                    String defaultCachePath = BitmapUtil.getCacheDirectory(getContext());
                    tempFilePath = defaultCachePath + File.separator + "photo";
                }
                // 创建意图并启动 ImageCropActivity
                Intent intent = new Intent(getCurrentActivity(), ImageCropActivity.class);
                // The crop activity receives both the save location as an extra and the crop
                // settings as its data URI.
                intent.putExtra("savePath", tempFilePath);
                intent.setData(uri);
                // Request code 1001 is what onActivityResult matches to settle mCropImageCallback.
                getCurrentActivity().startActivityForResult(intent, 1001);
            }

            @Override
            public void onDenied(int errorCode, String errorMessage) {
                // 如果权限被拒绝，则调用回调并声明错误
                if (mCropImageCallback == callback) {
                    mCropImageCallback = null;
                }
                callback.fail(errorCode, errorMessage);
            }
        });
    }
// 定义 previewImage 方法，接受一个 IModuleMethodArgumentMap 对象和一个 IModuleResultCallback 对象作为参数
    private void previewImage(IModuleMethodArgumentMap args, IModuleResultCallback callback) {
        // 检查回调是否为空，如果为空则直接返回
        if (callback == null) {
            return;
        }

        // Null args and a missing or empty "urls" array both fail with 1003.
        if (args == null) {
            callback.fail(1003, ErrorCodeMsg.getMsg(1003));
            return;
        }
// 从args获取名为 "urls" 的 IModuleMethodArgumentArray 对象
        final IModuleMethodArgumentArray urlArray = args.hasKey("urls") ? args.getArray("urls") : null;
        // 如果 urlArray 为空或大小为 0 则回调错误，并直接返回
        if (urlArray == null || urlArray.size() == 0) {
            callback.fail(1003, ErrorCodeMsg.getMsg(1003));
            return;
        }
// 创建一个 ArrayList 对象 uriList 用于存储解析后的 URI
        final ArrayList<Uri> uriList = new ArrayList<>(urlArray.size());
        // Empty or null URL strings are skipped, so uriList can be shorter than the input and
        // later indices shift.
        for (int i = 0; i < urlArray.size(); i++) {
            String imageUrl = urlArray.getString(i);
            if (!TextUtils.isEmpty(imageUrl)) {
                Uri uri = Uri.parse(imageUrl);
                uriList.add(uri);
            }
        }
        // 从 args 中获取名为 "current" 的字符串，如果没有则设置为空字符串
        String current = args.hasKey("current") ? args.getString("current") : "";
        // 初始化变量 position 为 0
        int position = 0;
        // 如果 current 不为空，则将其转换为 URI 对象，并在 uriList 中查找其索引位置，将找到的索引位置赋值给 position 变量
        if (!TextUtils.isEmpty(current)) {
            Uri currentUri = Uri.parse(current);
            // Position is looked up in the filtered list: urls ["a", "", "b"] with current "b"
            // gives uriList [a, b] and position 1; a current not in the list gives -1.
            position = uriList.indexOf(currentUri);
        }
  // 定义 READ_EXTERNAL_STORAGE 和  WRITE_EXTERNAL_STORAGE 权限字符串数组
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // Copied into a final local because position is reassigned above and the anonymous
        // callback must capture a final value.
        final int finalPosition = position;
        getMCContext().requestAPIPermissons("previewImage", permissions, new IPermissionCallback() {
            @Override
            public void onGranted(String permission) {
                // 调用回调并声明成功
                callback.success(null);
                startPreviewActivity(uriList, finalPosition);
            }

            @Override
            public void onDenied(int errorCode, String errorMessage) {
                // 如果权限被拒绝，则调用回调并声明错误
                callback.fail(errorCode, errorMessage);
            }
        });
    }
// 定义启动预览活动的方法
    private void startPreviewActivity(ArrayList<Uri> uriList, int position) {

        // Opens the preview in view-only mode with the chosen list and start index; nothing is
        // expected back, so startActivity is used rather than startActivityForResult.
        Intent intent = new Intent(getCurrentActivity(), ImagePreviewActivity.class);
        intent.putExtra("select_mode", false);
        intent.putExtra("selected", uriList);
        intent.putExtra("pos", position);
        intent.putExtra("event", 1);
        getCurrentActivity().startActivity(intent);
    }

 // 处理选择图片和裁剪图片完成后的结果
    @Override
    public void onActivityResult(Activity activity, final int requestCode, final int resultCode, final Intent intent) {
        // Results are handled on the main thread; request code 1 is the picker result and 1001 the
        // crop result, others are ignored.
        MCThreadUtil.executeOnUiThread(new Runnable() {  // execute on main thread
            @Override
            public void run() {
                // 选择图片的结果
                if (requestCode == 1) {

                    // Cancel or a missing intent fails the picker caller with 7001 and clears it
                    // so it is answered only once.
                    if (intent == null || resultCode != Activity.RESULT_OK) {
                        if (mBridgeCallback != null) {
                            mBridgeCallback.fail(7001, ErrorCodeMsg.getMsg(7001));
                            mBridgeCallback = null;
                        }
                        return;
                    }

                    // A result with no waiting caller, for example after a denial already settled
                    // it, is dropped.
                    if (mBridgeCallback == null) {
                        return;
                    }

                    SelectImageResult selectImageResult = (SelectImageResult) intent.getParcelableExtra("callbackResultFromPickImageKey");
                    IModuleMethodArgumentMap moduleArgs = getModuleArgumentFactory()
                            .createMethodArgumentMapInstance();

                    IModuleMethodArgumentArray tempFiles =  getModuleArgumentFactory()
                            .createMethodArgumentArrayInstance();

                    // An absent or empty selection still succeeds, with an empty tempFiles array.
                    if (selectImageResult != null && selectImageResult.getSelectImageList() != null && !selectImageResult.getSelectImageList().isEmpty()) {
                        for (ImageItem imageItem : selectImageResult.getSelectImageList()) {
                            IModuleMethodArgumentMap tempFile = getModuleArgumentFactory()
                                    .createMethodArgumentMapInstance();
                            // An item without a final URI is reported with path "" rather than
                            // being skipped, so the array has one entry per selected item.
                            tempFile.putString("path", imageItem.getFinalUri() == null ? "" : imageItem.getFinalUri().toString());
                            tempFile.putInt("size", imageItem.getSize());
                            tempFiles.pushMap(tempFile);
                        }
                    }

                    moduleArgs.putArray("tempFiles", tempFiles);
                    mBridgeCallback.success(moduleArgs);
                    mBridgeCallback = null;

                } else if (requestCode == 1001) {
                    // 裁剪图片的结果

                    if (intent == null || resultCode != Activity.RESULT_OK || mCropImageCallback == null) {
                        if (mCropImageCallback != null) {
                            mCropImageCallback.fail(7003, ErrorCodeMsg.getMsg(7003));
                            mCropImageCallback = null;
                        }
                        return;
                    }

                    String path = intent.getStringExtra("filePath");
                    // A successful result without a "filePath" extra is still treated as a crop
                    // failure.
                    if (TextUtils.isEmpty(path)) {
                        mCropImageCallback.fail(7003, ErrorCodeMsg.getMsg(7003));
                        mCropImageCallback = null;
                        return;
                    }
                    IModuleMethodArgumentMap moduleArgs = getModuleArgumentFactory()
                            .createMethodArgumentMapInstance();
                    moduleArgs.putString("filePath", path);

                    mCropImageCallback.success(moduleArgs);
                    mCropImageCallback = null;
                }
            }
        });
    }

    /**
     * Returns defaultValue when the map is null, the key is empty or absent, or the stored string
     * is empty; only a non-empty value replaces it, so {"bucket": ""} with default "x" gives "x".
     */
    public static String getStringFromRNMap(IModuleMethodArgumentMap imma, String key, String defaultValue) {
        String res = defaultValue;
        if(imma == null || TextUtils.isEmpty(key)){
            return res;
        }

        String tmp_res = null;
        if (imma.hasKey(key)) {
            tmp_res = imma.getString(key);
        }

        if(!TextUtils.isEmpty(tmp_res)){
            res =  tmp_res;
        }

        return res;
    }


    /**
     * Appends every string in order to the existing array, keeping what it already holds; null
     * entries are pushed as they are, and a null list or array makes this a no-op.
     */
    public static void strListToRNArray(List<String> urlList,IModuleMethodArgumentArray result) {
        if(urlList == null ||result == null)
            return;
        for(String url:urlList){
            result.pushString(url);
        }
    }

    @Override
    @NonNull
    public String getModuleName() {
        // Also used as the tag for codeLog calls throughout the module.
        return MODULE_NAME;
    }

}
