/*
 * Defines integer error codes, grouped by area, and maps each code to a Chinese message. The
 * static block fills a SparseArray once, when the class loads. getMsg returns an empty string for
 * any code without an entry.
 */
package com.meituan.doraemon.base;

import android.util.SparseArray;

import com.meituan.android.paladin.b;

public class ErrorCodeMsg {
    static {
        b.a("9348ec39c4a0092a8bc68d9bb04e1893");
    }

    /**
     * basic
     */
    public static final int BASIC_ERROR_CODE_NOT_EXIST_FUNCTION                    = 1001;
    /**
     * Basic codes step by two from 1001 to 1013, so each code has its own value.
     */
    public static final int BASIC_ERROR_CODE_PARAMS_ERROR                          = 1003;
    public static final int BASIC_ERROR_CODE_NO_LOGIN                              = 1005;
    public static final int BASIC_ERROR_CODE_RESOURCE_LIMITE                       = 1007;
    public static final int BASIC_ERROR_CODE_LOGOUT_FAIL                           = 1009;
    public static final int BASIC_ERROR_CODE_GET_USER_FAIL                         = 1013;
    /**
     * This device code sits in the basic group, apart from the scan failure code 8001.
     */
    public static final int DEVICE_ERROR_CODE_GET_SCREEN_BRIGHTNESS_FAIL           = 1101;

    /**
     * permission
     */
    public static final int PERMISSION_ERROR_CODE_USER_REJECT_TO_JS                = 5001;
    /**
     * Permission codes are 5001–5005 plus 5150 and 5180. No other range here overlaps them.
     */
    public static final int PERMISSION_ERROR_CODE_PRAMAS_INVALIDE                  = 5003;
    public static final int PERMISSION_ERROR_CODE_INVALIDE_STATE                   = 5005;
    public static final int PERMISSION_ERROR_CODE_USER_REJECT                      = 5150;
    public static final int PERMISSION_ERROR_CODE_NO_PERIMISSIONS_INVOKE_API       = 5180;

    /**
     * cache
     */
    public static final int CACHE_ERROR_CODE_NON_SUPPORT_TYPE                      = 4001;
    /**
     * Cache codes run over odd values 4001–4013. File codes start at 4100, so the two groups stay
     * apart.
     */
    public static final int CACHE_ERROR_CODE_READ_FIAL                             = 4003;
    public static final int CACHE_ERROR_CODE_REMOVE_FIAL                           = 4005;
    public static final int CACHE_ERROR_CODE_CLEAR_FIAL                            = 4007;
    public static final int CACHE_ERROR_CODE_GET_INFO_FIAL                         = 4009;
    public static final int CACHE_ERROR_CODE_FULL                                  = 4011;
    public static final int CLEAR_STORAGE_FILE_AND_CACHE_ERROR                     = 4013;

    /**
     * file
     */
    public static final int FILE_ERROR_CODE_MAKE_DIR_FAIL                          = 4101;
    /**
     * File codes are declared out of numeric order (4107 before 4103, and 4100 near the end).
     * Every value is still distinct, so the map entries do not collide.
     */
    public static final int FILE_ERROR_CODE_WRITE_FIAL                             = 4107;
    public static final int FILE_ERROR_CODE_READ_FIAL                              = 4103;
    public static final int FILE_ERROR_CODE_DELETE_FIAL                            = 4105;
    public static final int FILE_ERROR_CODE_NO_EXSITS_FILE                         = 4100;
    public static final int FILE_ERROR_CODE_SAVE_FILE_FAIL                         = 4111;
    public static final int FILE_ERROR_CODE_RENAME_FILE_FAIL                       = 4113;
    public static final int FILE_ERROR_CODE_FULL                                   = 4115;
    public static final int FILE_ERROR_CODE_ALREADY_EXSITS_FILE                    = 4117;

    /**
     * device
     */
    public static final int DEVICE_SCAN_CODE_ERROR_CODE_FAIL                       = 8001;


    /**
     * network
     */
    public static final int NETWORK_REQUEST_ERROR_CODE_FAIL                        = 6001;

    /**
     * The hundreds digit separates upload (6101) and download (6201) from a general request
     * failure (6001).
     */
    public static final int NETWORK_UPLOAD_FILE_FAIL                               = 6101;
    public static final int NETWORK_DOWNLOAD_FILE_FAIL                             = 6201;

    /**
     * Image
     */
    public static final int IMAGE_SELECT_IMAGE_ERROR_CODE_FAIL                     = 7001;
    /**
     * Image codes are consecutive, 7001–7006, unlike the odd steps used elsewhere.
     */
    public static final int IMAGE_UPLOAD_ERROR_CODE_FAIL                           = 7002;
    public static final int IMAGE_CROP_ERROR_CODE_FAIL                             = 7003;
    public static final int IMAGE_SAVE_IMAGE_TO_ALBUM_FAIL                         = 7004;
    public static final int IMAGE_GET_IMAGE_INFO_FAIL                              = 7005;
    public static final int IMAGE_COMPRESS_IMAGE_FAIL                              = 7006;

    /**
     * map
     */
    public static final int MAP_REQUEST_ERROR_CODE_FAIL                            = 7101;

