/*
 * Runs a camera live stream that the Tencent live pusher sends to an RTMP URL, and leaves the
 * control of that stream to subclasses. onCreate reads the push URL and orientation from saved
 * state or from the launching intent. It then sets up the preview view and builds one
 * TXLivePushConfig, which later calls change and apply again. Subclasses call startPublish,
 * stopPublish and the camera helpers, and react to pusher events through the onPushStart,
 * onPushBusy and isExperience hooks. The mPasuing and mIsStopPush flags link the lifecycle: onStop
 * pauses the pusher, and onResume restarts it only after such a pause and only while publishing
 * has not been ended.
 */
package com.dianping.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.dianping.android_jla_live_dppos.R;
import com.dianping.app.Environment;
import com.dianping.base.activity.MerchantActivity;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLiveBase;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class DPLivePublishBaseActivity extends MerchantActivity implements ITXLivePushListener {
    private static final boolean DEBUG = Environment.isDebug();
    private static final String TAG = "DPLivePublishBaseActivity";

    private TXCloudVideoView mCaptureView;
    private TXLivePusher mLivePusher;
    private TXLivePushConfig mLivePushConfig;


    protected boolean mIsHorizontal = false;
    private String mPushUrl;

    /**
     * Set by onStop and cleared by onResume or startPublish, so onResume can tell a return from
     * the background apart from the first resume after onCreate, when there is nothing to restart.
     */
    private boolean mPasuing = false;
    /**
     * Once true, stopPublish does nothing more and onResume no longer restarts the preview or the
     * pusher; nothing in this class sets it back to false.
     */
    private boolean mIsStopPush = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Order matters: processParams must set mIsHorizontal before initLivePusher reads it for
        // the home orientation, and initViews must create mCaptureView before the lifecycle
        // methods use it.
        processParams(savedInstanceState);
        initViews();
        initLivePusher();
    }


    /**
     * A saved-state bundle wins over the intent, so a recreated activity keeps the values written
     * by onSaveInstanceState; with no intent extra the URL stays null and mIsHorizontal stays
     * false.
     */
    private void processParams(Bundle saveInstanceBundle) {
        Bundle bundle = saveInstanceBundle;
        if (bundle != null) {
            mPushUrl = bundle.getString("pushurl");
            mIsHorizontal = bundle.getBoolean("ishorizontal");
        } else {
            Intent intent = getIntent();
            mPushUrl = intent.getStringExtra("pushurl");
            mIsHorizontal = intent.getBooleanExtra("ishorizontal", false);
        }
    }

    private void initViews() {
        setContentView(R.layout.live_publish_base);
        mCaptureView = (TXCloudVideoView) findViewById(R.id.video_view);
        mCaptureView.setMirror(false);
    }

    private void initLivePusher() {
        mLivePusher = new TXLivePusher(this.getApplicationContext());

        //初始化config
        mLivePushConfig = new TXLivePushConfig();
        mLivePushConfig.enableNearestIP(false);
        //请选择合适的分辨率进行推流
        mLivePushConfig.setVideoResolution(1);
        mLivePushConfig.setVideoFPS(20);
        mLivePushConfig.setCustomModeType(0);
        mLivePushConfig.setPauseImg(300, 10);

        //码率的选择与推流分辨率相关
        mLivePushConfig.setAutoAdjustBitrate(true);
        mLivePushConfig.setVideoBitrate(800);
        mLivePushConfig.setMaxVideoBitrate(1200);
        mLivePushConfig.setMinVideoBitrate(800);

        //是否使用硬件加速编解码
        mLivePushConfig.setHardwareAcceleration(1);
        mLivePushConfig.setTouchFocus(true);
        // Horizontal maps to home orientation 0 and anything else to 1; setIsHorizontal uses the
        // same mapping.
        mLivePushConfig.setHomeOrientation(mIsHorizontal ? 0 : 1);

        //设置config
        mLivePusher.setConfig(mLivePushConfig);
        //设置状态回调
        mLivePusher.setPushListener(this);
        //设置麦克风音量
        mLivePusher.setMicVolume(100);

        //设置美颜风格
        boolean bRet = mLivePusher.setBeautyFilter(1, 5, 5, 0);
        // A false result only shows a toast; setup goes on and publishing is not blocked.
        if (!bRet) {
            Toast.makeText(this.getApplicationContext(), "当前机型的性能无法支持美颜功能", Toast.LENGTH_SHORT).show();
        }
        //设置SDK的Log输出等级
        TXLiveBase.setLogLevel(1);
    }


    /**
     * Adds the view at full size over the activity's content frame, on top of the layout set in
     * initViews because it is added last; a null view is ignored.
     */
    protected void addLayer(View view) {
        if (view != null) {
            ViewGroup vg = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
            vg.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }



    @Override
    public void onPushEvent(int id, Bundle bundle) {
        if (DEBUG) System.out.println(TAG + " onPushEvent event=" + id + bundle.toString());
        // Negative ids are errors. One of them shows a toast and a dialog whose only button
        // finishes the activity, and this is skipped when isExperience returns true; two others
        // show only a permission toast.
        if (id < 0) {
            if (id == -1307) {
                if(!isExperience()){
                    Toast.makeText(getApplicationContext(), "网络中断,请检查网络状态", Toast.LENGTH_LONG).show();
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("提示");
                    builder.setMessage("连接失败，请重新进入继续直播");
                    builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    // Both flags stop the dialog from closing without its button, so the user
                    // leaves only through finish().
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                }
            } else if (id == -1301) {
                Toast.makeText(getApplicationContext(), "未获得摄像头权限", Toast.LENGTH_LONG).show();
            } else if (id == -1302) {
                Toast.makeText(getApplicationContext(), "未获得麦克风权限", Toast.LENGTH_LONG).show();
            }
        }

        // The shared config object is reused here: the lower resolution, lower bitrate and
        // software encoding take effect only because setConfig is called again.
        if (id == 1103) {
            mLivePushConfig.setVideoResolution(0);
            mLivePushConfig.setVideoBitrate(700);
            //降低分辨率与码率并改用软件编码
            mLivePushConfig.setHardwareAcceleration(0);
            mLivePusher.setConfig(mLivePushConfig);

        }

        // These call empty hooks, so subclasses override onPushStart and onPushBusy to react to
        // these events.
        if (id == 1002) {
            onPushStart();
        } else if (id == 1101) {
            onPushBusy();
        }
    }

    @Override
    public void onNetStatus(Bundle bundle) {

    }

    @Override
    protected void onSaveInstanceState(Bundle saveInstanceBundle) {
        super.onSaveInstanceState(saveInstanceBundle);
        // The keys must match those read in processParams, or a recreated activity loses its URL
        // and orientation.
        saveInstanceBundle.putString("pushurl", mPushUrl);
        saveInstanceBundle.putBoolean("ishorizontal", mIsHorizontal);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The flag is set even when mLivePusher is null, so onResume still knows a stop happened.
        mPasuing = true;
        if (mLivePusher != null) {
            mLivePusher.stopCameraPreview(false);
            mLivePusher.pausePusher();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCaptureView.onResume();
        // On the first resume after onCreate the flag is false, so the camera is not started here;
        // startPublish does that.
        if (mPasuing) {
            mPasuing = false;
            if (mLivePusher != null && !mIsStopPush) {
                mLivePusher.startCameraPreview(mCaptureView);
                mLivePusher.resumePusher();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mCaptureView.onPause();
    }

    protected void startPublish(String rtmpUrl) {
        if (DEBUG)
            System.out.println(TAG + " startPublish url=" + rtmpUrl + " pushing=" + mLivePusher.isPushing() + " pause=" + mPasuing);
        // Returns early on a null URL or while already pushing, so repeated calls do not restart
        // the stream.
        if (rtmpUrl == null) return;
        if (mLivePusher.isPushing()) return;

        // Clearing the flag keeps a later onResume from calling startCameraPreview and
        // resumePusher on a stream that was just started.
        if (mPasuing) {
            mPasuing = false;
        }
        mCaptureView.setVisibility(View.VISIBLE);
        mLivePusher.startCameraPreview(mCaptureView);
        mLivePusher.startPusher(rtmpUrl);
    }

    protected void stopPublish() {
        if (DEBUG) System.out.println(TAG + " stopPublish stop push=" + mIsStopPush);
        // Guarded so a second call, such as the one from onDestroy after a subclass already
        // stopped, does nothing; the listener is detached before stopPusher runs.
        if (!mIsStopPush) {
            mIsStopPush = true;
            mLivePusher.stopCameraPreview(false);
            mLivePusher.setPushListener(null);
            mLivePusher.stopPusher();
        }
    }

    protected void switchCamera() {
        mLivePusher.switchCamera();
    }

    protected boolean setMute(boolean bMute) {
        mLivePusher.setMute(bMute);
        return true;
    }

    protected void setFrontCamera(boolean isFrontCamera) {
        if (mLivePushConfig != null) {
            mLivePushConfig.setFrontCamera(isFrontCamera);
        }
    }

    protected boolean turnOnFlashLight(boolean bEnable) {
        boolean support = mLivePusher.turnOnFlashLight(bEnable);

        if (!support) {
            Toast.makeText(getApplicationContext(), "打开闪光灯失败:绝大部分手机不支持前置闪光灯!", Toast.LENGTH_SHORT).show();
        }

        return support;
    }

    /**
     * Replaces the pause image set in initLivePusher with this bitmap and applies the config
     * again.
     */
    protected void setCover(Bitmap bitmap) {
        mLivePushConfig.setPauseImg(bitmap);
        mLivePusher.setConfig(mLivePushConfig);

    }

    /**
     * Writes to the shared config object with the same 0 and 1 mapping used in initLivePusher.
     */
    protected void setIsHorizontal(boolean isHorizontal) {
        if (isHorizontal) {
            mLivePushConfig.setHomeOrientation(0);
        } else {
            mLivePushConfig.setHomeOrientation(1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stopPublish runs before mCaptureView is destroyed, so the pusher is stopped while its
        // preview view still exists.
        stopPublish();
        mCaptureView.onDestroy();
    }

    protected void onPushStart() {

    }

    protected void onPushBusy() {

    }

    /**
     * Subclasses return true to skip the connection-failure toast and dialog in onPushEvent.
     */
    protected boolean isExperience(){
        return false;
    }
}
