/*
 * Drives the red packet icon of a live room for both host and audience, with behaviour chosen by
 * the isHost flag. The host loads the remaining stock on construction and opens a send popup on
 * icon click. After a successful send it runs a countdown that ends by loading the stock again.
 * The audience starts the same countdown when a send message arrives and hides the icon when it
 * ends. Network results come back through onRequestFinish and onRequestFailed, which match the
 * request by identity against the stored fields. A one-thread scheduler fires countdown ticks that
 * post messages to a Handler, and the Handler changes the views.
 */
package com.dianping.uihelper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.android_jla_live_dppos.R;
import com.dianping.app.DPActivity;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.util.DeviceUtils;
import com.dianping.util.TextUtils;
import com.dianping.utils.AccountListener;
import com.dianping.widget.view.NovaFrameLayout;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class RedPacketUIHelper implements RequestHandler<MApiRequest, MApiResponse> {

    /**
     * Request code used when starting the send popup, so the hosting activity's onActivityResult
     * receives its result under this code.
     */
    public static final int SEND_RED_PACKET_CODE = 1;
    Context mContext;
    String mLiveId;
    private boolean mIsHost;
    View mRedPacketIcon;
    TextView mRedPacketIconTextA;
    TextView mRedPacketIconTextB;
    private TextView mRedPacketIconFinishText;
    String mRedPacketContent;
    String mRedPacketAction;
    /**
     * Stock left, as last reported by the detail response; it is passed to both the send popup and
     * the retry dialog.
     */
    int mRedPacketRemainCount;
    private int mRedPacketEventId;
    /**
     * Count of the last send attempt, which the retry dialog passes back to the popup.
     */
    private int mTempCount;
    private String mBonusId;
    private MApiRequest mRequestRedPacketDetail;
    private MApiRequest mRequestSendRedPacket;
    private MApiRequest mRequestReceiveRedPacket;
    /**
     * Single thread that fires the countdown task. It is shut down when a countdown ends and
     * replaced before the next one, because a shut-down executor accepts no new tasks.
     */
    private ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(1);
    /**
     * Seconds left in the countdown. The host click handler treats any value above zero as a
     * countdown in progress, and after a countdown ends the value stays at -1.
     */
    int mLeftTime = 0;
    private static final int MSG_UPDATE_COUNT_DOWN_NUMBER = 0;
    private boolean mIsTimeCounting;//区分是否为点击红包后的倒计时
    private boolean mIsReceived;//是否已领取红包
    AccountListener mAccountListener;
    /**
     * Checked in onLogin to decide whether to send the receive request.
     */
    boolean mIsPendingToReceiveRedPacket;//标志当前是否为用户登录后未领取红包

    /**
     * The context must be a DPActivity, because clicks and requests cast it to one. Only the host
     * loads the stock at construction.
     */
    public RedPacketUIHelper(Context context, String liveId, boolean isHost, View parentView) {
        mContext = context;
        mLiveId = liveId;
        mIsHost = isHost;
        initViews(parentView);
        if (mIsHost) {
            requestRedPacketDetail();
        }
    }

    private void initViews(View parentView) {
        mRedPacketIcon = parentView.findViewById(R.id.click_redbag);
        // In the host branch the icon view must be a NovaFrameLayout, and its gaUserInfo title is
        // set to the live id. The finish text is looked up only here, so only the host has it.
        if (mIsHost) {
            ((NovaFrameLayout) this.mRedPacketIcon).gaUserInfo.title = mLiveId;

            mRedPacketIconFinishText = (TextView) parentView.findViewById(R.id.live_red_packet_give_out_text);
            mRedPacketIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While a countdown runs, a click shows a toast instead of opening the popup.
                    if (mLeftTime > 0) {
                        Toast toast = Toast.makeText(mContext, R.string.live_send_red_packet_time_illegal, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://liveredpacketpopupwindow"));
                        intent.putExtra("liveid", mLiveId);
                        intent.putExtra("content", mRedPacketContent);
                        intent.putExtra("action", mRedPacketAction);
                        intent.putExtra("remain", mRedPacketRemainCount);
                        // The first open passes count 0, while the retry dialog passes mTempCount.
                        intent.putExtra("count", 0);
                        ((DPActivity) mContext).startActivityForResult(intent, SEND_RED_PACKET_CODE);
                    }
                }
            });
        }
        mRedPacketIconTextA = (TextView) parentView.findViewById(R.id.live_red_packet_icon_above_tv);
        mRedPacketIconTextB = (TextView) parentView.findViewById(R.id.live_red_packet_icon_below_tv);
    }

    /**
     * The send result arrives later in onRequestFinish or onRequestFailed. The stored count lets a
     * failure dialog reopen the popup with it.
     */
    public void onHostClickSendRedPacket(int sendCount) {
        requestSendRedPacket(sendCount);
        mTempCount = sendCount;
    }

    public void onAudienceGetSendRedPacketMessage(String sendingData) {
        // A send message that arrives during a running audience countdown is ignored.
        // mIsTimeCounting is cleared only when that countdown ends.
        if (TextUtils.isEmpty(sendingData) || mIsTimeCounting) {
            return;
        }
        // If parsing fails, mBonusId keeps its previous value, but the icon is still reset and the
        // countdown still starts.
        try {
            JSONObject object = new JSONObject(sendingData);
            mBonusId = object.getString("bonusId");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mRedPacketIcon.setBackgroundResource(R.drawable.live_red_packet_icon);
        mRedPacketIconTextA.setText(R.string.live_send_red_packet_receive);
        // Until the packet is received, ticks write the time into text B.
        mIsReceived = false;

        if (scheduledExecutorService.isShutdown()) {
            scheduledExecutorService = Executors.newScheduledThreadPool(1);
        }
        // Starting at 59, ticks show 00:59 down to 00:00. One more tick, at -1, ends the countdown
        // about 61 seconds after scheduling.
        mLeftTime = 59;

        mIsTimeCounting = true;
        scheduledExecutorService.scheduleAtFixedRate(liveCountDownTask, 1000, 1000, TimeUnit.MILLISECONDS);
    }

    public void onHostGetRedPacketOpenedMessage(String openedData) {

        if (TextUtils.isEmpty(openedData)) {
            return;
        }
        // A missing bonusId or retCode key throws JSONException, which is caught, so neither
        // branch runs.
        try {
            JSONObject object = new JSONObject(openedData);
            String bonusId = object.getString("bonusId");
            String retCode = object.getString("retCode");
            // retCode "1" takes precedence over a matching bonus id: the countdown stops and the
            // icon switches to the empty state.
            if (retCode != null && retCode.equals("1")) {
                // 红包领完了
                scheduledExecutorService.shutdown();
                allRedPacketReceived();
            } else if (bonusId != null && bonusId.equals(mBonusId)) {
                // 1个红包被用户领取
                mRedPacketIconTextB.setText(R.string.live_send_red_packet_opened);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void requestRedPacketDetail() {
        Uri.Builder uriBuilder = Uri.parse("https://mapi.host.example/mapi/live/getbonuspackage.bin").buildUpon();
        uriBuilder.appendQueryParameter("liveid", mLiveId);
        // The field is assigned before exec, so onRequestFinish can recognise the response by
        // identity.
        mRequestRedPacketDetail = BasicMApiRequest.mapiGet(uriBuilder.build().toString(), CacheType.DISABLED);
        ((DPActivity) mContext).mapiService().exec(mRequestRedPacketDetail, this);
    }

    private void requestSendRedPacket(int sendCount) {
        Uri.Builder uriBuilder = Uri.parse("https://mapi.host.example/mapi/live/sendbonus.bin").buildUpon();
        uriBuilder.appendQueryParameter("count", String.valueOf(sendCount));
        uriBuilder.appendQueryParameter("liveid", mLiveId);
        uriBuilder.appendQueryParameter("cx", DeviceUtils.cxInfo("redpacket"));
        // eventid comes from the last detail response and stays 0 if none has arrived.
        uriBuilder.appendQueryParameter("eventid", String.valueOf(mRedPacketEventId));
        mRequestSendRedPacket = BasicMApiRequest.mapiGet(uriBuilder.build().toString(), CacheType.DISABLED);
        ((DPActivity) mContext).mapiService().exec(mRequestSendRedPacket, this);
    }

    private void requestReceiveRedPacket() {
        Uri.Builder uriBuilder = Uri.parse("https://mapi.host.example/mapi/live/snatchbonus.bin").buildUpon();
        // mBonusId is whatever the last send message or send response set.
        uriBuilder.appendQueryParameter("bonusid", mBonusId);
        uriBuilder.appendQueryParameter("liveid", mLiveId);
        uriBuilder.appendQueryParameter("cx", DeviceUtils.cxInfo("redpacket"));
        mRequestReceiveRedPacket = BasicMApiRequest.mapiGet(uriBuilder.build().toString(), CacheType.DISABLED);
        ((DPActivity) mContext).mapiService().exec(mRequestReceiveRedPacket, this);
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        if (request == mRequestRedPacketDetail) {
            // Each branch clears its field first, so the same request object is not matched again.
            mRequestRedPacketDetail = null;
            if (response.result() instanceof DPObject) {
                DPObject object = (DPObject) response.result();
                mRedPacketRemainCount = object.getInt("StockRest");
                // A stock of 0 shows the empty state and returns early, leaving content, action
                // and event id from any earlier response unchanged.
                if (mRedPacketRemainCount == 0) {
                    allRedPacketReceived();
                    return;
                }
                mRedPacketContent = object.getString("ContentDesc");
                mRedPacketAction = object.getString("ActionName");
                mRedPacketEventId = object.getInt("EventId");

                if (mRedPacketIcon.getVisibility() != View.VISIBLE) {
                    mRedPacketIcon.setVisibility(View.VISIBLE);
                }
                mRedPacketIconTextA.setText(R.string.live_send_red_packet_title);
                // For example, 12345 is shown as "1.2万".
                mRedPacketIconTextB.setText(formattedCount(mRedPacketRemainCount));
            }

        } else if (request == mRequestSendRedPacket) {
            mRequestSendRedPacket = null;
            if (response.result() instanceof DPObject) {
                int resultCode = ((DPObject) response.result()).getInt("Code");
                // Code 0 toasts the server message, or a default text when that is empty. It also
                // keeps BonusId, which later opened messages are matched against.
                if (resultCode == 0) {
                    Toast toast = Toast.makeText(mContext, TextUtils.isEmpty(((DPObject) response.result()).getString("Message")) ? mContext.getResources().getString(R.string.live_send_red_packet_succeed_send) : ((DPObject) response.result()).getString("Message"), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    mBonusId = String.valueOf(((DPObject) response.result()).getLong("BonusId"));
                    mRedPacketIconTextB.setText(R.string.live_send_red_packet_receiving);
                    if (scheduledExecutorService.isShutdown()) {
                        scheduledExecutorService = Executors.newScheduledThreadPool(1);
                    }
                    // The host countdown does not set mIsTimeCounting, and it ends by loading the
                    // stock again instead of hiding the icon.
                    mLeftTime = 59;
                    scheduledExecutorService.scheduleAtFixedRate(liveCountDownTask, 1000, 1000, TimeUnit.MILLISECONDS);

                } else {
                    // Any other code opens the retry dialog with the server message, or a default
                    // text when that is empty.
                    if (!TextUtils.isEmpty(((DPObject) response.result()).getString("Message"))) {
                        notifyFailedToSendRedPacket(((DPObject) response.result()).getString("Message"));
                    } else {
                        notifyFailedToSendRedPacket(mContext.getResources().getString(R.string.live_send_red_packet_failed_send_content));
                    }
                }
            }
        } else if (request == mRequestReceiveRedPacket) {
            mRequestReceiveRedPacket = null;
            if (response.result() instanceof DPObject) {
                int resultCode = ((DPObject) response.result()).getInt("Code");
                // The switch has only a default case. Every code toasts the server message, and
                // only codes 0, 2 and 5 also mark the packet as received.
                switch (resultCode) {
                    default:
                        Toast toast = Toast.makeText(mContext, ((DPObject) response.result()).getString("Message"), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        if (resultCode != 0 && resultCode != 2 && resultCode != 5) {
                            break;
                        }
                        mRedPacketIcon.setBackgroundResource(R.drawable.live_red_packet_icon_received);
                        mRedPacketIconTextB.setText(R.string.live_send_red_packet_received);
                        // Once received, later ticks write the time into text A instead of text B.
                        mIsReceived = true;
                        break;
                }
            }
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        // A failed send opens the retry dialog. A failed detail request only clears its field, and
        // a failed receive shows a toast only when there is a message.
        if (request == mRequestSendRedPacket) {
            mRequestSendRedPacket = null;
            if (response.message() != null) {
                notifyFailedToSendRedPacket(response.message().toString());
            } else {
                notifyFailedToSendRedPacket(mContext.getResources().getString(R.string.live_send_red_packet_failed_send_content));
            }
        } else if (request == mRequestRedPacketDetail) {
            mRequestRedPacketDetail = null;
        } else if (request == mRequestReceiveRedPacket) {
            mRequestReceiveRedPacket = null;
            if (response.message() != null) {
                Toast toast = Toast.makeText(mContext, response.message().toString(), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }

    private void notifyFailedToSendRedPacket(String failedContent) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.live_send_red_packet_failed_send);
        builder.setMessage(failedContent);
        // Retry reopens the send popup with the last count and stock; the negative button only
        // dismisses the dialog.
        builder.setPositiveButton(R.string.live_send_red_packet_try_again, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://liveredpacketpopupwindow"));
                intent.putExtra("action", mRedPacketAction);
                intent.putExtra("content", mRedPacketContent);
                intent.putExtra("remain", mRedPacketRemainCount);
                intent.putExtra("count", mTempCount);
                ((DPActivity) mContext).startActivityForResult(intent, SEND_RED_PACKET_CODE);
            }
        });
        builder.setNegativeButton(R.string.live_send_red_packet_not_send, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Created without a Looper, so it uses the Looper of the thread that builds the helper. View
     * changes therefore happen there and not on the scheduler thread.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            final int what = msg.what;
            switch (what) {
                case MSG_UPDATE_COUNT_DOWN_NUMBER: {
                    // 使用递减前的剩余秒数进行判断和显示
                    int leftTime = mLeftTime--;
                    // At the end, the audience hides the icon and clears the flags so the next
                    // send message is accepted. The host instead reloads the stock, which resets
                    // text A.
                    if (leftTime < 0) {
                        scheduledExecutorService.shutdown();
                        if (!mIsHost) {
                            mRedPacketIcon.setVisibility(View.GONE);
                            mIsReceived = false;
                            mIsTimeCounting = false;
                        } else {
                            requestRedPacketDetail();
                        }
                    } else {
                        // An audience member who has not received the packet sees the time in text
                        // B; the host and a member who has received it see it in text A.
                        if (!mIsHost && mIsReceived == false) {
                            mRedPacketIconTextB.setText(formattedTime(leftTime));
                        } else {
                            mRedPacketIconTextA.setText(formattedTime(leftTime));
                        }
                        mRedPacketIcon.setVisibility(View.VISIBLE);
                    }

                }
                break;
            }
        }
    };

    /**
     * Also disables clicks. It relies on the finish text, which only the host branch of initViews
     * looks up.
     */
    private void allRedPacketReceived() {
        mRedPacketIcon.setBackgroundResource(R.drawable.live_red_packet_icon_empty);
        mRedPacketIcon.setClickable(false);
        mRedPacketIconTextA.setVisibility(View.GONE);
        mRedPacketIconTextB.setVisibility(View.GONE);
        mRedPacketIconFinishText.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on the scheduler thread and touches no views; it only posts a tick message to the
     * handler.
     */
    private Runnable liveCountDownTask = new Runnable() {

        @Override
        public void run() {
            final Message message = Message
                    .obtain();
            message.what = MSG_UPDATE_COUNT_DOWN_NUMBER;
            handler.sendMessage(message);
        }
    };

    public void setAccountListener(AccountListener accountListener) {
        mAccountListener = accountListener;
    }

    public void onLogin(boolean isLogin) {
        // The receive request goes out only on a successful login while the pending flag is set.
        if (isLogin && mIsPendingToReceiveRedPacket) {
            requestReceiveRedPacket();
        }

    }

    /**
     * Hours are dropped by the modulo, so 125 gives "02:05" and 3725 gives "02:05" as well.
     */
    private static String formattedTime(long second) {
        String formatTime;
        long remainder = second % 3600;
        long mins = remainder / 60;
        long secs = remainder % 60;
        formatTime = (mins < 10 ? "0" + mins : "" + mins) + ":" + (secs < 10 ? "0" + secs : "" + secs);
        return formatTime;
    }

    /**
     * Counts from 1 to 9999 are shown as they are. From 10000 up they are shown in units of ten
     * thousand with one truncated decimal, so 19999 gives "1.9万". Zero and negative counts give an
     * empty string.
     */
    private static String formattedCount(int count) {
        if (count < 10000 && count > 0) {
            return String.valueOf(count);
        } else if (count >= 10000){
            return count/10000 + "." + ((count%10000)/1000) + "万";
        } else {
            return "";
        }
    }
}
