/*
 * Drives the chat overlay of a live stream screen. It wires views from a content layout and
 * forwards user actions to the shared ChatRoomManager singleton. It also registers itself as that
 * manager's listener, so group, member and message callbacks come back here. Sent and received
 * messages become ChatEntity objects, and appendMessage routes each one either to a UI reaction
 * (likes, hints, visitor avatars and counts, dialogs, listener calls) or to the message list
 * adapter. Visitor loading is two-step: the member count is requested first, then the member list
 * with that count, and one entering visitor can be held back while the list loads. Delayed
 * runnables on mHandler hide hints and retract the ad button, and exit cancels them before
 * shutting the manager down.
 */
package com.dianping.uihelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.adapter.ChatMessageListAdapter;
import com.dianping.adapter.ChatUserAvatarListAdapter;
import com.dianping.android_jla_live_dppos.R;
import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.imagemanager.DPNetworkImageView;
import com.dianping.module.ChatEntity;
import com.dianping.module.ChatUserInfo;
import com.dianping.util.ViewUtils;
import com.dianping.utils.AccountListener;
import com.dianping.utils.B2CAccountSwitch;
import com.dianping.utils.ChatMessageUtils;
import com.dianping.utils.ChatRoomManager;
import com.dianping.utils.ColorUtils;
import com.dianping.widget.LiveLikeLayout;
import com.dianping.widget.view.GAHelper;
import com.dianping.widget.view.NovaImageView;
import com.dianping.widget.view.NovaRelativeLayout;
import com.dianping.widget.view.NovaTextView;
import com.sankuai.xm.live.a.a.d;
import com.sankuai.xm.live.a.a.f;

import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implements RequestHandler to receive API request results, and the manager listener interface so
 * the constructor can register this object for the manager's group, member and message callbacks.
 */
public class ChatRoomUIHelper implements RequestHandler<MApiRequest, MApiResponse>, ChatRoomManager.ChatRoomManagerListener {
    private static final String TAG = ChatRoomUIHelper.class.getSimpleName();
    private static final boolean DEBUG = true;
    /**
     * Milliseconds the expanded ad button stays open before adRunnable retracts it, here twenty
     * seconds.
     */
    private static final int DELAY_HIDE_AD_BUTTON = 20000;
    /**
     * True for the publishing host, false for a viewer. It decides which views are wired up and
     * which incoming event messages are ignored.
     */
    private boolean mIsHost = true;
    /**
     * When true, a successful group join by the host sends a host-return message; see
     * onJoinGroupCallback.
     */
    private boolean mShouldSendHostBackMessage = false;
    private ChatMessageListAdapter mChatMessageListAdapter;
    private ChatUserAvatarListAdapter mChatUserAvatarListAdapter;
    private TextView mUserNameView;
    private ChatRoomUIHelperListener mChatRoomUIHelperListener;
    private AccountListener mAccountListener;
    private String mLiveId = null;
    private String mChatRoomId = null;
    private String mHostUserId = null;
    private DPNetworkImageView mUserAvatar;
    private MApiRequest mFollowRequest;
    private MApiRequest mUnFollowRequest;
    private View mShareView;
    private View mFollowView;
    private ListView mMessageListView = null;
    private LiveLikeLayout mLiveLikeLayout;
    private View mFitLayout;
    private TextView mVisitorCountView;
    private RecyclerView mAvatarListView;
    private TextView      mNewVisitorNameView;
    private DPNetworkImageView      mNewVisitorAvatarView;