    /**
     * video
     */
    public static final int VIDEO_SELECT_VIDEO_ERROR_CODE_FAIL                    = 7201;
    /**
     * Video codes are 7201 and 7202, directly after the map band.
     */
    public static final int VIDEO_SAVE_VIDEO_TO_ALBUM_FAIL                         = 7202;

    /**
     * Keyed by primitive int, so lookups do not box. Only the private put writes to it, and put is
     * called only from the static block below.
     */
    private static final SparseArray<String> codeMsgMap = new SparseArray<>();

    /**
     * A repeated code would overwrite the earlier message. Every constant above has a distinct
     * value, so no entry is lost.
     */
    private static void put(int code, String msg) {
        codeMsgMap.put(code, msg);
    }

    static {
        // Static initialisers run in text order, so this block must stay below the codeMsgMap
        // declaration. Otherwise put would run against a null map.
        put(BASIC_ERROR_CODE_NOT_EXIST_FUNCTION, "不存在相关功能");
        put(BASIC_ERROR_CODE_PARAMS_ERROR, "参数不正确");
        put(BASIC_ERROR_CODE_NO_LOGIN, "未登录账户");
        put(BASIC_ERROR_CODE_RESOURCE_LIMITE, "资源受限");
        put(BASIC_ERROR_CODE_LOGOUT_FAIL, "账户无法退出");
        put(BASIC_ERROR_CODE_GET_USER_FAIL, "无法获取用户信息");
        put(DEVICE_ERROR_CODE_GET_SCREEN_BRIGHTNESS_FAIL, "无法获取当前屏幕亮度");

        put(PERMISSION_ERROR_CODE_USER_REJECT_TO_JS, "拒绝了相关的权限请求");
        put(PERMISSION_ERROR_CODE_PRAMAS_INVALIDE, "参数错误");
        put(PERMISSION_ERROR_CODE_INVALIDE_STATE, "有问题的状态");
        put(PERMISSION_ERROR_CODE_USER_REJECT, "用户拒绝授权");
        put(PERMISSION_ERROR_CODE_NO_PERIMISSIONS_INVOKE_API, "小程序无权限");

        put(CACHE_ERROR_CODE_NON_SUPPORT_TYPE, "不支持的类型");
        put(CACHE_ERROR_CODE_READ_FIAL, "读取失败");
        put(CACHE_ERROR_CODE_REMOVE_FIAL, "删除失败");
        put(CACHE_ERROR_CODE_CLEAR_FIAL, "清除失败");
        put(CACHE_ERROR_CODE_GET_INFO_FIAL, "获取缓存信息失败");
        put(CACHE_ERROR_CODE_FULL, "缓存数据已满");
        put(CLEAR_STORAGE_FILE_AND_CACHE_ERROR, "无法清除小程序的存储数据");

        put(FILE_ERROR_CODE_MAKE_DIR_FAIL, "无法创建文件夹");
        put(FILE_ERROR_CODE_WRITE_FIAL, "写文件失败");
        put(FILE_ERROR_CODE_READ_FIAL, "读取失败");
        put(FILE_ERROR_CODE_DELETE_FIAL, "删除失败");
        put(FILE_ERROR_CODE_NO_EXSITS_FILE, "文件不存在");
        put(FILE_ERROR_CODE_SAVE_FILE_FAIL, "保存文件失败");
        put(FILE_ERROR_CODE_RENAME_FILE_FAIL, "重命名文件失败");
        put(FILE_ERROR_CODE_FULL, "文件存储已满");
        put(FILE_ERROR_CODE_ALREADY_EXSITS_FILE, "文件已存在");

        put(NETWORK_REQUEST_ERROR_CODE_FAIL, "网络请求失败");

        put(NETWORK_UPLOAD_FILE_FAIL, "上传文件失败");
        put(NETWORK_DOWNLOAD_FILE_FAIL, "下载文件失败");

        put(IMAGE_SELECT_IMAGE_ERROR_CODE_FAIL, "选择图片失败");
        put(IMAGE_UPLOAD_ERROR_CODE_FAIL, "图片上传失败");
        put(IMAGE_CROP_ERROR_CODE_FAIL, "filePath不能为空");
        put(IMAGE_SAVE_IMAGE_TO_ALBUM_FAIL, "保存图片到系统相册失败");
        put(IMAGE_GET_IMAGE_INFO_FAIL, "获取图片信息失败");
        put(IMAGE_COMPRESS_IMAGE_FAIL, "压缩图片失败");

        put(MAP_REQUEST_ERROR_CODE_FAIL, "地图有问题");

        put(VIDEO_SELECT_VIDEO_ERROR_CODE_FAIL, "选择视频失败");
        put(VIDEO_SAVE_VIDEO_TO_ALBUM_FAIL, "保存视频到系统相册失败");

        // Registration order does not affect lookup; this entry is simply added last.
        put(DEVICE_SCAN_CODE_ERROR_CODE_FAIL, "扫码失败");

    }

    /**
     * For example, getMsg(1005) returns the not-logged-in message. getMsg(1011) finds no entry, so
     * it returns the empty-string default.
     */
    public static String getMsg(int errCode) {
        return codeMsgMap.get(errCode, "");
    }
}
