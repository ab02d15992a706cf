/*
 * Starts the video selection or recording screens and keeps the selection limits in static fields
 * that both launch methods overwrite. Those values last across calls, and any value a call does
 * not supply keeps what an earlier call set. launch parses JSON arguments with Gson, updates the
 * limits, stores the callback for getListener and opens the selection screen. launchWithParams
 * takes the same limits as parameters and opens either the selection or the recording screen,
 * asking for camera and microphone permission first when recording.
 */
package com.dianping.video.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import com.dianping.util.PermissionCallbacks;
import com.dianping.util.TextUtils;
import com.dianping.utils.PermissionUtils2;
import com.dianping.utils.ToastUtils;
import com.dianping.video.activity.SelectVideoActivity;
import com.dianping.video.interfaces.UploadCallback;
import com.dianping.video.model.ChooseVideoArgs;
import com.dianping.video.shopshortvideo.ui.RecordShortVideoActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class VideoChooser
{
	static {
		com.meituan.android.paladin.b.a("4ddbb667beb39646ae207f635d2d8d06");
	}

	//视频时长，单位：秒
	public static int maxDuration = 10;
	//视频大小: 50MB
	public static int maxFileSize = 50 * 1024 * 1024;
	//最小时长，单位：秒
	public static int minDuration = 1;
	/**
	 * Unlike the numeric limits, edit and compress are overwritten on every launch call, whatever
	 * the arguments hold.
	 */
	public static boolean edit = true;
	public static boolean compress = true;

	public static int columns = 4;

	/**
	 * A non-empty type string replaces this list with a new one rather than adding to it.
	 */
	public static List<String> allowedTypes = Arrays.asList("*.mp4","*.mov","*.3gp","*.3g2");
	/**
	 * chooseVideo回调函数存储
	 */
    private static Map<String,UploadCallback> listeners = new ConcurrentHashMap<String, UploadCallback>();

	/**
	 * 调用选择视频参数校验
	 */
	public static void launch(final Activity activity, JSONObject jsonObject, @NonNull UploadCallback callback){
		// A null jsonObject gives default ChooseVideoArgs, so edit and compress take that class's
		// defaults.
		ChooseVideoArgs videoArgs;
		if(jsonObject != null) {
			Gson gson = new GsonBuilder().create();
			videoArgs = gson.fromJson(jsonObject.toString(),
					ChooseVideoArgs.class);
		}else{
			videoArgs = new ChooseVideoArgs();
		}
		compress = videoArgs.isCompress();

		if(!TextUtils.isEmpty(videoArgs.getType())){
			allowedTypes = new ArrayList<>();
		    // Pieces are split on commas and empty ones skipped, so "*.mp4,,*.mov" gives two
		    // entries; pieces are not trimmed.
		    String[] types = videoArgs.getType().split(",");
		    for(int i = 0; i < types.length; i++){
		    	if(!TextUtils.isEmpty(types[i])){
		    		allowedTypes.add(types[i]);
		    	}
		    }
		}

		if(videoArgs.getMaxTimeLen() > 0){
			maxDuration = videoArgs.getMaxTimeLen();
		}
		if(videoArgs.getMinTimeLen() > 0){
			minDuration = videoArgs.getMinTimeLen();
		}
		// Only a toast is shown, and the launch goes on with the inverted limits.
		if(maxDuration < minDuration){
			ToastUtils.showToast(activity, "视频最大限制时长不能小于最小时长");
		}
		if(videoArgs.getColumns() > 0){
		    columns = videoArgs.getColumns();
		}
		if(videoArgs.getMaxSize() > 0 ){
		    // maxSize is read as megabytes, so 20 becomes 20,971,520 bytes; 2048 or more overflows
		    // int.
		    maxFileSize = videoArgs.getMaxSize() * 1024 * 1024;
		}
		edit = videoArgs.isEdit();

        Intent intent = new Intent(activity, SelectVideoActivity.class);
        intent.putExtra("arguments_video_select", videoArgs);

        // The callback is stored under its hash code, and the key travels in the intent so the
        // selection screen can fetch it with getListener. Each launch replaces any earlier entry.
        String key = String.valueOf(callback.hashCode());
        listeners.clear();
        listeners.put(key,callback);

        intent.putExtra("select_video_listener",key);
        // The result comes back to the activity's onActivityResult with request code 1000.
        activity.startActivityForResult(intent,1000);
	}

	/**
	 * Returns null for an empty key or a key not in the map, such as one from an earlier launch.
	 */
	public static UploadCallback getListener(String key){
	    if(TextUtils.isEmpty(key)){
            return null;
	    }

	    return listeners.get(key);
    }
	
	/**
	 * Here maxFileSize is taken as bytes as given, unlike launch, and no callback is registered.
	 */
	public static void launchWithParams(final Activity activity, final int target, int maxTimeLen, boolean canEdit, boolean isShouldCompress, int maxFileSize, String supportedType, int minTimeLen, final int requestCode) {
	    if(maxTimeLen > 0){
            VideoChooser.maxDuration = maxTimeLen;
        }
        if(minTimeLen > 0){
            VideoChooser.minDuration = minTimeLen;
        }
        if(VideoChooser.maxDuration < VideoChooser.minDuration){
            ToastUtils.showToast(activity, "视频最大限制时长小于最小限制时长");
        }
        edit = canEdit;
        compress = isShouldCompress;
        if (maxFileSize > 0) {
            VideoChooser.maxFileSize = maxFileSize;
        }
        if (!TextUtils.isEmpty(supportedType)) {
            allowedTypes = new ArrayList<>();
            String[] types = supportedType.split(",");
            for(int i = 0; i < types.length; i++){
                if(!TextUtils.isEmpty(types[i])){
                    allowedTypes.add(types[i]);
                }
            }
        }
        // Permission is only checked for target 1, the recording screen.
        if (target == 1 && !PermissionUtils2.hasCameraAndMicPermission()) {
            PermissionUtils2.requestCameraAndMicPermission(new PermissionCallbacks.PermissionCallback() {
                @Override
                public void onPermissionCheckCallback(int i, String[] strings, int[] ints) {
                    // Both of the first two grant results must be granted; otherwise nothing
                    // starts and the caller is not told.
                    if (ints[0] == PackageManager.PERMISSION_GRANTED && ints[1] == PackageManager.PERMISSION_GRANTED) {
                        startTarget(activity, target, requestCode);
                    }
                }
            });
        } else {
            startTarget(activity, target, requestCode);
        }
    }

    /**
     * Target 1 opens the recording screen and any other value opens the selection screen, with no
     * extras attached.
     */
    public static void startTarget(Activity activity, int target, int requestCode) {
        Intent intent = new Intent(activity, SelectVideoActivity.class);
        Intent cameraIntent = new Intent(activity, RecordShortVideoActivity.class);
        Intent intentType = (target == 1) ? cameraIntent : intent;
        activity.startActivityForResult(intentType, requestCode);
    }

	/**
	 * 将视频时长 int 为秒格式化
	 */
	public static String formatDuration(int duration){
	    // 125 gives "2分钟5秒", 60 gives "1分钟", and 0 or a negative value gives an empty string.
	    int min = duration / 60;
	    int sec = duration % 60;

        StringBuilder sb = new StringBuilder();
        if(min > 0){
            sb.append(min);
            sb.append("分钟");
        }

        if(sec > 0){
            sb.append(sec);
            sb.append("秒");
        }
        
        return sb.toString();
    }
}
