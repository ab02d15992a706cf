/*
 * Runs the host's live-broadcast screen: it starts pushing the stream, joins the chat room over
 * IM, and wires the overlay controls for chat input, flash, camera and microphone. A Handler loop
 * ticks once a second. In normal mode it watches the end time, warns once inside the last 15
 * minutes and stops the stream when time runs out. In experience mode it watches the begin time
 * and sends the host to the real settings page. Lifecycle and network callbacks send leave or
 * return messages to the room, and they restart the push after a network loss. Elapsed time, likes
 * and peak visitors are added up in per-live SharedPreferences and shown in a finish dialog. In
 * normal mode that dialog is built from the server's stop-live reply.
 */
package com.dianping.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.android_jla_live_dppos.R;
import com.dianping.app.Environment;
import com.dianping.archive.DPObject;
import com.dianping.base.widget.TitleBar;
import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.fragment.LiveFinishDialogFragment;
import com.dianping.share.model.ShareHolder;
import com.dianping.uihelper.ChatRoomUIHelper;
import com.dianping.uihelper.RedPacketUIHelper;
import com.dianping.util.KeyboardUtils;
import com.dianping.util.ViewUtils;
import com.dianping.utils.B2CAccountSwitch;
import com.dianping.utils.DateUtil;
import com.dianping.utils.IMInitManager;
import com.dianping.utils.LoginManager;
import com.dianping.utils.NetWorkStateChangeReceiver;
import com.dianping.widget.LoadingItem;
import com.dianping.widget.view.GAHelper;
import com.dianping.widget.view.NovaImageView;
import com.dianping.widget.view.NovaTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DPLivePublisherActivity extends DPLivePublishBaseActivity implements View.OnLayoutChangeListener, FullRequestHandle<MApiRequest, MApiResponse>, ChatRoomUIHelper.ChatRoomUIHelperListener, LoginManager.LoginListener, NetWorkStateChangeReceiver.NetWorkStateChangeListener {

    private FrameLayout mContentView;
    private LoadingItem mLoadingView;
    NovaImageView mFlashView;
    private NovaImageView mSwitchCameraView;
    ChatRoomUIHelper mChatRoomUIHelper;
    RedPacketUIHelper mRedPacketUIHelper;
    EditText mInputView;
    NovaImageView mMicView;
    private TextView mDebugView;

    private static final String TAG = "DPLivePublisherActivity";

    private static final int MAX_INPUT_LENGTH = 50;

    private boolean mDebugMode = false;
    private static final boolean DEBUG = Environment.isDebug();

    private View mHostBottomLayout;
    private View mInputLayout;

    private String mPushUrl;

    private String mLiveId;

    private String mLiveName;

    private String mChatRoomId;

    private boolean mIsHorizontal;

    private String mLiveCoverUrl;

    private String mBeginTime;
    private String mEndTime;
    /**
     * Message 0 drives the end-time watch in normal mode, and message 1 drives the begin-time
     * watch in experience mode. Each branch sends itself again after 1000 ms until its condition
     * fires, and then it stops sending. onDestroy clears all pending messages so no dialog appears
     * after the activity is gone.
     */
    final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // Once the end time has passed, the push is stopped at once. The dialog cannot be
                // dismissed by touch or back, so the host can only leave through its button, which
                // calls postStopResult. The loop is not sent again on this path, so the dialog
                // appears only once.
                if (System.currentTimeMillis() > DateUtil.dateToUnix(mEndTime)) {
                    stopPublish();
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(DPLivePublisherActivity.this);
                    dialogBuilder.setTitle("提示");
                    dialogBuilder.setMessage("直播时间到了，播放器已关闭\n可在直播首页查看直播效果");
                    dialogBuilder.setPositiveButton("知道了",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    stopPublish();
                                    postStopResult();

                                }
                            });
                    AlertDialog dialog = dialogBuilder.create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                } else {
                    try {
                        // The warning window is 15 * 1000 * 60 = 900000 ms before the end time.
                        // hasShowRemain15 keeps the hint to a single showing.
                        if (System.currentTimeMillis() > DateUtil.dateToUnix(mEndTime) - 15 * 1000 * 60 && !hasShowRemain15) {
                            String remainSecond = DateUtil.UnixToDate(String.valueOf(DateUtil.dateToUnix(mEndTime) - System.currentTimeMillis()));
                            int remainMinute = 0;

                            // Minutes are read from fixed character positions of the formatted
                            // remaining time. The count is raised by one when the digit at
                            // position 17 is 3 or more. If the string is shorter or not numeric,
                            // the catch below swallows the error and hasShowRemain15 stays false,
                            // so the next tick tries again.
                            if (Integer.parseInt(remainSecond.substring(17,18)) >= 3) {
                                remainMinute = Integer.parseInt(remainSecond.substring(14,16))+1;
                            } else {
                                remainMinute = Integer.parseInt(remainSecond.substring(14,16));
                            }

                            mChatRoomUIHelper.setHint(remainMinute + "分钟后播放器自动关闭，请合理安排直播内容");

                            hasShowRemain15 = true;
                        }
                    } catch (Exception e) {

                    }
                    // The next tick is sent even when the hint step throws, so the end-time watch
                    // keeps running.
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                }
            } else if (msg.what == 1) {
                // Experience mode ends 5 * 1000 * 60 = 300000 ms before the scheduled begin time.
                // The dialog's only button closes this screen and opens the live settings deep
                // link with isExperience=false.
                if (System.currentTimeMillis() > DateUtil.dateToUnix(mBeginTime) - 5 * 1000 * 60) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(DPLivePublisherActivity.this);
                    dialogBuilder.setTitle("提示");
                    dialogBuilder.setMessage("直播即将开始，请前往直播间进行直播");
                    dialogBuilder.setPositiveButton("退出体验",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    finish();
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://livesettings?isExperience=false")));
                                }
                            });
                    AlertDialog dialog = dialogBuilder.create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                } else {
                    mHandler.sendEmptyMessageDelayed(1, 1000);
                }
            }
        }
    };

    /**
     * Becomes non-null once the finish dialog has been shown. onBackPressed then falls back to the
     * default back behaviour instead of asking for confirmation again.
     */
    private LiveFinishDialogFragment mFinishDialogFragment;

    private int mKeyHeight;

    private int mLiveStatus;
    private boolean isExperience = false;
    private boolean hasShowRemain15 = false;
    /**
     * Set to -1 while no session time is being counted. Otherwise it holds the wall-clock time at
     * which the current counted span began, and that span is added to the stored duration by
     * saveSummary and by the finish dialog.
     */
    private long mStartTime = -1;
    /**
     * Peak audience seen so far. It only grows, in onVisitorCountChanged, and is reported when the
     * stream stops.
     */
    private int mMaxVisitorCount = 0;
    private int mCurrentVisitorCount = 0;
    private int mLikeCount = 0;

    LoginManager mLoginManager = null;

    @Override
    protected boolean needTitleBarShadow() {
        return false;
    }

    @Override
    public TitleBar initCustomTitle() {
        return TitleBar.build(this, 2);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        Rect r = new Rect();
        mContentView.getWindowVisibleDisplayFrame(r);
        int screenHeight = mContentView.getRootView().getHeight();

        int heightDiff = screenHeight - r.bottom;

        if (heightDiff > screenHeight / 6) {
            mInputLayout.setVisibility(View.VISIBLE);
            mHostBottomLayout.setVisibility(View.INVISIBLE);
        } else {
            mInputLayout.setVisibility(View.INVISIBLE);
            mHostBottomLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // After the finish dialog exists, back behaves normally. Before that, back only opens a
        // confirmation dialog, and confirming calls stop().
        if (mFinishDialogFragment != null) {
            super.onBackPressed();
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.live_exit);
        dialog.setMessage(R.string.live_host_exit);
        dialog.setPositiveButton(R.string.live_host_exit_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                stop();
            }
        });
        dialog.setNegativeButton(R.string.live_host_exit_cancel, null);
        dialog.show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // saveSummary adds the span since mStartTime to the stored duration. mStartTime is then
        // reset to -1 so onResume starts a new span and that time is not counted twice.
        super.onSaveInstanceState(outState);
        outState.putBoolean("isfrontcamera", mIsFrontCamera);
        outState.putBoolean("ismute", mIsMute);
        saveSummary();
        mStartTime = -1;
    }

    /**
     * mIgnoreLeaving is set by finish() so that the onStop that follows a deliberate exit does not
     * tell the room the host has stepped away. mIsLeaving records that a leave message was sent,
     * so onResume can send the matching return message.
     */
    private boolean mIgnoreLeaving = false;
    private boolean mIsLeaving = false;

    @Override
    public void finish() {
        super.finish();

        mIgnoreLeaving = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A return message is sent only if onStop sent a leave message first, so the two always
        // come in pairs.
        if (mIsLeaving) {
            mIsLeaving = false;
            mChatRoomUIHelper.sendHostReturnMessage();
        }

        // The clock restarts only after it was reset, for example by onSaveInstanceState. Resuming
        // after a plain onStop keeps the earlier start time.
        if (mStartTime == -1) {
            mStartTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!mIgnoreLeaving) {
            mIsLeaving = true;
            mChatRoomUIHelper.sendHostLeaveMessage();
        }
    }

    /**
     * Restored from the saved state in processParams. initViews applies both values to the pusher,
     * so a recreated screen keeps the same camera and mute settings.
     */
    private boolean mIsMute = false;

    boolean mIsFrontCamera = true;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Parameters must be read before initViews, because the chat helper and the mute and
        // camera state are built from them. The IM login comes after the views exist, because its
        // success callback calls into mChatRoomUIHelper.
        super.onCreate(savedInstanceState);

        if (DEBUG) {
            System.out.println(TAG + " " + "onCreate");
        }

        IMInitManager.init(getApplicationContext());

        mLoginManager = LoginManager.getInstance(getApplicationContext());
        mLoginManager.setLoginListener(this);

        processParams(savedInstanceState);
        initViews(savedInstanceState);

        mNetWorkStateChangeReceiver = new NetWorkStateChangeReceiver(this, this);
        mNetWorkStateChangeReceiver.register(this);

        login();

        // The push starts 100 ms later through the same Handler, after the layer added in
        // initViews has been attached.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                startPublish(mPushUrl);
            }
        }, 100);

        // Only one of the two timer loops is started, chosen by mode.
        if (isExperience) {
            mHandler.sendEmptyMessage(1);
        } else {
            mHandler.sendEmptyMessage(0);
        }

    }

    private void processParams(Bundle savedInstanceState) {
        // Every launch value comes from the intent parameters read by the base class. liveid is
        // read as a long and kept as its decimal string, because the chat helpers and the
        // preference file names take a String.
        isExperience = getBooleanParam("isExperience");

        mEndTime = getStringParam("endtime");
        mBeginTime = getStringParam("begintime");

        mDebugMode = getBooleanParam("debug", false);

        mLiveName = getStringParam("livename");

        mLiveId = String.valueOf(getLongParam("liveid"));

        mPushUrl = getStringParam("pushurl");

        mIsHorizontal = getBooleanParam("ishorizontal");

        mLiveCoverUrl = getStringParam("coverurl");

        mChatRoomId = getStringParam("chatroomid");

        mLiveStatus = getIntParam("livestatus");

        if (DEBUG) {
            System.out.println(TAG + " " + "processParams liveid=" + mLiveId + " coverurl=" + mLiveCoverUrl + " pushurl=" + mPushUrl + " ishorizontal=" + mIsHorizontal + " chatroomid=" + mChatRoomId);
        }

        // Only mute and camera state survive recreation. Every other field is read again from the
        // intent.
        if (savedInstanceState != null) {
            mIsMute = savedInstanceState.getBoolean("ismute", false);
            mIsFrontCamera = savedInstanceState.getBoolean("isfrontcamera", true);
        }
    }

    /**
     * Inflates the overlay layout, wires every control, creates the chat and red-packet helpers,
     * applies orientation, camera and mute to the pusher, and then adds the overlay as a layer
     * above the preview. It returns the inflated root.
     */
    private View initViews(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(this);
        mContentView = (FrameLayout) inflater.inflate(R.layout.live_publisher_layout, null, false);

        mContentView.findViewById(R.id.talk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.showKeyboardDelayed(mInputView);
            }
        });

        // Send takes the whole input, clears the field, and records the message length in the
        // view's analytics title before handing the text to the chat helper.
        final NovaTextView submitView = (NovaTextView) mContentView.findViewById(R.id.click_send);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = mInputView.getText().toString();
                mInputView.setText(null);
                submitView.gaUserInfo.title = String.valueOf(content.length());
                mChatRoomUIHelper.sendMessage(content);
            }
        });

        mInputView = (EditText) mContentView.findViewById(R.id.live_message_input);
        mInputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Enter key from a hardware or IME key event is consumed, so it does not
                // insert a newline or act on the field. Other editor actions are not handled here.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) return true;
                return false;
            }
        });

        mInputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Editable editable = mInputView.getText();
                // Input longer than 50 characters is cut back to the first 50. The setText call
                // fires this watcher again, but the new length is then exactly 50, so the branch
                // does not repeat. For example, pasting so that the text becomes 60 characters
                // with the cursor at 60 leaves 50 characters with the cursor clamped to 50.
                if (editable.length() > MAX_INPUT_LENGTH) {
                    showToast(getString(R.string.live_toast_max_input, MAX_INPUT_LENGTH), Toast.LENGTH_SHORT);
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString();
                    //截取新字符串
                    String newStr = str.substring(0, MAX_INPUT_LENGTH);
                    mInputView.setText(newStr);
                    editable = mInputView.getText();

                    //新字符串的长度
                    int newLen = editable.length();
                    //旧光标位置超过字符串长度
                    if (selEndIndex > newLen) {
                        selEndIndex = editable.length();
                    }
                    //设置新光标所在的位置
                    Selection.setSelection(editable, selEndIndex);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The send button is enabled, and drawn in the highlight colour, only while the
                // field has text.
                submitView.setEnabled(editable.length() > 0);
                submitView.setTextColor(Color.parseColor(editable.length() > 0 ? "#E2B689" : "#CCCCCC"));
            }
        });

        mContentView.findViewById(R.id.live_keyboard_empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(mContentView);
            }
        });
        mInputLayout = mContentView.findViewById(R.id.live_message_input_layout);
        mHostBottomLayout = mContentView.findViewById(R.id.live_host_bottom_layout);
        mKeyHeight = ViewUtils.getScreenHeightPixels(this) / 3;
        // The overlay's own layout changes drive the keyboard detection in onLayoutChange.
        mContentView.addOnLayoutChangeListener(this);

        mFlashView = (NovaImageView) mContentView.findViewById(R.id.spotlight);
        mFlashView.setSelected(false);
        mFlashView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state changes only when turnOnFlashLight reports success, so the
                // icon always matches the real torch state. The analytics title records 1 when the
                // flash is being turned on and 2 when it is being turned off.
                boolean bOn = !mFlashView.isSelected();
                if (turnOnFlashLight(!mFlashView.isSelected())) {
                    mFlashView.gaUserInfo.title = String.valueOf(bOn ? 1 : 2);
                    mFlashView.setSelected(!mFlashView.isSelected());
                }
            }
        });

        mSwitchCameraView = (NovaImageView) mContentView.findViewById(R.id.camera);
        mSwitchCameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics title records the camera facing before the switch: 1 for front, 2
                // for back. The flag is flipped afterwards. Moving to the front camera also turns
                // the flash off and deselects its icon when that call succeeds.
                switchCamera();
                mSwitchCameraView.gaUserInfo.title = String.valueOf(mIsFrontCamera ? 1 : 2);
                mIsFrontCamera = !mIsFrontCamera;
                if (mIsFrontCamera && turnOnFlashLight(false)) {
                    mFlashView.setSelected(false);
                }
            }
        });

        mMicView = (NovaImageView) mContentView.findViewById(R.id.microphone);
        // A selected microphone icon means the sound is on. Clicking passes the current selected
        // state to setMute, so a selected icon mutes. On success the icon is flipped and mIsMute
        // is set to its inverse.
        mMicView.setSelected(!mIsMute);
        mMicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean bOn = !mMicView.isSelected();
                if (setMute(mMicView.isSelected())) {
                    mMicView.setSelected(!mMicView.isSelected());
                    mIsMute = !mMicView.isSelected();
                    mMicView.gaUserInfo.title = String.valueOf(bOn ? 1 : 2);
                }

            }
        });

        mChatRoomUIHelper = new ChatRoomUIHelper(this, mLiveId, true, mContentView);
        mChatRoomUIHelper.setChatRoomId(mChatRoomId);
        mChatRoomUIHelper.setChatRoomUIHelperListener(this);
        mChatRoomUIHelper.setChatRoomName(mLiveName);
        // The chat helper is told to send a host-back message when the live status parameter is 1
        // or 2, or when the activity is being recreated from saved state.
        mChatRoomUIHelper.setShouldSendHostBackMessage(mLiveStatus == 1 || mLiveStatus == 2 || savedInstanceState != null);
        mRedPacketUIHelper = new RedPacketUIHelper(this, mLiveId, true, mContentView);

        setOrientation();
        setFrontCamera(mIsFrontCamera);
        setMute(mIsMute);

        addLayer(mContentView);

        return mContentView;
    }

    /**
     * Creates the debug text overlay once, as a separate window, and later calls reuse it. It uses
     * the toast window type from KitKat onwards and the phone type before that. It is not
     * focusable and not touch-modal, so touches outside it reach the app. It covers half the
     * screen width and height, offset to x 50, y 200.
     */
    private void initDebugView() {
        if (mDebugView == null) {
            mDebugView = new TextView(this);
            mDebugView.setTextColor(getResources().getColor(R.color.white));
            mDebugView.setBackgroundColor(Color.parseColor("#0F999999"));

            WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            } else {
                mParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
            mParams.format = PixelFormat.RGBA_8888;
            mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            mParams.gravity = Gravity.START | Gravity.TOP;
            mParams.width = ViewUtils.getScreenWidthPixels(this) / 2;
            mParams.height = ViewUtils.getScreenHeightPixels(this) / 2;
            mParams.x = 50;
            mParams.y = 200;

            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

            windowManager.addView(mDebugView, mParams);
        }
    }

    private void showLoading(String text) {
        // Any earlier loading view is removed first, so at most one is shown over the content.
        if (mLoadingView != null) {
            mContentView.removeView(mLoadingView);
        }
        mLoadingView = (LoadingItem) LayoutInflater.from(this).inflate(R.layout.live_stop_publish_layout, null, false);
        ((TextView) mLoadingView.findViewById(R.id.live_loading)).setText(text);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        mContentView.addView(mLoadingView, params);
    }

    void hideLoading() {
        if (mLoadingView != null) {
            mContentView.removeView(mLoadingView);
        }
    }

    private void setOrientation() {
        // The orientation is requested only when it differs from the current request. The base
        // class is then told the orientation in both cases.
        if (!mIsHorizontal && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (mIsHorizontal && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        super.setIsHorizontal(mIsHorizontal);
    }

    private void login() {
        // The IM login runs only with a logged-in account, using its id and token. The result
        // arrives in onSuccess or onFailure, and reLogin repeats this step.
        if (isLogined()) {
            mLoginManager.imLogin(String.valueOf(accountService().id()), accountService().token());
        }
    }

    private MApiRequest mStopLiveRequest;
    private void postStopResult() {
        // Experience mode skips the server and shows the finish dialog at once. It uses the
        // experience preference file plus the span still running, a new-follower count of 0, and a
        // share holder with no content fields set. Because that holder is never null, the share
        // button is always added here.
        if (isExperience) {
            ShareHolder shareHolder = new ShareHolder();

            mFinishDialogFragment = new LiveFinishDialogFragment();
            Bundle bundle = new Bundle();
            SharedPreferences preferences = getSharedPreferences("DPLive_isExperience" + mLiveId, MODE_PRIVATE);
            bundle.putLong("duration", preferences.getLong("duration", 0) + (mStartTime == -1 ? 0 : System.currentTimeMillis() - mStartTime));
            bundle.putString("likecount", String.format(Locale.CHINA, "%d", mLikeCount)+"个");
            bundle.putString("maxvisitorcount", String.format(Locale.CHINA, "%d", mMaxVisitorCount)+"人");
            bundle.putString("newfollows", "0"+"人");

            if (shareHolder != null) {
                bundle.putString("sharebutton", "体验直播间");
                bundle.putParcelable("share", shareHolder);
            }
            bundle.putBoolean("isExperience", isExperience);

            mFinishDialogFragment.setArguments(bundle);
            mFinishDialogFragment.setCancelable(false);
            mFinishDialogFragment.show(getFragmentManager(), "");
        } else {
            // The request parameters alternate between names and values: userId, liveid, maxonline
            // and likecount. The reply comes back to this activity through the FullRequestHandle
            // callbacks, and mStopLiveRequest marks that a stop is in progress.
            List<String> params = new ArrayList<>();
            params.add("userId");
            params.add(String.valueOf(B2CAccountSwitch.getInstance().getUserId()));
            params.add("liveid");
            params.add(mLiveId);
            params.add("maxonline");
            params.add(String.valueOf(mMaxVisitorCount));
            params.add("likecount");
            params.add(String.valueOf(mLikeCount));
            mStopLiveRequest = BasicMApiRequest.mapiPost("https://mapi.live-host.example/mapi/live/stoplive.bin", params.toArray(new String[params.size()]));
            mapiService().exec(mStopLiveRequest, (FullRequestHandle<MApiRequest, MApiResponse>) this);
        }
    }

    @Override
    public void onSuccess(long userId) {
        if (DEBUG) {
            System.out.println(TAG + " " + "login onSuccess uid=" + userId);
        }

        // The account id is preferred, and the user id from the login callback is used only when
        // the account id is 0. The same id is set as both the user and the host of the room, and
        // visitors are fetched only after the group has been joined.
        int id = accountService().id();
        String imId = String.valueOf(id != 0 ? id : userId);

        mChatRoomUIHelper.setUserId(imId);
        mChatRoomUIHelper.setHostUserId(imId);
        mChatRoomUIHelper.joinGroup(mChatRoomId);
        mChatRoomUIHelper.fetchVisitors();
    }

    @Override
    public void onFailure(int code, String msg) {
        if (DEBUG) {
            System.out.println(TAG + " " + "login onFailure code=" + code + " msg=" + msg);
        }
    }

    @Override
    public void onRequestStart(MApiRequest request) {
        // The loading overlay is shown only for the stop-live request, because that is the only
        // request this class starts.
        if (mStopLiveRequest != null) {
            showLoading(getResources().getString(R.string.live_loading_stop_publish));
        }
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        // Clearing mStopLiveRequest first makes a repeated callback a no-op. The room is told the
        // host stopped whatever the reply contains, but the finish dialog appears only when the
        // result is a DPObject.
        if (mStopLiveRequest != null) {
            mStopLiveRequest = null;
            hideLoading();
            mChatRoomUIHelper.sendHostStopMessage();

            if (response.result() instanceof DPObject) {
                ShareHolder shareHolder = null;
                String shareButtonText = null;
                DPObject dpObject = (DPObject) response.result();
                int followCount = dpObject.getInt("FollowCount");

                DPObject shareInfo = dpObject.getObject("ShareInfo");
                if (shareInfo != null) {
                    shareHolder = new ShareHolder();
                    shareButtonText = shareInfo.getString("BtnText");
                    shareHolder.content = shareInfo.getString("Desc");
                    shareHolder.imageUrl = shareInfo.getString("IconUrl");
                    shareHolder.title = shareInfo.getString("Title");
                    shareHolder.webUrl = shareInfo.getString("Url");
                }

                mFinishDialogFragment = new LiveFinishDialogFragment();
                Bundle bundle = new Bundle();
                // The duration is the stored total for this live id plus the span still running.
                // For example, 60000 ms stored plus a span that began 30000 ms ago gives 90000 ms.
                SharedPreferences preferences = getSharedPreferences("DPLive" + mLiveId, MODE_PRIVATE);
                bundle.putLong("duration", preferences.getLong("duration", 0) + (mStartTime == -1 ? 0 : System.currentTimeMillis() - mStartTime));
                bundle.putString("likecount", String.format(Locale.CHINA, "%d", mLikeCount)+"个");
                bundle.putString("maxvisitorcount", String.format(Locale.CHINA, "%d", mMaxVisitorCount)+"人");
                bundle.putString("newfollows", followCount+"人");

                if (shareHolder != null) {
                    bundle.putString("sharebutton", shareButtonText);
                    bundle.putParcelable("share", shareHolder);
                }

                // The reply's AppointmentUrl is passed to the dialog as finishUrl. The experience
                // path never sets this value.
                bundle.putString("finishUrl", dpObject.getString("AppointmentUrl"));

                bundle.putBoolean("isExperience", isExperience);

                mFinishDialogFragment.setArguments(bundle);
                mFinishDialogFragment.setCancelable(false);
                mFinishDialogFragment.show(getFragmentManager(), "");
            }
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        // On failure the server's message is shown as a toast and the screen closes without a
        // finish dialog.
        if (mStopLiveRequest != null) {
            mStopLiveRequest = null;
            hideLoading();
            Toast.makeText(this, response.message().content(), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onRequestProgress(MApiRequest request, int progress, int total) {

    }

    @Override
    public void onShare() {

    }

    @Override
    public void onStartGiveRedPacket(String livecashId) {

    }

    @Override
    public void onRedPacketOpened(String livecashId) {

    }

    @Override
    public void onHostStop(String reason) {

    }

    @Override
    public void onSystemHostStop(String reason) {

    }

    @Override
    public void onHostBack() {

    }

    @Override
    public void onLikeSend() {

    }

    @Override
    public void onVisitorCountChanged(long count) {
        // The count is narrowed from long to int. The peak is kept, so counts of 5, 12 and then 8
        // leave mMaxVisitorCount at 12.
        mCurrentVisitorCount = (int) count;
        if (mMaxVisitorCount < mCurrentVisitorCount) {
            mMaxVisitorCount = mCurrentVisitorCount;
        }
    }

    @Override
    public void onLikeReceived() {
        mLikeCount++;
    }

    @Override
    public void onExit() {
        stop();
    }

    @Override
    public void reLogin() {
        login();
    }

    @Override
    public void onNetStatus(Bundle status) {
        // The status bundle is written to the overlay only when the debug launch parameter was
        // set. The overlay is created on the first report.
        if (mDebugMode) {
            initDebugView();
            String CPU_USAGE = status.getString("CPU_USAGE");
            int NET_SPEED = status.getInt("NET_SPEED");
            int VIDEO_FPS = status.getInt("VIDEO_FPS");
            int AUDIO_BITRATE = status.getInt("AUDIO_BITRATE");
            int VIDEO_BITRATE = status.getInt("VIDEO_BITRATE");
            int CODEC_DROP_CNT = status.getInt("CODEC_DROP_CNT");
            int CACHE_SIZE = status.getInt("CACHE_SIZE");
            int VIDEO_WIDTH = status.getInt("VIDEO_WIDTH");
            int VIDEO_HEIGHT = status.getInt("VIDEO_HEIGHT");
            String cpu = "CPU使用率：" + CPU_USAGE + "\n";
            String netSpeed = "网络上行速度：" + NET_SPEED + "\n";
            String dropPacket = "全局丢包次数：" + CODEC_DROP_CNT + "\n";
            String cacheSize = "缓冲积压：" + CACHE_SIZE + "\n";
            String resolution = "推流分辨率：" + VIDEO_WIDTH + "*" + VIDEO_HEIGHT + "\n";
            String videoBitrate = "视频码率：" + VIDEO_BITRATE + "\n";
            String audioBitrate = "音频码率：" + AUDIO_BITRATE + "\n";
            String videoFps = "视频帧率：" + VIDEO_FPS + "\n";
            mDebugView.setText(cpu + netSpeed + dropPacket + cacheSize + resolution + videoBitrate + audioBitrate + videoFps);
        }

        if (DEBUG) {
            System.out.println(TAG + " " + "onNetStatus=" + status);
        }
    }

    @Override
    public void onPushStart() {
        if (DEBUG) {
            System.out.println(TAG + " " + "onPushStart");
        }
        // The time counted before the push actually started is saved first, for example the span
        // since onResume. The clock then restarts, so that earlier span is neither lost nor
        // counted again.
        saveSummary();
        mStartTime = System.currentTimeMillis();
    }

    @Override
    public void onPushBusy() {
        mChatRoomUIHelper.setHint(getString(R.string.live_toast_network_busy));
    }

    @Override
    public boolean isExperience() {
        return isExperience;
    }

    private NetWorkStateChangeReceiver mNetWorkStateChangeReceiver;

    /**
     * Becomes true once the host chooses to continue on mobile data. Later mobile-network events
     * then neither prompt again nor wait for the user before restarting the push.
     */
    boolean mIsIgnoreInMobileNetwork = false;

    @Override
    public String getPageName() {
        return "live_anchor";
    }

    /**
     * Set by onNetWorkDisconnected and cleared by whichever network callback first sees the
     * connection return. That callback restarts the push or lets the dialog do it.
     */
    private boolean mHasNoNetwork = false;

    @Override
    public void onNetWorkDisconnected() {
        Toast toast = Toast.makeText(this, R.string.live_toast_no_network, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        mChatRoomUIHelper.setHint(getResources().getString(R.string.live_toast_host_no_network), true);
        mHasNoNetwork = true;
        GAHelper.instance().contextStatisticsEvent(this, "connection_lost", "", 0, "view");
    }

    /**
     * Stays true while the mobile-data dialog is on screen, so repeated network events do not
     * stack dialogs.
     */
    boolean mShowAlertDialog = false;
    @Override
    public void onNetWorkInMobile() {
        if (!mIsIgnoreInMobileNetwork && !mShowAlertDialog) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(R.string.live_title_hint);
            dialog.setMessage(R.string.live_host_in_mobile_network);
            dialog.setPositiveButton(R.string.live_host_exit_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    GAHelper.instance().contextStatisticsEvent(DPLivePublisherActivity.this, "notwifi_stop", "", 0, "tap");
                    stop();
                    mShowAlertDialog = false;
                }
            });
            dialog.setNegativeButton(R.string.live_host_exit_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    GAHelper.instance().contextStatisticsEvent(DPLivePublisherActivity.this, "notwifi_continue", "", 0, "tap");
                    // The push is restarted only the first time the host chooses to continue. The
                    // flag is set right after, so that choice takes effect only once.
                    if (!mIsIgnoreInMobileNetwork) {
                        startPublish(mPushUrl);
                        mChatRoomUIHelper.sendHostReturnMessage();
                    }
                    mIsIgnoreInMobileNetwork = true;
                    mShowAlertDialog = false;
                }
            });
            dialog.show();
            mShowAlertDialog = true;
            GAHelper.instance().contextStatisticsEvent(this, "notwifi", "", 0, "view");
        }
        // On recovery from no network over mobile data, the push restarts here only if the host
        // already chose to continue. Otherwise the dialog shown just above restarts it when the
        // host picks continue.
        if (mHasNoNetwork) {
            GAHelper.instance().contextStatisticsEvent(this, "connection_recovered", "", 0, "view");
            mChatRoomUIHelper.setHint(getResources().getString(R.string.live_toast_network_back));
            if (mIsIgnoreInMobileNetwork) {
                startPublish(mPushUrl);
                mChatRoomUIHelper.sendHostReturnMessage();
            }
            mHasNoNetwork = false;
        }
    }

    @Override
    public void onNetWorkInWifi() {
        // Wi-Fi acts only after a disconnect. It then restarts the push and tells the room the
        // host is back without asking anything.
        if (mHasNoNetwork) {
            mChatRoomUIHelper.setHint(getResources().getString(R.string.live_toast_network_back));
            mHasNoNetwork = false;
            startPublish(mPushUrl);
            mChatRoomUIHelper.sendHostReturnMessage();
            GAHelper.instance().contextStatisticsEvent(this, "connection_recovered", "", 0, "view");
        }
    }

    /**
     * Adds the span since mStartTime, or 0 when the clock is not running, to the stored duration.
     * It also writes the current like count and peak visitors. Separate preference files keep
     * experience sessions and real sessions apart. mStartTime is left unchanged, so each caller
     * resets or restarts it.
     */
    private void saveSummary() {
        SharedPreferences preferences;
        if (isExperience) {
            preferences = getSharedPreferences("DPLive_isExperience" + mLiveId, MODE_PRIVATE);
        } else {
            preferences = getSharedPreferences("DPLive" + mLiveId, MODE_PRIVATE);
        }
        long duration = mStartTime == -1 ? 0 : System.currentTimeMillis() - mStartTime;
        duration += preferences.getLong("duration", 0);
        preferences.edit().putLong("duration", duration).putInt("likecount", mLikeCount)
                .putInt("maxvisitorcount", mMaxVisitorCount).apply();
        if (DEBUG) {
            System.out.println(TAG + "saveSummary total duration=" + duration);
        }
    }

    /**
     * Stops the stream first and then reports the result. In normal mode that is the server
     * request, and in experience mode it is the local finish dialog.
     */
    void stop() {
        stopPublish();
        postStopResult();
    }

    private void quitGroup() {
        // Both outcomes hide the loading overlay and log out of IM, so leaving the group never
        // skips the logout.
        mChatRoomUIHelper.quitGroup(mChatRoomId, new ChatRoomUIHelper.ChatRoomUIHelperCallback() {
            @Override
            public void onError() {
                hideLoading();
                mLoginManager.logout();
            }

            @Override
            public void onSuccess() {
                hideLoading();
                mLoginManager.logout();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending timer messages and the delayed start are cancelled first, so no dialog or push
        // is triggered on a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        quitGroup();
        mNetWorkStateChangeReceiver.unregister(this);
        mLoginManager.removeLoginListener();
        mChatRoomUIHelper.exit();
        // An unfinished stop request is aborted so its callbacks do not reach this activity after
        // destruction.
        if (mStopLiveRequest != null) {
            mapiService().abort(mStopLiveRequest, (FullRequestHandle<MApiRequest, MApiResponse>) this, true);
            mStopLiveRequest = null;
        }
        // Both summary files for this live id are cleared, so a later session on the same id
        // starts its duration and counts from zero.
        SharedPreferences preferences = getSharedPreferences("DPLive" + mLiveId, MODE_PRIVATE);
        if (preferences != null) {
            preferences.edit().clear().apply();
        }

        preferences = getSharedPreferences("DPLive_isExperience" + mLiveId, MODE_PRIVATE);
        if (preferences != null) {
            preferences.edit().clear().apply();
        }

        // The debug overlay was added directly to the WindowManager, so it is removed here.
        if (mDebugMode && mDebugView != null) {
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(mDebugView);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful red-packet send passes its count to the helper. The count defaults to 0
        // when the result has no count extra.
        if (requestCode == RedPacketUIHelper.SEND_RED_PACKET_CODE && resultCode == RESULT_OK) {
            mRedPacketUIHelper.onHostClickSendRedPacket(data.getIntExtra("count", 0));
        }
    }
}
