/*
 * Keeps video-picking settings (duration limits, size cap, edit and compress flags, grid columns,
 * accepted suffixes) in static fields. Each entry point overwrites some of them and then opens a
 * picker or recording screen for a result. Because the values are process-wide statics, the last
 * call wins, and values a call does not change stay from earlier calls. The JSON entry point also
 * stores its listener in a map keyed by the listener's hash code and passes only that key in the
 * intent, so the receiver must use getVideoSelectedListener to get it back. secondTOString formats
 * a duration for display.
 */
package com.dianping.video.util;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.dianping.util.PermissionCheckHelper;
import com.dianping.util.TextUtils;
import com.dianping.utils.JlaPermissionHelper;
import com.dianping.utils.JlaShowToastUtil;
import com.dianping.video.activity.SelectVideoActivity;
import com.dianping.video.interfaces.OnVideoSelectedListener;
import com.dianping.video.model.ChooseVideoArgs;
import com.dianping.video.shopshortvideo.ui.RecordShortVideoActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class SelectVideoUtil {
    public static final int REQ_UPLOAD_VIDEO = 0xC9;
    public static int maxSec = 10;//最大时间，默认10s
    /**
     * Held in bytes, so the default is 50 * 1024 * 1024 = 52,428,800.
     */
    public static int maxSize = 50 * 1024 * 1024;//max size 视频最大限制

    public static int minSec = 1;
    public static boolean editAble = true;//允许编辑

    public static boolean compressAble = true;//允许压缩

    public static int columns = 4;

    /**
     * Entries keep the "*." prefix exactly as given. Every entry point replaces the whole list
     * rather than adding to it.
     */
    public static List<String> mSupportSuffix = Arrays.asList("*.mp4", "*.mov", "*.3gp", "*.3g2");//支持的视频格式

    /**
     * Keyed by the listener's hashCode as a decimal string. After a JSON selectVideo call it holds
     * exactly one entry.
     */
    private static Map<String, OnVideoSelectedListener> mMediaSelectCallbackCache = new ConcurrentHashMap<>();

    static {
        b.a("4ddbb667beb39646ae207f635d2d8d06");
    }

    /**
     * 打开视频选择页
     *
     * @param activity
     * @param maxSec      最大时长
     * @param editAble    允许编辑
     * @param compressAble 允许压缩
     */

    public static void selectVideo(final Activity activity, int maxSec, boolean editAble, boolean compressAble, int maxSize,
            String type, int requestCode) {
        // Zero or negative values leave the previous static value in place, so 0 means
        // "unchanged", not "no limit".
        if (maxSec > 0) {
            SelectVideoUtil.maxSec = maxSec;
        }
        SelectVideoUtil.editAble = editAble;
        SelectVideoUtil.compressAble = compressAble;
        if (maxSize > 0) {
            SelectVideoUtil.maxSize = maxSize;
        }
        // The type string is comma-separated, and empty pieces are dropped: "*.mp4,,*.mov" yields
        // two entries. Pieces are not trimmed, so " *.mov" keeps its leading space.
        if (!TextUtils.isEmpty(type)) {
            mSupportSuffix = new ArrayList<String>();
            String[] arrays = type.split(",");
            for (int i = 0; i < arrays.length; i++) {
                if (!TextUtils.isEmpty(arrays[i])) {
                    mSupportSuffix.add(arrays[i]);
                }
            }
        }
        Intent intent = new Intent(activity, SelectVideoActivity.class);
        // The result is delivered to the caller's onActivityResult under the request code the
        // caller supplied.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 打开视频选择页
     *
     * @param activity
     * @param chooseVideoJson      选择参数
     */

    public static void selectVideo(final Activity activity, JSONObject chooseVideoJson, @NonNull OnVideoSelectedListener listener) {
        // A null JSON object falls back to the no-argument ChooseVideoArgs defaults.
        ChooseVideoArgs chooseVideoArgs;
        if (chooseVideoJson != null) {
            Gson gson = new GsonBuilder().create();
            // The JSON is serialized to text and mapped by Gson onto ChooseVideoArgs fields.
            chooseVideoArgs = gson.fromJson(chooseVideoJson.toString(), ChooseVideoArgs.class);
        } else {
            chooseVideoArgs = new ChooseVideoArgs();
        }

        // The compress flag, like the edit flag below, is always overwritten. The numeric fields
        // change only when the parsed value is positive.
        compressAble = chooseVideoArgs.isCompress();

        if (!TextUtils.isEmpty(chooseVideoArgs.getType())) {
            mSupportSuffix = new ArrayList<String>();
            String[] arrays = chooseVideoArgs.getType().split(",");
            for (int i = 0; i < arrays.length; i++) {
                if (!TextUtils.isEmpty(arrays[i])) {
                    mSupportSuffix.add(arrays[i]);
                }
            }
        }
        if (chooseVideoArgs.getMaxTimeLen() > 0) {
            maxSec = chooseVideoArgs.getMaxTimeLen();
        }
        if (chooseVideoArgs.getMinTimeLen() > 0) {
            SelectVideoUtil.minSec = chooseVideoArgs.getMinTimeLen();
        }
        // This check only shows a toast; the screen is still opened with both values as they
        // stand.
        if (maxSec < minSec) {
            JlaShowToastUtil.showToast(activity, "视频最大限制时长不能小于最小时长");
        }
        if (chooseVideoArgs.getColumns() > 0) {
            columns = chooseVideoArgs.getColumns();
        }

        if (chooseVideoArgs.getMaxSize() > 0) {
            // Here the size arrives in megabytes and is converted to bytes, for example 20 becomes
            // 20,971,520. The other overloads take bytes directly.
            maxSize = chooseVideoArgs.getMaxSize() * 1024 * 1024;
        }
        editAble = chooseVideoArgs.isEdit();

        Intent intent = new Intent(activity, SelectVideoActivity.class);
        intent.putExtra("arguments_video_select", chooseVideoArgs);
        // Each call replaces any earlier entry.
        String listenerKey = String.valueOf(listener.hashCode());
        mMediaSelectCallbackCache.clear();
        mMediaSelectCallbackCache.put(listenerKey, listener);
        intent.putExtra("select_video_listener", listenerKey);
        // The request code is fixed at 1000 for this overload.
        activity.startActivityForResult(intent, 1000);
    }

    /**
     * Returns null for an empty key or an unknown key. A lookup does not remove the entry; it
     * stays until the next JSON selectVideo clears the map.
     */
    public static OnVideoSelectedListener getVideoSelectedListener(String listenerKey) {
        if (TextUtils.isEmpty(listenerKey)) {
            return null;
        }
        return mMediaSelectCallbackCache.get(listenerKey);
    }
    public static void selectAddVideo(final Activity activity, final int type, int maxSec, boolean editAble, boolean compressAble,
            int maxSize, String supportSuffix, int minSecond, final int requestCode) {
        if (maxSec > 0) {
            SelectVideoUtil.maxSec = maxSec;
        }
        if (minSecond > 0) {
            SelectVideoUtil.minSec = minSecond;
        }
        // Compares the stored values after both updates, so a limit set by an earlier call can
        // trigger the warning. The screen still opens.
        if (SelectVideoUtil.maxSec < SelectVideoUtil.minSec) {
            JlaShowToastUtil.showToast(activity, "视频最大限制时长小于最小限制时长");
        }
        SelectVideoUtil.editAble = editAble;
        SelectVideoUtil.compressAble = compressAble;
        if (maxSize > 0) {
            SelectVideoUtil.maxSize = maxSize;
        }
        if (!TextUtils.isEmpty(supportSuffix)) {
            mSupportSuffix = new ArrayList<String>();
            String[] arrays = supportSuffix.split(",");
            for (int i = 0; i < arrays.length; i++) {
                if (!TextUtils.isEmpty(arrays[i])) {
                    mSupportSuffix.add(arrays[i]);
                }
            }
        }

        // Type 1 needs camera and audio permission. If either is missing, they are requested, and
        // the screen opens only when both results equal 0 (granted). If permission is denied,
        // nothing is launched.
        if (type == 1 && !JlaPermissionHelper.hasCameraAudioPermission()) {
            JlaPermissionHelper.requestCameraAudioPermission(new PermissionCheckHelper.PermissionCallbackListener() {
                @Override
                public void onPermissionCheckCallback(int code, String[] permissions, int[] grantResults) {
                    if (grantResults[0] == 0 && grantResults[1] == 0) {
                        gotoSelectVideo(activity,type,requestCode);
                    }
                }
            });
        } else {
            gotoSelectVideo(activity,type,requestCode);
        }
    }

    /**
     * Type 1 opens the recorder; any other value opens the picker.
     */
    public static void gotoSelectVideo(final Activity activity, final int type, final int requestCode) {
        Intent intent = new Intent(activity, SelectVideoActivity.class);
        if (type == 1) {//拍摄视频
            intent = new Intent(activity, RecordShortVideoActivity.class);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * For example, 125 gives minute 2 and second 5, so the result is "2分钟5秒". An input of 60 gives
     * "1分钟", and 0 or any negative input gives an empty string.
     */
    public static String secondTOString(int second) {
        int minute = second / 60;
        second = second % 60;
        StringBuilder result = new StringBuilder();
        if (minute > 0) {
            result.append(minute).append("分钟");
        }
        if (second > 0) {
            result.append(second).append("秒");
        }
        return result.toString();
    }

}
