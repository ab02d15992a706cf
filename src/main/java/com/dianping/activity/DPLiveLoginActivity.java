/*
 * Runs the screen a live-stream host sees before going on air. It loads the scheduled live's
 * details, shows them, and decides whether the start button is enabled. onCreate calls
 * requestToLive, and its response fills the shared fields (live id, times, cover, status, share
 * data) that later requests and the publisher intent read back. A normal start goes
 * requestToStartLive, then requirePermission, then startPublishLive's network check, then
 * gotoPublisherActivity; experience mode skips the start request. When the status says a live is
 * already under way, a dialog offers to resume it or stop it. All three requests report to this
 * activity's callbacks, which tell them apart by comparing identity with the stored request
 * fields.
 */
package com.dianping.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.android_jla_live_dppos.R;
import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.widget.TitleBar;
import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.fragment.LiveFinishDialogFragment;
import com.dianping.imagemanager.DPNetworkImageView;
import com.dianping.share.enums.ShareType;
import com.dianping.share.model.ShareHolder;
import com.dianping.share.util.ShareUtil;
import com.dianping.util.PermissionCheckHelper;
import com.dianping.utils.B2CAccountSwitch;
import com.dianping.utils.DateUtil;
import com.dianping.utils.NetworkUtil;
import com.dianping.widget.LoadingErrorView;
import com.dianping.widget.view.GAHelper;
import com.sankuai.xm.base.util.permission.PermissionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 直播主播登录页面
 */