    /**
     * Running total shown in the watcher label. Enter and leave messages move it by one, and a
     * fetched member count replaces it.
     */
    private long mVisitorCount = 0;
    /**
     * Starts 2000 ms in the past so the very first visitor entry passes the two-second throttle in
     * appendVisitor at once.
     */
    private long mLastNewVisitorEnterTime = System.currentTimeMillis() - 2000;
    /**
     * True while a member list request is outstanding; insertVisitor buffers entries instead of
     * adding them while it is set.
     */
    private boolean mIsFetchingVisitor = false;
    /**
     * True between fetchVisitors asking for the member count and onGetGroupMemberCount handling
     * the answer, so that callback knows it must chain a member list request.
     */
    private boolean mIsFetchingVisitorCount = false;
    /**
     * Holds at most one visitor who entered during a fetch. A later entry overwrites an earlier
     * one, and the kept one is inserted after the fetched list has been applied.
     */
    private ChatUserInfo    mPendingInsertVisitor = null;
    private final ChatRoomManager mChatRoomManager;
    private final MApiService mApiService = DPApplication.instance().mapiService();
    TextView        mHintView;
    private NovaImageView adDelete;
    /**
     * All delayed hint and ad runnables are posted to this one handler, so exit can drop every one
     * of them with a single call.
     */
    final Handler	mHandler		= new Handler();
    private Context mContext;
    /**
     * Ends a non-sticky hint by hiding the hint view and bringing back an ad banner that setHint
     * made invisible because the two overlapped.
     */
    private Runnable hintRunnable = new Runnable(){
        @Override
        public void run() {
            mHintView.setVisibility(View.GONE);
            if(mAdLayout != null && hasAd && mAdLayout.getVisibility() != View.VISIBLE){
                mAdLayout.setVisibility(View.VISIBLE);
            }
        }
    };
    NovaRelativeLayout      mAdLayout;
    LinearLayout    mAdButton;
    /**
     * Collapses the ad button with the retract animation and changes the icon's statistics tag, so
     * the next icon tap expands the button instead of opening the link.
     */
    Runnable adRunnable =new Runnable(){
            @Override
            public void run() {
                Animation animation=  AnimationUtils.loadAnimation(mContext, R.anim.live_slide_christmas_box_retract);
                mAdButton.startAnimation(animation);
                isAdExtend = false;
                mAdIcon.setGAString("click_linkicon");
            }
    };
    /**
     * The ad button starts expanded; the icon click handler opens the link while this is true and
     * expands the button while it is false.
     */
    boolean isAdExtend =true;
    DPNetworkImageView mAdIcon;
    private NovaTextView mAdText;
    /**
     * Set once setAd shows a banner; the hint code only hides or restores mAdLayout when this is
     * true.
     */
    boolean hasAd = false;

    /**
     * Order matters here: the manager is initialized and this object registered before initAccount
     * sets the account, and initViews then reads mIsHost and the manager's avatar. The context
     * must be an Activity, because initViews and the force-offline dialog cast it.
     */
    public ChatRoomUIHelper(Context context, String liveId, boolean isPublisher, View contentView) {
        mContext = context;
        mLiveId = liveId;
        mIsHost = isPublisher;
        mChatRoomManager = ChatRoomManager.getInstance();
        mChatRoomManager.init();
        mChatRoomManager.setChatRoomManagerListener(this);

        initAccount(null);
        initViews(contentView);
    }

