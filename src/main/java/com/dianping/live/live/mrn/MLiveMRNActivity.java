/*
 * Opens a live room page and, when the launch query and remote config allow it, fetches a stream
 * address and starts playing it into a placeholder view before the React Native fragment is
 * attached, measuring time to first frame. Control runs onCreate → isPreLive → sendRequest →
 * onRequestFinish → preInit → initPrePlayer → startPrePlay. A failed step, the first-frame event
 * or a 1.5 s timeout each end in setUpFragment, which attaches the page fragment at most once.
 * startTime is the baseline for every timing log and the reported fft value. fftReported,
 * fragmentSetUpped and the mApiRequest identity are shared by the callbacks.
 */
package com.dianping.live.live.mrn;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.RequestListener2;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.SecureMApiRequest;
import com.dianping.dppos.R;
import com.dianping.live.live.utils.FeatureSwitch;
import com.dianping.live.live.utils.NetLogInitializer;
import com.dianping.live.live.utils.NetWorkStateReceiver;
import com.dianping.live.live.utils.PreLiveConfig;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.mrn.config.MRNMapiServiceProvider;
import com.meituan.android.mrn.container.BaseActivity;
import com.meituan.android.paladin.PaladinResources;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MLiveMRNActivity extends BaseActivity implements RequestListener2<MApiRequestSpec, MApiResponse>, PermissionAwareActivity {
    static {
        PaladinResources.register("4599909d61054676124cbbf2fec0399a");
    }

    /**
     * Log tag used by every timing line below; each logs milliseconds elapsed since startTime.
     */
    public static String TAG = "MLiveFFT";
    /**
     * Raw launch query values read by isPreLive; trylive defaults to "false" when absent, the
     * others stay null.
     */
    private String liveId, isOrganizer, type, fftClose, trylive;
    private long startTime;
    private String requestUrl,playerUrl;
    private MLivePlayerView mLivePlayerView;
    private LivePlayerController mLivePlayer;
    private PlayConfig mLivePlayConfig;
    private PlayListener mLivePlayerListener;
    /**
     * Payload for both "b_gc_mlive_sc" reports; it nests customMap under "custom", so the
     * first-frame report reuses the keys put in onCreate and adds fft data.
     */
    private Map<String, Object> valLabMap = new HashMap<>();
    private Map<String, Object> customMap = new HashMap<>();
    /**
     * Set once the first-frame report is sent; also tells the 1.5 s timeout that a frame already
     * arrived.
     */
    private boolean fftReported = false;
    private NetWorkStateReceiver pusherNetWorkStateReceiver;
    private NetWorkStateReceiver playerNetWorkStateReceiver;
    /**
     * Every player event code seen, in arrival order; stays null until initPrePlayer builds the
     * listener.
     */
    private List<Integer> codes;
    private boolean isPreOpt = false;
    /**
     * Identity of the pending stream request; callbacks for any other request object are ignored,
     * and clearing it on destroy makes late callbacks a no-op.
     */
    private MApiRequestSpec mApiRequest;
    /**
     * Result of the last startPlay call; stays 1 until a play attempt is made, which keeps it
     * apart from 0 (started) and the negative failures.
     */
    private int retCode = 1;
    private WeakReference<PermissionListener> mPermissionListener;
    /**
     * Guards setUpFragment so the several paths that reach it attach only one fragment.
     */
    private boolean fragmentSetUpped = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Taken before anything else so all elapsed-time figures include the activity's own setup.
        startTime = System.currentTimeMillis();
        Log.d(TAG, "onCreate:0 （"+startTime+"）");
        // 上报埋点
        valLabMap.put("custom", customMap);
        // "0000" marks the page-open event; the later first-frame report overwrites nothing here
        // but adds fft, isFloat and pullUrl.
        valLabMap.put("code", "0000");
        Statistics.getChannel("gc").writeSystemCheck(AppUtil.generatePageInfoKey(this), "b_gc_mlive_sc", valLabMap, "c_gc_6uvcyn40");

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // 1、是否满足首帧优化条件，如满足进行直播地址拉流请求
        isPreOpt = isPreLive();
        // The request is issued before super.onCreate and layout inflation, so the network round
        // trip overlaps with them.
        if (isPreOpt) {
            sendRequest();
        }
        super.onCreate(savedInstanceState);
        // 2、设置占位view
        View render = createPreLiveView(this);
        render.setVisibility(View.VISIBLE);
        render.setBackground(getResources().getDrawable(PaladinResources.resolve(R.drawable.live_room_new_bg)));
        // The placeholder stays as the content view; the fragment is later put into the same
        // android.R.id.content container.
        setContentView(render);
        setStatusBarTranslucent(this);
        // 3、首帧优化
        if (isPreOpt) {
            Log.d(TAG, "开始首帧优化:" + (System.currentTimeMillis() - startTime));
            // Only the pre-play path needs the player surface; the other path attaches the
            // fragment at once and never plays here.
            mLivePlayerView = render.findViewById(R.id.live_pre_play_view);
        } else {
            setUpFragment();
        }
    }

    /**
     * Inflated without a parent, so layout params from the root are not applied until
     * setContentView adds it.
     */
    protected View createPreLiveView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(PaladinResources.resolve(R.layout.prelive_view), null);
    }

    /**
     * Also fills requestUrl and the query fields as a side effect; sendRequest depends on them
     * being set first.
     */
    private boolean isPreLive() {
        // 1、判断Mlive SO是否已加载成功
        if (!SoLoader2.enabled) {
            return false;
        }
        // 2、获取云控,并判断是否开启
        if (!PreLiveConfig.isEnabled(getApplicationContext())) {
            return false;
        }
        // 3、获取请求地址
        requestUrl = PreLiveConfig.getRequestUrl(getApplicationContext());
        // 4、获取拉流liveId
        if (requestUrl == null || requestUrl.length() <= 0) {
            return false;
        }
        // A launch with no query parameters cannot supply liveId, so pre-play is skipped.
        if (getIntent() == null || getIntent().getData() == null || getIntent().getData().getQueryParameterNames() == null || getIntent().getData().getQueryParameterNames().size() <= 0) {
            return false;
        }
        Set<String> set = getIntent().getData().getQueryParameterNames();
        if (set.contains("liveId")) {
            liveId = getIntent().getData().getQueryParameter("liveId");
        }
        if (set.contains("trylive")) {
            trylive = getIntent().getData().getQueryParameter("trylive");
        } else {
            trylive = "false";
        }
        if (set.contains("isOrganizer")) {
            isOrganizer = getIntent().getData().getQueryParameter("isOrganizer");
        }
        if (set.contains("type")) {
            type = getIntent().getData().getQueryParameter("type");
        }
        if (set.contains("fftClose")) {
            fftClose = getIntent().getData().getQueryParameter("fftClose");
        }
        // True only for a non-empty liveId, isOrganizer exactly "false", type "0", "2" or "3", and
        // fftClose not "1". Example: liveId=9&isOrganizer=false&type=2 gives true; type=1, a
        // missing isOrganizer or fftClose=1 gives false.
        return !TextUtils.isEmpty(liveId) && (isOrganizer != null && isOrganizer.equals("false") && type != null && (type.equals("0") || type.equals("2") || type.equals("3"))) && (fftClose == null || !fftClose.equals("1"));
    }

    private void sendRequest() {
        if (mApiRequest != null) {
        }
        // Appends liveid and trylive to the configured URL, keeping any query it already has.
        Uri.Builder builder = Uri.parse(requestUrl).buildUpon();
        builder.appendQueryParameter("liveid", liveId);
        builder.appendQueryParameter("trylive", trylive);
        // Cache disabled so each launch gets a fresh stream address.
        mApiRequest = SecureMApiRequest.get2(builder.toString(), CacheType.DISABLED);
        Log.d(TAG, "sendRequest:" + (System.currentTimeMillis() - startTime));
        MRNMapiServiceProvider.instance(getApplicationContext()).exec(mApiRequest, this);
    }

    private void preInit() {
        // A synchronous init that succeeds plays at once; otherwise the async listener either
        // plays on start or falls back to the fragment when the feature stops.
        if (SoLoader2.getInstance().init(getApplicationContext())) {
            Log.d(TAG, "pre checkMLiveReady:" + (System.currentTimeMillis() - startTime));
            initPrePlayer();
        } else {
            SoLoader2.getInstance().initAsync(getApplicationContext(), new FeatureSwitch.Listener() {
                @Override
                public void onStarted(int featureCode) {
                    Log.d(TAG, "pre initSuccess:" + (System.currentTimeMillis() - startTime));
                    initPrePlayer();
                }

                @Override
                public void onStopped(int featureCode) {
                    Log.d(TAG, "pre initFailed:" + (System.currentTimeMillis() - startTime));
                    setUpFragment();
                }
            });
        }
    }

    private void initPrePlayer() {
        Log.d(TAG, "initPrePlayer:" + (System.currentTimeMillis() - startTime));
        // Player, config and listener are created lazily, so a second call reuses them instead of
        // replacing a running player.
        if (mLivePlayer == null) {
            mLivePlayer = new LivePlayerController(getApplicationContext());
        }
        if (mLivePlayConfig == null) {
            mLivePlayConfig = new PlayConfig();
        }
        if (mLivePlayerListener == null) {
            codes = new ArrayList<>();
            mLivePlayerListener = new PlayListener() {
                @Override
                public void onPlayEvent(int i, Bundle bundle) {
                    // Every event is recorded, including ones the branches below only log.
                    codes.add(i);
                    NetLogInitializer.log("MLive_Logan: Float Player Code " + i);
                    if (i == 2007) {
                        long nowTime = System.currentTimeMillis();
                        Log.d(TAG, "better loading:" + (nowTime - startTime));
                    } else if (i == 2001) {
                        long nowTime = System.currentTimeMillis();
                        Log.d(TAG, "better 已连接服务器:" + (nowTime - startTime));
                    } else if (i == 2002) {
                        long nowTime = System.currentTimeMillis();
                        Log.d(TAG, "better 开始拉流:" + (nowTime - startTime));
                    } else if (i == 2004) {
                        long nowTime = System.currentTimeMillis();
                        Log.d(TAG, "better 视频播放开始:" + (nowTime - startTime));
                    } else if (i == 2008) {
                        long nowTime = System.currentTimeMillis();
                        Log.d(TAG, "better 启动软解:" + (nowTime - startTime));
                    } else if (i == 2003) {
                        long nowTime = System.currentTimeMillis();
                        Log.d(TAG, "better FFT:" + (nowTime - startTime));
                        // 上报首帧时间和拉流地址
                        if (!fftReported) {
                            // fft is milliseconds from onCreate to this event, e.g. startTime 1000
                            // and event at 1850 gives 850.
                            customMap.put("fft", (nowTime - startTime));
                            customMap.put("isFloat", false);
                            valLabMap.put("custom", customMap);
                            valLabMap.put("pullUrl", playerUrl);
                            Statistics.getChannel("gc").writeSystemCheck(AppUtil.generatePageInfoKey(MLiveMRNActivity.this), "b_gc_mlive_sc", valLabMap, "c_gc_6uvcyn40");
                            fftReported = true;
                        }
                        // Called on every 2003 event, but the fragmentSetUpped guard makes repeats
                        // return early.
                        setUpFragment();
                    }
                }

                @Override
                public void onNetStatus(Bundle bundle) {

                }
            };
        }
        // 链接播放器
        mLivePlayer.setPlayerView(mLivePlayerView);
        // 开始预拉流
        startPrePlay(mLivePlayer);
    }

    private void startPrePlay(LivePlayerController mLivePlayer) {
        Log.d(TAG, "startPrePlay: " + (System.currentTimeMillis() - startTime));
        mLivePlayer.setPlayListener(mLivePlayerListener);
        mLivePlayer.setConfig(mLivePlayConfig);
        int playType = 0;
        // String.matches tests the whole string, hence the explicit ".*" on both patterns.
        if (!playerUrl.matches("^rtmp://.*")){
            if (playerUrl.matches(".*\\.flv(\\?.*)?$")) {
                playType = 1; // flv 地址
            }
        }
        retCode = mLivePlayer.startPlay(playerUrl, playType);
        if (retCode == 0) {
            Log.d(TAG, "startPrePlay success: " + (System.currentTimeMillis() - startTime));
            // 1.5s 内未出首帧则展示业务层
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The null check skips the fallback after onDestroy has cleared the player;
                    // fftReported skips it when a frame already arrived.
                    if (!fftReported && MLiveMRNActivity.this.mLivePlayer != null) {
                        Log.d(TAG, "timeout:" + (System.currentTimeMillis() - startTime));
                        setUpFragment();
                    }
                }
            }, 1500);
        } else {
            // Any non-zero result falls back to the fragment immediately; only -1, -2 and -3 get a
            // specific log line.
            setUpFragment();
            if (retCode == -1) {
                Log.d(TAG, "启动失败，playUrl 为空");
            } else if (retCode == -2) {
                Log.d(TAG, "启动失败，playUrl 非法");
            } else if (retCode == -3) {
                Log.d(TAG, "启动失败，playType 非法");
            }
        }
    }

    private void stopPrePlay(LivePlayerController player) {
        if (player != null) {
            // The listener is cleared before stopping so no further events reach the callbacks or
            // touch the fields being released.
            player.stopRecord();
            player.setPlayListener(null);
            player.stopPlay(true);
        }
    }

    private void releasePrePlay() {
        // Drops references only; stopping must already have happened through stopPrePlay.
        mLivePlayer = null;
        mLivePlayConfig = null;
        mLivePlayerListener = null;
        // With mApiRequest null, a request finishing after destroy fails the identity check and
        // does nothing.
        mApiRequest = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopPrePlay(mLivePlayer);
        releasePrePlay();
        // Receivers are registered elsewhere and only handed in through the setters;
        // unregisterReceiver throws IllegalArgumentException for one that is not registered, which
        // is caught here.
        try {
            if (pusherNetWorkStateReceiver != null) {
                unregisterReceiver(pusherNetWorkStateReceiver);
            }
            if (playerNetWorkStateReceiver != null) {
                unregisterReceiver(playerNetWorkStateReceiver);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached from onCreate, request failure, empty stream address, async load failure, start
     * failure, first frame and timeout; only the first call has effect.
     */
    private void setUpFragment(){
        if (fragmentSetUpped){
            return;
        }
        Log.d(TAG, "setUpFragment: "+(System.currentTimeMillis() - startTime));
        // Rebuilds the launch query as the fragment argument, dropping entries whose key or value
        // is empty.
        Uri.Builder mrnArgs = new Uri.Builder();
        if (getIntent() != null && getIntent().getData() != null
                && getIntent().getData().getQueryParameterNames() != null && getIntent().getData().getQueryParameterNames().size() > 0) {
            Set<String> params = getIntent().getData().getQueryParameterNames();
            for (String param : params){
                if (TextUtils.isEmpty(param)){
                    continue;
                }
                String paramValue = getIntent().getData().getQueryParameter(param);
                if (TextUtils.isEmpty(paramValue)){
                    continue;
                }
                mrnArgs.appendQueryParameter(param,paramValue);
            }
        }
        MLiveMRNFragment fragment = new MLiveMRNFragment();
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putParcelable("mrn_arg",mrnArgs.build());
        fragment.setArguments(args);
        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction mTransaction = mFragmentManager.beginTransaction();
        // replace swaps only fragments in the container, so the placeholder view from onCreate
        // remains in it beneath the fragment's view.
        mTransaction.replace(android.R.id.content, fragment);
        // Allows state loss because this can run from network or player callbacks after the
        // activity's state may have been saved.
        mTransaction.commitAllowingStateLoss();
        fragmentSetUpped = true;
    }

    @Override
    public void onRequestFinish(MApiRequestSpec request, MApiResponse response) {
        // Reference comparison, not equals, so only the exact request sent by sendRequest is
        // handled.
        if (request != mApiRequest) {
            return;
        }
        DPObject dpObject = (DPObject) response.getResult();
        if (dpObject != null && dpObject.getArray("showUrl") != null && dpObject.getArray("showUrl").length > 0) {
            DPObject[] showUrls = dpObject.getArray("showUrl");
            for (DPObject showUrl : showUrls) {
                if (showUrl != null) {
                    String url = showUrl.getString("url");
                    boolean defaultType = showUrl.getBoolean("defaultType");
                    // Each showUrl entry flagged defaultType overwrites playerUrl, so the last
                    // flagged entry wins; with none flagged playerUrl stays empty and the fragment
                    // is used.
                    if (defaultType) {
                        playerUrl = url;
                    }
                }
            }
        }
        Log.d(TAG, "resp success:" + (System.currentTimeMillis() - startTime) + " " + playerUrl);
        if (playerUrl != null && playerUrl.length() > 0) {
            preInit();
        } else {
            setUpFragment();
        }
    }

    @Override
    public void onRequestFailed(MApiRequestSpec request, MApiResponse response) {
        if (request != mApiRequest) {
            return;
        }
        setUpFragment();
    }

    /**
     * API 23+ lays the content under a transparent status bar; API 19 to 22 use the
     * translucent-status flag; older versions are left unchanged.
     */
    private void setStatusBarTranslucent(@NonNull Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    /**
     * These accessors expose the pre-play player, its event codes and its state to other code,
     * since attaching the fragment does not stop the player here.
     */
    public long getStartTime() {
        return startTime;
    }

    public boolean isFftReported() {
        return fftReported;
    }

    public void setFftReported(boolean fftReported) {
        this.fftReported = fftReported;
    }

    public NetWorkStateReceiver getPusherNetWorkStateReceiver() {
        return pusherNetWorkStateReceiver;
    }

    public void setPusherNetWorkStateReceiver(NetWorkStateReceiver pusherNetWorkStateReceiver) {
        this.pusherNetWorkStateReceiver = pusherNetWorkStateReceiver;
    }

    public NetWorkStateReceiver getPlayerNetWorkStateReceiver() {
        return playerNetWorkStateReceiver;
    }

    public void setPlayerNetWorkStateReceiver(NetWorkStateReceiver playerNetWorkStateReceiver) {
        this.playerNetWorkStateReceiver = playerNetWorkStateReceiver;
    }

    public LivePlayerController getmLivePlayer() {
        return mLivePlayer;
    }

    public boolean isPreOpt() {
        return isPreOpt;
    }

    public List<Integer> getCodes() {
        return codes;
    }

    public void setmLivePlayer(LivePlayerController mLivePlayer){
        this.mLivePlayer = mLivePlayer;
    }

    public void setmLivePlayConfig(PlayConfig mLivePlayConfig){
        this.mLivePlayConfig = mLivePlayConfig;
    }

    public void setmLivePlayerListener(PlayListener mLivePlayerListener){
        this.mLivePlayerListener = mLivePlayerListener;
    }

    public int getRetCode(){
        return this.retCode;
    }

    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        // Held weakly so this activity does not keep the listener alive; a collected listener
        // simply gets no result.
        this.mPermissionListener = new WeakReference<>(listener);
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result goes only to the most recent listener passed to requestPermissions, whatever
        // the request code.
        if (this.mPermissionListener != null && this.mPermissionListener.get() != null) {
            this.mPermissionListener.get().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }
}
