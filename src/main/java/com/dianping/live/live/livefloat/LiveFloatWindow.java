/*
 * Manages one floating video window drawn above other content on behalf of a player service. show
 * adds an MLiveFloatPlayerView to the WindowManager, sized by the view's static dimensions and
 * placed near the bottom-right corner, then starts playing the model. It does nothing while a view
 * already exists. hide and openUriAndClose tear the view down: they stop it or prepare it for a
 * jump, release it, remove it and clear the field so show can build a new one. dismissAndStop and
 * openUriAndClose also stop the owning service. The WindowManager is taken from the first context
 * passed in and then reused.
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

import com.dianping.util.CameraLogTag;
import com.meituan.android.paladin.b;

public class LiveFloatWindow {
    static {
        b.a("cac7550151e8236711aa7394d2f07dd8");
    }

    private MLiveFloatPlayerService playerService;
    private MLiveFloatPlayerModel playerModel;

    private WindowManager windowManager;
    private MLiveFloatPlayerView floatView;

    LiveFloatWindow(@NonNull MLiveFloatPlayerService playerService, @NonNull MLiveFloatPlayerModel playerModel) {
        this.playerService = playerService;
        this.playerModel = playerModel;
    }

    public void show(Context context) {
        WindowManager wm = getWindowManager(context);
        if (floatView == null) {
            floatView = new MLiveFloatPlayerView(context, this);
            final int screenWidth = CameraLogTag.getScreenWidth(context);
            final int screenHeight = CameraLogTag.getScreenHeight(context);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            // The window type follows the API level: 26 and later must use
            // TYPE_APPLICATION_OVERLAY, 25 uses TYPE_PHONE, 19 to 24 use TYPE_TOAST, and older
            // releases use TYPE_PHONE.
            if (Build.VERSION.SDK_INT >= 26) {
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else if (Build.VERSION.SDK_INT > 24) {
                params.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else if (Build.VERSION.SDK_INT >= 19) {
                params.type = WindowManager.LayoutParams.TYPE_TOAST;
            } else {
                params.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
            params.format = PixelFormat.RGBA_8888;
            // The window is not focusable and not touch-modal, so keys and touches outside it
            // still reach what lies beneath, and the screen stays on while it is shown.
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
            params.gravity = Gravity.START | Gravity.TOP;
            params.width = MLiveFloatPlayerView.viewWidth;
            params.height = MLiveFloatPlayerView.viewHeight;
            // With START|TOP gravity, x and y place the top-left corner. For example, on a 1080 px
            // wide screen at density 3, x = 1080 - 315 = 765, so the left edge sits 105 dp from
            // the right.
            params.x = screenWidth - CameraLogTag.dp2px(context, 105f);
            params.y = screenHeight - CameraLogTag.dp2px(context, 227f);
            floatView.setParams(params);
            floatView.setViewStyle(playerModel, params);

            wm.addView(floatView, params);
            floatView.startPlay(playerModel);
        }
    }

    public void dismissAndStop(Context context){
        hide(context);
        playerService.stopSelf();
    }

    public void hide(Context context) {
        // The parent check skips a view that is not attached to a window, so removeView is only
        // called on an attached view.
        if (floatView != null && floatView.getParent() != null) {
            floatView.stopPlay();
            floatView.release();
            WindowManager wm = getWindowManager(context);
            wm.removeView(floatView);
            floatView = null;
        }
    }

    private WindowManager getWindowManager(Context context) {
        if (windowManager == null) {
            Object windowService = context.getSystemService(Context.WINDOW_SERVICE);
            windowManager = (WindowManager) windowService;
        }
        return windowManager;
    }

    public void openUriAndClose(Context context, String uriString) {
        //关闭悬浮窗
        if (floatView != null && floatView.getParent() != null) {
            floatView.prepareJump();
            floatView.release();
            WindowManager wm = getWindowManager(context);
            wm.removeView(floatView);
            floatView = null;
        }
        //关闭播放器service
        playerService.stopSelf();
        //跳转uri
        Uri uri = Uri.parse(uriString);
        Uri.Builder uriBuilder = uri.buildUpon();
        uri = uriBuilder.build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            //如果不是activity，需要给FLAG_ACTIVITY_NEW_TASK
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // CLEAR_TOP finishes any activities above an existing instance of the target in its task
        // instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