public class DPLiveLoginActivity extends MerchantActivity
        implements FullRequestHandle<MApiRequest, MApiResponse>, PermissionCheckHelper.PermissionCallbackListener {

    /**
     * Deep-link scheme that gotoPublisherActivity opens with an ACTION_VIEW intent carrying the
     * live's details as extras.
     */
    private static final String LIVE_PUBLISHER_SCHEME = "dpmer://livepublisher";
    private static final String TAG = "DPLiveLoginActivity";

    /**
     * The countdown task posts this code to the handler, and the handler acts only on messages
     * carrying it.
     */
    private static final int MSG_UPDATE_COUNT_DOWN_NUMBER = 1;

    private DPNetworkImageView mHostCoverView;
    private TextView mLiveNameView;
    private TextView mLiveIdView;
    private TextView mLiveDescView;
    private TextView mLiveModeView;
    private TextView mStartTimeView;
    private TextView mMentionedShopView;

    /**
     * Stays disabled until the load response decides its text and state from liveStatus and
     * mLeftTime.
     */
    Button mStartButton;

    private LoadingErrorView mRetryItem;
    private View mMainView;
    private View mShareButton;
    private View mLoadingFullScreenItem;

    /**
     * Each request field is non-null only while that request is in flight. It blocks duplicate
     * sends and lets the callbacks route by identity.
     */
    private MApiRequest mToLiveRequest;
    private MApiRequest mStartLiveRequest;
    MApiRequest mStopLiveRequest;
    /**
     * Runs liveCountDownTask once per second. It is shut down when the countdown reaches zero and
     * in onDestroy.
     */
    ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(2);
    private String mEndTime;
    private String mHostCoverUrl;
    /**
     * Time left before the start is allowed, taken from the load response's TimeLeft. It drops by
     * one on each 1000 ms countdown tick.
     */
    int mLeftTime;
    long mLiveId;
    private String mLiveName;

    /**
     * The load response sets this from chatRoomId, and a successful start response overwrites it
     * with RoomId.
     */
    private String mChatRoomId;
    /**
     * Only the start response sets this, so experience mode, which skips that request, never fills
     * it.
     */
    private String mPushUrl;
    private ShareHolder mShareHolder;
    private boolean isHorizontal;
    private String mLiveDesc;
    private String mStartTime;
    private String mMentionedShops;
    private int mLiveType;

    /**
     * These three are read from SharedPreferences when a running live is stopped, then passed to
     * the finish dialog.
     */
    long mLiveDuration;
    int mLikeCount;
    int mMaxVisitorCount;

    /**
     * Live status from the load response: 3 shows the ended text, 1 or 2 opens the resume-or-stop
     * dialog, and any other value shows the countdown or start text.
     */
    private int liveStatus;
    /**
     * Comes from the launch parameter and is forwarded unchanged to the publisher as the debug
     * extra.
     */
    private boolean mDebugMode = false;
    /**
     * Request code passed to the permission helper; the callback continues only when it gets this
     * same code back.
     */
    private int livePermissionRequestCode = 123;

    /**
     * Experience mode skips the server start and stop requests and the share sheet.
     */
    private boolean isExperience = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before the load request goes out, since the response handler and both click
        // listeners branch on isExperience.
        mDebugMode = getBooleanParam("debug", false);
        isExperience = getBooleanParam("isExperience", false);
        initViews();
        requestToLive();
    }

    @Override protected TitleBar initCustomTitle() {
        return TitleBar.build(this, TitleBar.STYLE_CUSTOM);
    }

    private void initViews() {
        setContentView(R.layout.live_login);

        mMainView = findViewById(R.id.live_publisher_main);
        mLoadingFullScreenItem = findViewById(R.id.live_publisher_loading_layout);
        // Kept hidden until onRequestStart shows it for the load request.
        mLoadingFullScreenItem.setVisibility(View.GONE);
        mRetryItem = (LoadingErrorView) findViewById(R.id.live_publisher_error_layout);
        // Retry reissues the load. The null guard lets it through because a failure clears
        // mToLiveRequest.
        mRetryItem.setCallBack(new LoadingErrorView.LoadRetry() {
            @Override
            public void loadRetry(View view) {
                requestToLive();
            }
        });

        mLiveIdView = (TextView) findViewById(R.id.tv_live_id);
        mHostCoverView = (DPNetworkImageView) findViewById(R.id.live_publisher_cover);
        mLiveNameView = (TextView) findViewById(R.id.live_publisher_livename);
        mStartTimeView = (TextView) findViewById(R.id.live_publisher_schedule);
        mLiveDescView = (TextView) findViewById(R.id.live_publisher_desc);
        mMentionedShopView = (TextView) findViewById(R.id.tv_mention_shops);
        mLiveModeView = (TextView) findViewById(R.id.live_publisher_mode);

        mStartButton = (Button) findViewById(R.id.live_begin);
        mStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Experience mode goes straight to the permission check. Otherwise the start
                // request runs first, and its success handler calls requirePermission.
                if (isExperience){
                    requirePermission();
                } else{
                    requestToStartLive();
                }
            }
        });
        // Enabled later by the load response, or by the countdown when it reaches zero.
        mStartButton.setEnabled(false);

        // The share button uses mShareHolder from the load response; in experience mode it only
        // shows a toast.
        mShareButton = getTitleBar().addRightViewItem("share",
                R.drawable.ic_action_share, new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        if (!isExperience) {
                            ShareUtil.gotoShareTo(DPLiveLoginActivity.this, Uri.parse("dpmer://shareto"),
                                    ShareType.WEB, mShareHolder, com.dianping.webbase.R.array.web_share_item,
                                    "live", "live_share", 0);
                        } else{
                            Toast.makeText(DPLiveLoginActivity.this.getApplicationContext(),"体验直播间暂不支持分享",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        // INVISIBLE keeps the button's space in the title bar until the load response sets it to
        // VISIBLE or GONE.
        mShareButton.setVisibility(View.INVISIBLE);
    }

    /**
     * The null guard allows only one load at a time. Caching is disabled so each load fetches the
     * current status and time left.
     */
    void requestToLive() {
        if (mToLiveRequest == null) {
            Uri.Builder urlBuilder = Uri.parse("https://mapi.live-app.example/mapi/live/tolive.bin").buildUpon();
            urlBuilder.appendQueryParameter("userId", String.valueOf(B2CAccountSwitch.getInstance().getUserId()));
            mToLiveRequest = BasicMApiRequest.mapiGet(urlBuilder.toString(), CacheType.DISABLED);
            mapiService().exec(mToLiveRequest, (FullRequestHandle<MApiRequest, MApiResponse>) this);
        }
    }

    /**
     * Posts the live id taken from the load response. The field is cleared on finish or failure,
     * so the button or dialog can send it again.
     */
    void requestToStartLive() {
        if (mStartLiveRequest == null) {
            Uri.Builder urlBuilder =
                    Uri.parse("https://mapi.live-app.example/mapi/live/startlive.bin").buildUpon();
            urlBuilder.appendQueryParameter("liveid", mLiveId + "");
            urlBuilder.appendQueryParameter("userId", String.valueOf(B2CAccountSwitch.getInstance().getUserId()));
            mStartLiveRequest = BasicMApiRequest.mapiPost(urlBuilder.toString());
            mapiService().exec(mStartLiveRequest, (FullRequestHandle<MApiRequest, MApiResponse>) this);
        }
    }

    private void startPublishLive() {
        // Only 1 and -1 get special handling. Any other group type falls through to the confirm
        // dialog.
        int networkType = NetworkUtil.getActiveNetworkGroupType(this);
        // 1: wifi, -1: no usable network
        if (1 == networkType) {
            gotoPublisherActivity();
        } else if (-1 == networkType) {
            Toast.makeText(getApplicationContext(), "当前网络环境下不能发布直播", Toast.LENGTH_SHORT).show();
        } else {
            // Network is usable but not the type that passes directly: the user must confirm. The
            // negative button just closes the dialog.
            AlertDialog.Builder rebuilder = new AlertDialog.Builder(this);
            rebuilder.setTitle("云享汇直播");
            rebuilder.setMessage("现在你处于非wifi的网络环境下,你确定要进行直播吗?");
            rebuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    gotoPublisherActivity();
                }
            });
            rebuilder.setNegativeButton("关闭", null);
            rebuilder.show();
        }
    }

    /**
     * Both branches finish this page before opening the publisher, so the publisher does not
     * return to it on Back.
     */
    void gotoPublisherActivity() {
        if (!isExperience) {
            finish();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LIVE_PUBLISHER_SCHEME));
            intent.putExtra("liveid", mLiveId);
            intent.putExtra("pushurl", mPushUrl);
            intent.putExtra("ishorizontal", isHorizontal);
            intent.putExtra("chatroomid", mChatRoomId);
            intent.putExtra("coverurl", mHostCoverUrl);
            intent.putExtra("livename", mLiveName);
            intent.putExtra("livestatus", liveStatus);
            intent.putExtra("debug", mDebugMode);
            intent.putExtra("begintime", mStartTime);
            intent.putExtra("endtime", mEndTime);
            intent.putExtra("isExperience",false);
            startActivity(intent);
        }else {
            finish();
            // Experience intent omits liveid, sends a fixed push URL in place of mPushUrl, and
            // marks isExperience true.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LIVE_PUBLISHER_SCHEME));
            intent.putExtra("pushurl",  "http://www.baidu.com");
            intent.putExtra("ishorizontal", isHorizontal);
            intent.putExtra("chatroomid", mChatRoomId);
            intent.putExtra("coverurl", mHostCoverUrl);
            intent.putExtra("livename", mLiveName);
            intent.putExtra("livestatus", liveStatus);
            intent.putExtra("debug", mDebugMode);
            intent.putExtra("begintime", mStartTime);
            intent.putExtra("endtime", mEndTime);
            intent.putExtra("isExperience", true);
            startActivity(intent);
        }

    }

    /**
     * Upload progress is not used.
     */
    @Override public void onRequestProgress(MApiRequest request, int count, int total) {
    }

    /**
     * Only the load request takes over the whole screen with the spinner. Start and stop show a
     * progress dialog over the page.
     */
    @Override public void onRequestStart(MApiRequest request) {
        if (mToLiveRequest == request) { //        进行loading菊花
            mRetryItem.setVisibility(View.GONE);
            mMainView.setVisibility(View.INVISIBLE);
            mLoadingFullScreenItem.setVisibility(View.VISIBLE);
        } else if (mStartLiveRequest == request) {
            showProgressDialog(getResources().
                    getString(R.string.live_loading_start_publish));
        } else if (mStopLiveRequest == request){
            showProgressDialog(getResources().
                    getString(R.string.live_loading_stop_publish));
        }
    }

    /**
     * Each branch clears its request field first, so the matching method can send that request
     * again.
     */
    @Override public void onRequestFinish(MApiRequest request, MApiResponse response) {
        if (request == mToLiveRequest) { //        介绍页面，内容进行展示。
            mToLiveRequest = null;
            mMainView.setVisibility(View.VISIBLE);
            mLoadingFullScreenItem.setVisibility(View.GONE);
            // If the result is not a DPObject, the page stays empty and the start button stays
            // disabled.
            if (response.result() instanceof DPObject) {
                DPObject obj = (DPObject) response.result();
                mEndTime = obj.getString("DeadLineTime");
                mChatRoomId = obj.getString("chatRoomId");
                mHostCoverUrl = obj.getString("CoverPic");  // 直播间封面
                mLeftTime = obj.getInt("TimeLeft");
                mLiveType = obj.getInt("Type");
                mLiveId = obj.getLong("LiveId");
                mLiveName = obj.getString("Title");
                // A ScreenMode of 1 means horizontal; any other value is treated as vertical.
                isHorizontal = obj.getInt("ScreenMode") == 1;
                mStartTime = obj.getString("StartTime");
                mLiveDesc = obj.getString("Desc");
                String liveMsg = obj.getString("Msg");
                String[] shops = obj.getStringArray("PoiIdList");
                StringBuilder mentionShopBuilder = new StringBuilder();
                // Joins shop ids with commas and no trailing comma. For example {"12","34","56"}
                // becomes "12,34,56", and a null or empty array gives "".
                if (shops != null && shops.length > 0) {
                    for (int i = 0; i < shops.length; i++) {
                        mentionShopBuilder.append(shops[i] + (i == shops.length - 1 ? "" : ","));
                    }
                }
                mMentionedShops = mentionShopBuilder.toString();
                liveStatus = obj.getInt("Status");
                DPObject shareInfo = obj.getObject("ShareInfo");
                // With no ShareInfo, mShareHolder is left as it was, and on a first load that is
                // null, which hides the share button.
                if (shareInfo != null) {
                    mShareHolder= new ShareHolder();
                    mShareHolder.imageUrl = shareInfo.getString("IconUrl");
                    mShareHolder.title = shareInfo.getString("Title");
                    mShareHolder.webUrl = shareInfo.getString("Url");
                    mShareHolder.desc = shareInfo.getString("Desc");
                    // The share content reuses the description text.
                    mShareHolder.content = mShareHolder.desc;
                }
                mLiveIdView.setText(mLiveId + "");
                mHostCoverView.setImage(mHostCoverUrl);
                mLiveNameView.setText(mLiveName);
                mStartTimeView.setText(mStartTime);
                mLiveDescView.setText(mLiveDesc);
                mMentionedShopView.setText(mentionShopBuilder);
                mLiveModeView.setText(isHorizontal ? R.string.live_mode_horizontal
                        : R.string.live_mode_vertical);
                if (!isExperience) {
                    // Status 3 disables the button. Status 1 or 2 also disables it but opens the
                    // dialog, whose buttons are the only way forward.
                    if (liveStatus == 3) {
                        mStartButton.setText(getString(R.string.live_start_button_end));
                        mStartButton.setEnabled(false);
                    } else if (liveStatus == 2 || liveStatus == 1) {
                        showEnterLiveAgainDialog(liveMsg);
                        mStartButton.setText("直播已开始");
                        mStartButton.setEnabled(false);
                    } else {
                        // For example, mLeftTime 90 shows the pending text built from
                        // formattedTime(90) and disables the button, while 0 or less shows the
                        // plain start text and enables it.
                        mStartButton.setText(
                                mLeftTime > 0 ? getString(R.string.live_start_button_pending,
                                        DateUtil.formattedTime(mLeftTime)) : getString(
                                        R.string.live_start_button));
                        mStartButton.setEnabled(mLeftTime > 0 ? false : true);
                    }
                    mShareButton.setVisibility(mShareHolder != null ? View.VISIBLE : View.GONE);
                    // Starts the once-per-second ticks only in the pending case above, with the
                    // first tick one second after scheduling.
                    if (mLeftTime > 0 && !isExperience && liveStatus != 3 && liveStatus != 2 && liveStatus != 1) {
                        scheduledExecutorService.scheduleAtFixedRate(liveCountDownTask, 1000, 1000, TimeUnit.MILLISECONDS);
                    }
                }else{
                    // Experience mode ignores status and time left: the button is always enabled
                    // and the share button always visible.
                    mShareButton.setVisibility(View.VISIBLE);
                    mStartButton.setText("体验直播");
                    mStartButton.setEnabled(true);
                }
            }
        } else if (request == mStartLiveRequest) {
            mStartLiveRequest = null;
            dismissDialog();
            // The start response supplies the chat room and push URL that gotoPublisherActivity
            // forwards. After storing them, the permission check starts.
            if (response.result() instanceof DPObject) {
                DPObject obj = (DPObject) response.result();
                mChatRoomId = obj.getString("RoomId");
                mPushUrl = obj.getString("PushUrl");
                requirePermission();
            }
        } else if (request == mStopLiveRequest){
            mStopLiveRequest = null;
            dismissDialog();
            if (response.result() instanceof DPObject) {
                DPObject result = (DPObject) response.result();
                // FollowCount is shown in the finish dialog as the number of new followers.
                int showCount = result.getInt("FollowCount");
                DPObject shareObj = result.getObject("ShareInfo");
                String shareBtn = null;
                ShareHolder shareHolder = null;
                if (shareObj != null) {
                    shareHolder = new ShareHolder();
                    shareBtn = shareObj.getString("BtnText");
                    shareHolder.content = shareObj.getString("Desc");
                    shareHolder.imageUrl = shareObj.getString("IconUrl");
                    shareHolder.title = shareObj.getString("Title");
                    shareHolder.webUrl = shareObj.getString("Url");
                }
                // The finish dialog cannot be dismissed by Back or an outside tap.
                LiveFinishDialogFragment dialogFragment = new LiveFinishDialogFragment();
                Bundle arguments = new Bundle();
                arguments.putLong("duration", mLiveDuration);
                // Counts are sent as text with a unit suffix; for example mLikeCount 5 becomes
                // "5个".
                arguments.putString("likecount", mLikeCount+"个");
                arguments.putString("maxvisitorcount", mMaxVisitorCount+"人");
                arguments.putString("newfollows", showCount + "人");
                if (shareHolder != null) {
                    arguments.putString("sharebutton", shareBtn);
                    arguments.putParcelable("share", shareHolder);
                }
                arguments.putString("finishUrl", result.getString("AppointmentUrl"));
                arguments.putBoolean("isExperience",isExperience);
                dialogFragment.setArguments(arguments);
                dialogFragment.setCancelable(false);
                dialogFragment.show(getFragmentManager(), "");

                // Clears the stored stats under the same preference name that
                // showEnterLiveAgainDialog read them from, once the server has accepted the stop.
                SharedPreferences shared = getSharedPreferences("DPLive" + mLiveId, MODE_PRIVATE);
                if (shared != null) {
                    shared.edit().clear().apply();
                }
            }
        }
    }

    /**
     * A failed load swaps the page for the retry view showing the server's message. A failed start
     * or stop only dismisses the progress dialog, so the user can tap again.
     */
    @Override public void onRequestFailed(MApiRequest request, MApiResponse response) {
        if (request == mToLiveRequest) {
            mToLiveRequest = null;
            mMainView.setVisibility(View.GONE);
            mLoadingFullScreenItem.setVisibility(View.GONE);
            mRetryItem.setVisibility(View.VISIBLE);
            mRetryItem.setErrorMessage(response.message().content());
        } else if (request == mStartLiveRequest) {
            mStartLiveRequest = null;
            dismissDialog();
        } else if (request == mStopLiveRequest) {
            mStopLiveRequest = null;
            dismissDialog();
        }
    }

    /**
     * Stops further countdown ticks and aborts every request whose field is still non-null,
     * meaning it is still in flight.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        scheduledExecutorService.shutdown();
        if (mToLiveRequest != null) {
            mapiService().abort(mToLiveRequest, (FullRequestHandle<MApiRequest, MApiResponse>) this, true);
        }
        if (mStartLiveRequest != null) {
            mapiService().abort(mStartLiveRequest, (FullRequestHandle<MApiRequest, MApiResponse>) this, true);
        }
        if (mStopLiveRequest != null) {
            mapiService().abort(mStopLiveRequest, (FullRequestHandle<MApiRequest, MApiResponse>) this, true);
        }
    }

    @Override public String getPageName() {
        return "live_info";
    }

    /**
     * Runs on an executor thread and only posts a message, so the button is changed on the
     * handler's thread and not on the pool thread.
     */
    private Runnable liveCountDownTask = new Runnable() {
        @Override public void run() {
            Message msg = Message.obtain();
            msg.what = MSG_UPDATE_COUNT_DOWN_NUMBER;
            handler.sendMessage(msg);
        }
    };
    /**
     * A Handler built without a Looper binds to the thread that creates it; here that is the
     * thread constructing the activity.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_UPDATE_COUNT_DOWN_NUMBER) {
                // shows the value before the decrement
                int leftTime = mLeftTime--;
                // Trace with mLeftTime 2: tick one shows 2 and leaves 1, tick two shows 1 and
                // leaves 0, and tick three sees 0, stops the pool and enables the button.
                if (leftTime <= 0) {
                    scheduledExecutorService.shutdown();
                    mStartButton.setEnabled(true);
                    mStartButton.setText(R.string.live_start_button);
                } else {
                    mStartButton.setText(getString(
                            R.string.live_start_button_pending, DateUtil.formattedTime(leftTime)));
                }
            }
        }
    };

    @Override public void onPermissionCheckCallback(final int requestCode, final String[] permissions,
            final int[] grantResults) {
        // Every requested permission must be granted. A different request code, an empty result
        // or any denial finishes the page after the toast.
        if (requestCode == livePermissionRequestCode && PermissionUtils.isAllGranted(grantResults)) {
            // Same continuation as the already-granted path in requirePermission.
            startPublishLive();
        } else {
            Toast.makeText(this, getString(R.string.live_permission_alert_camera_external_storage), Toast.LENGTH_LONG).show();
            this.finish();
        }
    }

    /**
     * The rationale at each index explains the permission at the same index, so both arrays must
     * stay in the same order.
     */
    private void requirePermission() {
        String[] permissions = new String[] {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
        String[] rationales = new String[] {getString(R.string.rationale_camera), getString(R.string.rationale_external_storage), "开始直播前云享汇需要获取您的麦克风的使用权限"};
        // If all three permissions are already held, publishing starts without a prompt; otherwise
        // the helper asks for them and reports back through onPermissionCheckCallback.
        if (PermissionCheckHelper.isPermissionGranted(getApplicationContext(), Manifest.permission.CAMERA) &&
                PermissionCheckHelper.isPermissionGranted(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) &&
                PermissionCheckHelper.isPermissionGranted(getApplicationContext(), Manifest.permission.RECORD_AUDIO)) {
            startPublishLive();
        } else {
            PermissionCheckHelper.instance().requestPermissions(this, livePermissionRequestCode,
                    permissions, rationales, this);
        }
    }

    /**
     * Shown when the load response says a live is already under way. msg is the server's Msg text.
     * The dialog cannot be cancelled, so the user must pick resume or stop.
     */
    public void showEnterLiveAgainDialog(String msg) {
        AlertDialog.Builder rebuilder = new AlertDialog.Builder(this);
        rebuilder.setTitle(R.string.live_title_hint);
        rebuilder.setMessage(msg);
        rebuilder.setPositiveButton("去直播", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                if (!isExperience) {
                    // Resuming sends the start request again, which leads through the permission
                    // check to the publisher.
                    requestToStartLive();
                    GAHelper.instance().contextStatisticsEvent(DPLiveLoginActivity.this, "mistake_continue", null, 0, "tap");
                }else{
                    requirePermission();
                }
            }
        });
        rebuilder.setNegativeButton("结束直播", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                if (!isExperience) {
                    // Stats are read with 0 as the default for any key not stored. Duration is
                    // only shown in the dialog, while viewer and like counts are also sent to the
                    // server.
                    SharedPreferences shared = getSharedPreferences("DPLive" + mLiveId, MODE_PRIVATE);
                    mLiveDuration = shared.getLong("duration", 0);
                    mLikeCount = shared.getInt("likecount", 0);
                    mMaxVisitorCount = shared.getInt("maxvisitorcount", 0);

                    // Parameters are passed as a flat list of alternating names and values:
                    // userId, liveid, maxonline, likecount.
                    List<String> params = new ArrayList<>();
                    params.add("userId");
                    params.add(String.valueOf(B2CAccountSwitch.getInstance().getUserId()));
                    params.add("liveid");
                    params.add(mLiveId + "");
                    params.add("maxonline");
                    params.add(String.valueOf(mMaxVisitorCount));
                    params.add("likecount");
                    params.add(String.valueOf(mLikeCount));
                    // The request is stored before exec so that onRequestStart and the finish or
                    // fail callbacks can recognise it.
                    mStopLiveRequest = BasicMApiRequest
                            .mapiPost("https://mapi.live-app.example/mapi/live/stoplive.bin",
                                    params.toArray(new String[params.size()]));
                    mapiService().exec(mStopLiveRequest, (FullRequestHandle<MApiRequest, MApiResponse>) DPLiveLoginActivity.this);
                    GAHelper.instance().contextStatisticsEvent(DPLiveLoginActivity.this, "mistake_finish", null, 0, "tap");
                }else{
                    // Experience mode reads its own preference name, sends no stop request, and
                    // builds the finish dialog here with zero new followers and an empty share
                    // holder.
                    SharedPreferences shared = getSharedPreferences("DPLive_isExperience" + mLiveId, MODE_PRIVATE);
                    mLiveDuration = shared.getLong("duration", 0);
                    mLikeCount = shared.getInt("likecount", 0);
                    mMaxVisitorCount = shared.getInt("maxvisitorcount", 0);
                    ShareHolder shareHolder = new ShareHolder();
                    LiveFinishDialogFragment dialogFragment = new LiveFinishDialogFragment();
                    Bundle arguments = new Bundle();
                    arguments.putLong("duration", mLiveDuration);
                    arguments.putString("likecount", mLikeCount+"个");
                    arguments.putString("maxvisitorcount", mMaxVisitorCount+"人");
                    arguments.putString("newfollows", "0" + "人");
                    if (shareHolder != null) {
                        arguments.putString("sharebutton", "体验直播间");
                        arguments.putParcelable("share", shareHolder);
                    }
                    arguments.putBoolean("isExperience",isExperience);
                    dialogFragment.setArguments(arguments);
                    dialogFragment.setCancelable(false);
                    dialogFragment.show(getFragmentManager(), "");

                    // Clears the experience stats right after they are copied into the dialog
                    // arguments.
                    if (shared != null) {
                        shared.edit().clear().apply();
                    }
                }
            }
        });
        Dialog dialog = rebuilder.create();
        // Not cancellable, so the live cannot be left half-resumed by pressing Back.
        dialog.setCancelable(false);
        dialog.show();
    }
}
