/*
 * Shows a live stream in a floating overlay window and tears it down again. createSmallWindow
 * builds the MLiveFloatPlayerView once, adds it to the WindowManager and starts the stream.
 * removeSmallWindow and backToPlayer stop playback, remove the view and clear the field, so a
 * later create builds a new view. killSmallWindow and backToPlayer also stop the owning service,
 * and backToPlayer then opens the given URI as a new screen.
 */
package com.dianping.live.live.livefloat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.WindowManager;

import com.dianping.util.ViewUtils;
import com.meituan.android.paladin.b;

public class MLiveFloatPlayerManager {

    private MLiveFloatPlayerService mLiveFloatPlayerService;
    private MLiveFloatPlayerModel mLiveFloatPlayerModel;
    private MLiveFloatPlayerView mLiveFloatPlayerView;
    /**
     * Cached from the first context passed to getWindowManager and reused for every later add and
     * remove.
     */
    private WindowManager mWindowManager;

    static {
        b.a("cac7550151e8236711aa7394d2f07dd8");
    }

    MLiveFloatPlayerManager(@NonNull MLiveFloatPlayerService service,@NonNull MLiveFloatPlayerModel model){
        this.mLiveFloatPlayerService = service;
        this.mLiveFloatPlayerModel = model;
    }

    public void createSmallWindow(Context context) {
        WindowManager windowManager = getWindowManager(context);
        // Does nothing when a view already exists, so repeated calls don't stack overlays.
        if (mLiveFloatPlayerView == null) {
            mLiveFloatPlayerView = new MLiveFloatPlayerView(context, this);
            int screenWidth = ViewUtils.getScreenWidthPixels(context);
            int screenHeight = ViewUtils.getScreenHeightPixels(context);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            // 设置Window type
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // API 26 and above use the application overlay type. API 25 uses TYPE_PHONE, APIs
                // 19 to 24 use TYPE_TOAST, and anything older falls back to TYPE_PHONE.
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                params.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                params.type = WindowManager.LayoutParams.TYPE_TOAST;
            } else {
                params.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
            params.format = PixelFormat.RGBA_8888;// 设置图片格式，效果为背景透明
            // FLAG_NOT_TOUCH_MODAL passes touches outside the window to the windows behind it.
            // FLAG_KEEP_SCREEN_ON keeps the display awake while the overlay is shown.
            int flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        // 设置Window flag
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE//這個添加可移動和點擊外部透傳
                        | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
            params.flags = flags;
            // 设置Window重力位置
            params.gravity = Gravity.START | Gravity.TOP;
            // 设置宽、高
            params.width = MLiveFloatPlayerView.viewWidth;
            params.height = MLiveFloatPlayerView.viewHeight;
            // 设置初始位置
            params.x = screenWidth - ViewUtils.dip2px(context, 105);
            params.y = screenHeight - ViewUtils.dip2px(context, 227);
            // Params are set on the view before it is added, and the stream starts only after
            // addView.
            mLiveFloatPlayerView.setParams(params);
            mLiveFloatPlayerView.setViewStyle(mLiveFloatPlayerModel,params);
            windowManager.addView(mLiveFloatPlayerView, params);
            mLiveFloatPlayerView.startStream(mLiveFloatPlayerModel);
        }
    }

    @SuppressWarnings ("unused")
    public void killSmallWindow(Context context) {
        removeSmallWindow(context);
        // Removes the overlay before stopping the service so the view is not left attached.
        mLiveFloatPlayerService.stopSelf();
    }

    public void removeSmallWindow(Context context) {
        // getParent() is non-null only while the view is attached, so calling this twice, or
        // before creation, does nothing.
        if (mLiveFloatPlayerView != null && mLiveFloatPlayerView.getParent() != null) {
            mLiveFloatPlayerView.stopStream();
            mLiveFloatPlayerView.unRegisterNetWorkState();
            getWindowManager(context).removeView(mLiveFloatPlayerView);
            mLiveFloatPlayerView = null;
        }
    }

    private WindowManager getWindowManager(Context context) {
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }

    public void backToPlayer(Context context, String bundleName) {
        //小窗直播回到直播间时，停止service、removeView
        if (mLiveFloatPlayerView != null && mLiveFloatPlayerView.getParent() != null) {
            //停止播放
            mLiveFloatPlayerView.stopPlayer();
            mLiveFloatPlayerView.unRegisterNetWorkState();
            getWindowManager(context).removeView(mLiveFloatPlayerView);
            mLiveFloatPlayerView = null;
        }
        // The service is stopped even when no overlay is attached.
        mLiveFloatPlayerService.stopSelf();
        // bundleName is used as a full URI, and the target activity is resolved from it through
        // ACTION_VIEW.
        Uri.Builder builder = Uri.parse(bundleName).buildUpon();
        final Intent intent =
                new Intent(Intent.ACTION_VIEW, builder.build());

        if (!(context instanceof Activity)) {
            // a non-Activity context needs a new task to start an activity
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // CLEAR_TOP finishes the activities above an existing instance of the target in the task
        // instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