    /**
     * Uses the logged-in nickname and large avatar only when both are non-null. Otherwise it sets
     * a fixed guest name with the given avatarUrl, which is null when called from the constructor.
     * Any exception sets the guest name with an empty avatar.
     */
    public void initAccount(String avatarUrl) {
        try {
            String username = B2CAccountSwitch.getInstance().getUserNickName();
            String userAvatar = B2CAccountSwitch.getInstance().getBigFace();

            if (username != null && userAvatar != null) {
                mChatRoomManager.setAccount(username, userAvatar);
            } else {
                mChatRoomManager.setAccount("游客", avatarUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mChatRoomManager.setAccount("游客", "");
        }
    }

    /**
     * In portrait or no-sensor orientation the message list gets 70% of the screen width, so a
     * 1080 px wide screen gives 756 px. In any other orientation it gets half the screen height as
     * its width and a fixed height of 90 dp.
     */
    private void initViews(View contentView) {
        int screenWidth = ViewUtils.getScreenWidthPixels(contentView.getContext());
        int screenHeight = ViewUtils.getScreenHeightPixels(contentView.getContext());

        mMessageListView = (ListView) contentView.findViewById(R.id.live_message_list);
        ViewGroup.LayoutParams params = mMessageListView.getLayoutParams();
        if (((Activity)mContext).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || ((Activity)mContext).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_NOSENSOR) {
            params.width = (int) (screenWidth * 0.7);
        } else {
            params.width = (int) (screenHeight * 0.5);
            params.height = ViewUtils.dip2px(mContext, 90);
        }
        mChatMessageListAdapter = new ChatMessageListAdapter(mMessageListView);
        mMessageListView.setAdapter(mChatMessageListAdapter);

        mAvatarListView = (RecyclerView) contentView.findViewById(R.id.live_visitor_avatars);
        // Visitor avatars are laid out in one horizontal row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(contentView.getContext());
        layoutManager.setOrientation(layoutManager.HORIZONTAL);
        mAvatarListView.setLayoutManager(layoutManager);
        mChatUserAvatarListAdapter = new ChatUserAvatarListAdapter(mHostUserId);
        mAvatarListView.setAdapter(mChatUserAvatarListAdapter);

        mUserAvatar = (DPNetworkImageView) contentView.findViewById(R.id.live_avatar);
        mUserAvatar.setVisibility(View.INVISIBLE);
        mUserNameView = (TextView) contentView.findViewById(R.id.live_username);
        // For viewers, once the name view has a width, that width is capped at the fit layout's
        // width minus the follow button's measured width. For example, a fit width of 600 and a
        // follow width of 150 cap a 500 px name at 450. The listener removes itself only after it
        // sees a non-zero width, so it keeps running on later layout passes until then. It reads
        // mFitLayout and mFollowView, which are assigned further down this method, so it relies on
        // layout happening after initViews returns.
        if (!mIsHost) {
            mUserNameView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int fitWidth = mFitLayout.getWidth();
                    int width = mUserNameView.getWidth();
                    if (width > 0) {
                        mFollowView.measure(0, 0);
                        fitWidth = fitWidth - mFollowView.getMeasuredWidth();
                        if (width > fitWidth) {
                            ViewGroup.LayoutParams layoutParams = mUserNameView.getLayoutParams();
                            layoutParams.width = fitWidth;
                            mUserNameView.setLayoutParams(layoutParams);
                        }
                        mUserNameView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
        }
        // The host shows its own avatar from the manager right away. A viewer's avatar view stays
        // invisible until setUserAvatar receives a non-null URL.
        if (mIsHost) {
            setUserAvatar(mChatRoomManager.mUserAvatar);
        }

        mVisitorCountView = (TextView) contentView.findViewById(R.id.live_summary);
        mVisitorCountView.setVisibility(View.INVISIBLE);

        mNewVisitorNameView = (TextView) contentView.findViewById(R.id.live_message);
        mNewVisitorNameView.setVisibility(View.INVISIBLE);
        mNewVisitorNameView.setTextColor(mContext.getResources().getColor(R.color.live_orange));
        mNewVisitorAvatarView = (DPNetworkImageView) contentView.findViewById(R.id.live_message_avatar);
        mNewVisitorAvatarView.setVisibility(View.INVISIBLE);

        mFollowView = contentView.findViewById(R.id.follow);
        mShareView = contentView.findViewById(R.id.share);

        View shutter = contentView.findViewById(R.id.close);
        // A host tap opens a confirmation dialog in which both buttons log a statistics event and
        // only the positive button calls onExit. A viewer tap exits directly. Neither path does
        // anything when no listener is set.
        shutter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsHost) {
                    AlertDialog.Builder exitDialog = new AlertDialog.Builder(v.getContext());
                    exitDialog.setTitle(R.string.live_exit);
                    exitDialog.setMessage("结束直播后将无法继续\n遇异常情况请双击home键退出");
                    exitDialog.setPositiveButton("结束直播", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            GAHelper.instance().contextStatisticsEvent(mContext, "close_anchor_stop", "", 0, "tap");
                            if (mChatRoomUIHelperListener != null) {
                                mChatRoomUIHelperListener.onExit();
                            }
                        }

                    });
                    exitDialog.setNegativeButton(R.string.live_host_exit_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            GAHelper.instance().contextStatisticsEvent(mContext, "close_anchor_continue", "", 0, "tap");
                        }
                    });
                    exitDialog.show();
                } else {
                    if (mChatRoomUIHelperListener != null) {
                        mChatRoomUIHelperListener.onExit();
                    }
                }
            }
        });

        mLiveLikeLayout = (LiveLikeLayout) contentView.findViewById(R.id.live_like_layout);
        // The like animation layout is placed at position 0, 0.
        mLiveLikeLayout.setLocation(0, 0);

        mHintView = (TextView) contentView.findViewById(R.id.live_hint);
        mFitLayout = contentView.findViewById(R.id.live_fit_layout);

        // Ad views are looked up only for viewers, so on the host side mAdLayout stays null and
        // the null checks in the hint code skip the banner.
        if (!mIsHost){
            mAdLayout = (NovaRelativeLayout)contentView.findViewById(R.id.link_floated);
            mAdIcon = (DPNetworkImageView)contentView.findViewById(R.id.click_linkicon);
            mAdButton = (LinearLayout)contentView.findViewById(R.id.live_christmas_button);
            mAdText = (NovaTextView)contentView.findViewById(R.id.click_link);
            adDelete = (NovaImageView)contentView.findViewById(R.id.hide_link);
            // Each ad view's statistics title is the live id.
            mAdIcon.gaUserInfo.title = mLiveId;
            mAdText.gaUserInfo.title = mLiveId;
            adDelete.gaUserInfo.title = mLiveId;
        }
    }

    /**
     * Starts the two-step visitor fetch by asking for the member count. Only if that call returns
     * false does it ask directly for the members, passing -1 as the count. mIsFetchingVisitor is
     * set before either call, so entries arriving in the meantime are buffered.
     */
    public void fetchVisitors() {
        mIsFetchingVisitor = true;
        mIsFetchingVisitorCount = mChatRoomManager.getGroupMemberCount(mChatRoomId);
        if (!mIsFetchingVisitorCount) {
            mIsFetchingVisitor = mChatRoomManager.getGroupMembers(mChatRoomId, -1);
        }
    }

    public void setChatRoomUIHelperListener(ChatRoomUIHelperListener listener) {
        mChatRoomUIHelperListener = listener;
    }

    public void setAccountListener(AccountListener accountListener) {
        mAccountListener = accountListener;
    }

    public void joinGroup(String groupId) {
        mChatRoomManager.joinGroup(groupId);
    }

    public void quitGroup(String groupId) {
        mChatRoomManager.quitGroup(groupId);
    }

    public void quitGroup(String groupId, final ChatRoomUIHelperCallback callback) {
        // Reports onError in two cases: when the manager returns false at once, and through the
        // manager's error callback. A null callback is allowed.
        if (!mChatRoomManager.quitGroup(groupId, new ChatRoomManager.ChatRoomCallback() {
            @Override
            public void onError() {
                if(callback != null){
                    callback.onError();
                }
            }

            @Override
            public void onSuccess() {
                if(callback != null){
                    callback.onSuccess();
                }
            }
        })){
            if(callback != null){
                callback.onError();
            }
        }
    }

    public void sendMessage(String message) {
        mChatRoomManager.sendTextMessage(message);
    }

    public void sendHostLeaveMessage() {
        mChatRoomManager.sendHostLeaveMessage();
    }

    public void sendHostReturnMessage() {
        mChatRoomManager.sendHostReturnMessage();
    }

    public void sendHostStopMessage() {
        mChatRoomManager.sendHostStopMessage();
    }

    public void setHint(String hint) {
        setHint(hint, false);
    }

    /**
     * Cancels any pending auto-hide first, so a new hint always gets the full 3000 ms. A sticky
     * hint stays until hideHint or a later non-sticky hint. While an ad banner is shown and its
     * bottom lies below the hint's top, the banner is made invisible to avoid the overlap until
     * the hint goes away.
     */
    public void setHint(String hint, boolean sticky) {
        mHandler.removeCallbacks(hintRunnable);
        mHintView.setVisibility(View.VISIBLE);
        mHintView.setText(hint);
        if (!sticky) {
            mHandler.postDelayed(hintRunnable, 3000);
        }

        if (mAdLayout != null && hasAd) {
            if(mAdLayout.getBottom() > mHintView.getTop()) {
                mAdLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Cancels the pending auto-hide and does the same work as hintRunnable immediately.
     */
    public void hideHint(){
        mHandler.removeCallbacks(hintRunnable);
        mHintView.setVisibility(View.GONE);
        if(mAdLayout != null && hasAd && mAdLayout.getVisibility() != View.VISIBLE){
            mAdLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onQuitGroupCallback(int code, String message) {
        if (DEBUG) {
            System.out.println("ChatRoomUIHelper onQuitGroupCallback code=" + code + " msg=" + message);
        }
    }

    @Override
    public void onJoinGroupCallback(int code, String message) {
        if (DEBUG) {
            System.out.println("ChatRoomUIHelper onJoinGroupCallback code=" + code + " msg=" + message);
        }

        // Code 0 counts as success; only then, and only for a host flagged through
        // setShouldSendHostBackMessage, is the return message sent.
        if (code == 0) {
            if (mIsHost && mShouldSendHostBackMessage) {
                sendHostReturnMessage();
            }
        }
    }

    @Override
    public void onGetGroupMembersList(int code, List<ChatUserInfo> members) {
        // The flag is cleared before anything else, so the pending visitor goes through
        // insertVisitor as a direct add rather than being buffered again. An empty or failed list
        // leaves the current avatars unchanged.
        mIsFetchingVisitor = false;
        if (code == 0 && members != null && members.size() > 0) {
            setVisitor(members);
        }

        if (mPendingInsertVisitor != null) {
            insertVisitor(mPendingInsertVisitor);
            mPendingInsertVisitor = null;
        }
    }

    @Override
    public void onGetGroupMemberCount(int code, int count) {
        // On success the count is shown, and if this answer is the first step of fetchVisitors,
        // the member list is requested with that count. On failure during a fetch, the member list
        // is requested with -1 instead. Counts that arrive outside a fetch, for example after a
        // type 13 message, only update the display.
        if (code == 0) {
            setVisitorCount(count);
            if (mIsFetchingVisitorCount) {
                mIsFetchingVisitor = mChatRoomManager.getGroupMembers(mChatRoomId, count);
            }
        } else if (mIsFetchingVisitorCount) {
            mIsFetchingVisitor = mChatRoomManager.getGroupMembers(mChatRoomId, -1);
        }
        if (mIsFetchingVisitorCount) {
            mIsFetchingVisitorCount = false;
        }
    }

    @Override
    public void onSendMsgCallback(int code, d message) {
        // Shows the echo of this user's own sent message. Only messages of type f are used: two
        // strings from the message are each parsed as a JSON object, the first supplying
        // userAction and msg and the second supplying userId, nickName and headPic. Any parse or
        // cast failure is printed and the message is dropped.
        try {
            if (message instanceof f) {
                String messageBody = ((f) message).a;
                String extraBody = message.k;
                JSONTokener messageJson = new JSONTokener(messageBody);
                JSONTokener extraJson = new JSONTokener(extraBody);
                JSONObject msg = (JSONObject) messageJson.nextValue();
                JSONObject ext = (JSONObject) extraJson.nextValue();
                int type = msg.optInt("userAction");

                String userid = null;
                // userId may arrive as a JSON string or an integer; any other type leaves it null.
                // An empty nickName falls back to that id.
                Object tempUserId = ext.get("userId");
                if (tempUserId instanceof String) {
                    userid = (String) ext.get("userId");
                } else if (tempUserId instanceof Integer) {
                    userid = String.valueOf((Integer)tempUserId);
                }
                String username = ext.optString("nickName");
                if (TextUtils.isEmpty(username)) {
                    username = userid;
                }
                String avatar = ext.optString("headPic");
                ChatUserInfo user = new ChatUserInfo(userid, username, avatar);
                String content = msg.optString("msg");
                ChatEntity chatEntity = ChatMessageUtils.getChatEntity(type, user, content);

                appendMessage(chatEntity);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveMsg(int type, ChatUserInfo user, String content) {
        // Messages without a user, and messages from other users, are shown. The user's own
        // messages reach the list through onSendMsgCallback instead. While the manager has no user
        // id yet, only messages without a user get through.
        if(user == null || (mChatRoomManager.mUserId != null && !mChatRoomManager.mUserId.equals(user.userid))){
            ChatEntity chatEntity = ChatMessageUtils.getChatEntity(type, user, content);
            appendMessage(chatEntity);
        }
    }

    @Override
    public void onGroupDelete() {
    }

    @Override
    public void onForceOffLine() {
        // The dialog cannot be cancelled, so the user has to pick either re-entering through the
        // listener's reLogin or finishing the hosting Activity.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle(R.string.live_title_hint);
        alertDialog.setMessage(R.string.live_same_user);
        alertDialog.setPositiveButton(R.string.live_re_enter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(mChatRoomUIHelperListener != null){
                    mChatRoomUIHelperListener.reLogin();
                }
            }
        });
        alertDialog.setNegativeButton(R.string.live_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Activity activity = ((Activity) mContext);
                activity.finish();
            }
        });

        AlertDialog dialog = alertDialog.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void setUserId(String userId) {
        mChatRoomManager.setAccount(userId);
    }

    public void setHostUserId(String hostUserId) {
        mHostUserId = hostUserId;
    }

    /**
     * A null avatar is ignored. Otherwise the image is shown and handed to the manager together
     * with a null name.
     */
    public void setUserAvatar(String avatar) {
        if (avatar != null) {
            mUserAvatar.setVisibility(View.VISIBLE);
            mUserAvatar.setImage(avatar);
            mChatRoomManager.setAccount(null, avatar);
        }
    }

    public void setChatRoomName(String chatRoomName) {
        mUserNameView.setVisibility(View.VISIBLE);
        mUserNameView.setText(chatRoomName);
    }

    public void setShouldSendHostBackMessage(boolean shouldSendHostBackMessage) {
        mShouldSendHostBackMessage = shouldSendHostBackMessage;
    }

    public void enableShare(boolean enabled) {
        mShareView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * A total of zero or less hides the label instead of showing it; for example, a decrease from
     * 0 to -1 hides it. When notifyListener is true, the listener is told the new value in every
     * case.
     */
    private void setVisitorCount(long visitorCount, boolean notifyListener) {
        mVisitorCount = visitorCount;
        if (mVisitorCount <= 0) {
            mVisitorCountView.setVisibility(View.INVISIBLE);
        } else {
            mVisitorCountView.setVisibility(View.VISIBLE);
            String viewerCountStr = visitorCount + "人观看";
            mVisitorCountView.setText(viewerCountStr);
        }
        if (notifyListener) {
            if (mChatRoomUIHelperListener != null) {
                mChatRoomUIHelperListener.onVisitorCountChanged(mVisitorCount);
            }
        }
    }

    private void setVisitorCount(long visitorCount) {
        setVisitorCount(visitorCount, true);
    }

    public void setVisitor(List<ChatUserInfo> users) {
        mChatUserAvatarListAdapter.setItems(users);
    }

    /**
     * While a member fetch is outstanding, only the latest entry is kept. Otherwise the avatar is
     * added and the row scrolls to position 0.
     */
    public void insertVisitor(ChatUserInfo user) {
        if (mIsFetchingVisitor) {
            mPendingInsertVisitor = user;
        } else {
            mChatUserAvatarListAdapter.addItem(user);
            mAvatarListView.smoothScrollToPosition(0);
        }
    }

    public void removeVisitor(ChatUserInfo user) {
        mChatUserAvatarListAdapter.removeItem(user.userid);
    }

    public void decreaseVisitorCount() {
        // Subtracts without a floor; setVisitorCount hides the label for any total at or below
        // zero.
        mVisitorCount = mVisitorCount - 1;
        setVisitorCount(mVisitorCount);
    }

    public void appendVisitorCount() {
        mVisitorCount = mVisitorCount + 1;
        setVisitorCount(mVisitorCount);
    }

    /**
     * Throttles the entry banner to one per 2000 ms. An entry 1500 ms after the last shown one is
     * dropped with a log line. An entry 2000 ms or more later replaces the shown name and avatar
     * and restarts the window.
     */
    private void appendVisitor(ChatEntity chatEntity) {
        long current = System.currentTimeMillis();
        if (current - mLastNewVisitorEnterTime >= 2000) {
            mNewVisitorNameView.setText(chatEntity.getContext());
            mNewVisitorNameView.setVisibility(View.VISIBLE);
            mNewVisitorAvatarView.setImage(chatEntity.getSenderAvatar());
            mNewVisitorAvatarView.setVisibility(View.VISIBLE);
            mLastNewVisitorEnterTime = current;
        } else {
            System.out.println("ChatRoomUIHelper abandon a visitor entry=" + chatEntity);
        }
    }

    /**
     * Always makes the follow view visible; its selected state is the inverse of isFollowed.
     */
    public void setIsFollowed(boolean isFollowed) {
        mFollowView.setVisibility(View.VISIBLE);
        mFollowView.setSelected(!isFollowed);
    }

    public void setChatRoomId(String chatRoomId) {
        mChatRoomId = chatRoomId;
    }

    /**
     * Shows the banner, records a view event and schedules the automatic retraction after
     * DELAY_HIDE_AD_BUTTON. The color is applied only when ColorUtils accepts it, and the button
     * background is cast to GradientDrawable. Text taps always open the url. Icon taps open it
     * only while the button is expanded; otherwise they expand it and schedule the retraction
     * again.
     */
    public void setAd(final String icon, String text, final String url, final String color){
        mAdLayout.setVisibility(View.VISIBLE);
        hasAd = true;
        GAHelper.instance().contextStatisticsEvent(mContext, "link_floated",mLiveId , 0, "view");
        mAdIcon.setImage(icon);
        mAdIcon.setGAString("click_link");
        mAdText.setText(text);
        if(ColorUtils.isValidColor(color)){
            ((GradientDrawable)mAdButton.getBackground()).setColor(ColorUtils.parseColor(color));
        }
        mAdText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoAdPage(url);
            }
        });
        mAdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isAdExtend){
                    gotoAdPage(url);
                }else{
                    Animation animation=  AnimationUtils.loadAnimation(mContext, R.anim.live_slide_christmas_box_extend);
                    mAdButton.startAnimation(animation);
                    isAdExtend = true;
                    mAdIcon.setGAString("click_link");
                    mHandler.postDelayed(adRunnable, DELAY_HIDE_AD_BUTTON);
                }

            }
        });

        // Collapses the button immediately and cancels the scheduled retraction, so it does not
        // animate a second time.
        adDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation animation=  AnimationUtils.loadAnimation(mContext, R.anim.live_slide_christmas_box_retract);
                isAdExtend = false;
                mAdButton.startAnimation(animation);
                mAdIcon.setGAString("click_linkicon");
                mHandler.removeCallbacks(adRunnable);
            }
        });

        mHandler.postDelayed(adRunnable, DELAY_HIDE_AD_BUTTON);
    }

    /**
     * Opens the url with a VIEW intent that carries a startfloat extra. Any exception from parsing
     * or starting the activity is caught and printed.
     */
    void gotoAdPage(String url){
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            intent.putExtra("startfloat", true);
            mContext.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Event types either return early or trigger listener calls, hints, visitor updates or
     * dialogs; only types not listed below reach the chat message list.
     */
    private void appendMessage(ChatEntity msg) {
        // like
        if (msg.getType() == 4) {
            // The like animation is skipped for the user's own likes and whenever the manager has
            // no user id, but the listener is told about every like.
            if (mLiveLikeLayout != null
                    && (mChatRoomManager.mUserId != null
                            && !mChatRoomManager.mUserId.equals(msg.getUserId()))) {
                mLiveLikeLayout.addFavor(mIsHost);
            }
            if (mChatRoomUIHelperListener != null) {
                mChatRoomUIHelperListener.onLikeReceived();
            }
        // live stopped by the system
        } else if (msg.getType() == 11) {
            // Stop notices matter only to viewers; the host returns without doing anything.
            if (mIsHost) {
                return;
            } else {
                if (mChatRoomUIHelperListener != null) {
                    mChatRoomUIHelperListener.onSystemHostStop(msg.getContext());
                }

                GAHelper.instance().contextStatisticsEvent(mContext, "finish_forced", "", 0, "view");
            }
        // live stopped by the host
        } else if (msg.getType() == 12) {
            if (mIsHost) {
                return;
            } else {
                if (mChatRoomUIHelperListener != null) {
                    mChatRoomUIHelperListener.onHostStop(msg.getContext());
                }
            }
        // host left
        } else if (msg.getType() == 8) {
            // The leave event is logged for the host and viewers alike. Viewers get a sticky hint
            // that stays until a host-return message replaces it with a timed one.
            GAHelper.instance().contextStatisticsEvent(mContext, "anchor_leaving", "", 0, "view");
            if (mIsHost) {
                return;
            } else {
                setHint(mContext.getString(R.string.live_toast_host_left), true);
            }
        // host returned
        } else if (msg.getType() == 9) {
            if (mIsHost) {
                return;
            } else {
                setHint(mContext.getString(R.string.live_toast_host_back));
                if (mChatRoomUIHelperListener != null) {
                    mChatRoomUIHelperListener.onHostBack();
                }
            }
        // visitor left
        } else if (msg.getType() == 3) {
            removeVisitor(new ChatUserInfo(msg.getUserId(), msg.getSenderName(), msg.getSenderAvatar()));
            decreaseVisitorCount();
        // visitor entered
        } else if (msg.getType() == 2) {
            // Entries by the host are ignored, so the host never counts as a visitor.
            if (mHostUserId != null && mHostUserId.equals(msg.getUserId())) {
                return;
            }
            insertVisitor(new ChatUserInfo(msg.getUserId(), msg.getSenderName(), msg.getSenderAvatar()));
            appendVisitorCount();
            appendVisitor(msg);
        // host forced to leave
        } else if (msg.getType() == 10) {
            // Only the host reacts, with a dialog whose confirm button exits; viewers ignore this
            // message.
            if (mIsHost) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(R.string.live_title_hint);
                builder.setMessage(msg.getContext());
                builder.setPositiveButton(R.string.live_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mChatRoomUIHelperListener != null) {
                            mChatRoomUIHelperListener.onExit();
                        }
                    }
                });
                builder.show();

                GAHelper.instance().contextStatisticsEvent(mContext, "finish_forced", "", 0, "view");
            } else {
                return;
            }
        // visitor count changed
        } else if (msg.getType() == 13) {
            // mIsFetchingVisitorCount is not set here, so the answer only refreshes the displayed
            // count.
            mChatRoomManager.getGroupMemberCount(mChatRoomId);
        // red packet started
        } else if (msg.getType() == 14) {
            mChatRoomUIHelperListener.onStartGiveRedPacket(msg.getContext());
        // red packet opened
        } else if (msg.getType() == 15) {
            mChatRoomUIHelperListener.onRedPacketOpened(msg.getContext());
        } else {
            mChatMessageListAdapter.appendMessage(msg);
        }
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        if (request == mUnFollowRequest) {
            mUnFollowRequest = null;
            DPObject result = (DPObject) response.result();
            if (result != null) {
                Toast.makeText(DPApplication.instance(), result.getString("Content"), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        if (request == mUnFollowRequest) {
            mUnFollowRequest = null;
            DPObject result = (DPObject) response.result();
            if (result != null) {
                Toast.makeText(DPApplication.instance(), result.getString("Content"), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void exit() {
        // Removes every pending runnable on mHandler, so no hint or ad animation fires after exit,
        // and then shuts the manager down.
        mHandler.removeCallbacksAndMessages(null);
        mChatRoomManager.exit();
    }

    /**
     * One-shot outcome of quitGroup when it is called with a callback.
     */
    public interface ChatRoomUIHelperCallback {
        public void onSuccess();
        public void onError();
    }

    /**
     * Events this helper raises to the hosting screen: exit, stop notices, host return, likes,
     * visitor count changes, re-login and red packet messages.
     */
    public interface ChatRoomUIHelperListener {
        public void onExit();
        public void onShare();
        public void onLikeSend();
        public void onLikeReceived();
        public void onHostStop(String message);
        public void onSystemHostStop(String message);
        public void onHostBack();
        public void onVisitorCountChanged(long count);
        public void reLogin();

        public void onStartGiveRedPacket(String message);
        public void onRedPacketOpened(String message);
    }
}
