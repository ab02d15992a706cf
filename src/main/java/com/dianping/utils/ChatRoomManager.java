/*
 * Wraps the b_2.a() messaging object for one live chat room at a time. It joins and quits a
 * numeric room, sends action-coded messages, fetches member lists and counts, and turns received
 * messages back into action codes for a single ChatRoomManagerListener. Results from b_2 callbacks
 * are reposted through notifyInUIThread, so the listener runs on the Handler's thread. mRoomId is
 * set when a join succeeds and cleared on quit, and buildMessage parses it into the chatroomId of
 * each outgoing message, so joinGroup must succeed before messages reach a room. Call init to
 * start receiving messages and status changes, and call exit to stop.
 */
package com.dianping.utils;

import android.os.Handler;
import android.text.TextUtils;

import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.module.ChatUserInfo;
import com.dianping.util.Log;
import com.sankuai.xm.live.a.a.c;
import com.sankuai.xm.live.a.a.d;
import com.sankuai.xm.live.a.a.f;
import com.sankuai.xm.live.b_2;
import com.sankuai.xm.live.connect.ConnectStatus;
import com.sankuai.xm.live.room.a.a;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import static com.dianping.utils.ChatMessageUtils.*;

public class ChatRoomManager implements b_2.a, b_2.c {
    private static final String TAG = "ChatRoomManager";

    public static final int ERROR_CODE_NO_LOGIN_CACHE = 1265;

    /**
     * Non-null only from a successful join until a successful quit or a failed join. While it is
     * null, buildMessage cannot fill the room id of outgoing messages.
     */
    private String mRoomId;
    /**
     * These three values are copied into the JSON extension of every non-praise message. org.json
     * leaves out a key whose value is null, and receivers then fall back to the user id as the
     * nickname.
     */
    public String mUserId;
    public String mUserName;
    public String mUserAvatar;

    /**
     * new Handler() binds to the Looper of the thread that first calls getInstance, because that
     * call creates the instance. That thread must have a Looper, and it is where notifyInUIThread
     * delivers every posted callback, so the first call should come from the main thread.
     */
    private final Handler mHandler = new Handler();

    /**
     * One-shot result for the quitGroup overload that takes a callback. It is called on the
     * Handler thread and carries no code or message.
     */
    public interface ChatRoomCallback {
        void onSuccess();

        void onError();
    }

    /**
     * A code of 0 means success; any other code is the failure code passed back by b_2.
     * onSendMsgCallback runs synchronously on the thread that called sendMessage. The other
     * callbacks shown are delivered through the Handler.
     */
    public interface ChatRoomManagerListener {
        /**
         * On success msg is the room id; on failure it is the failure text.
         */
        void onJoinGroupCallback(final int code, final String msg);

        void onForceOffLine();

        void onSendMsgCallback(final int code, final d msg);

        /**
         * userInfos is null on failure. On success it is a list that may be empty.
         */
        void onGetGroupMembersList(final int code, final List<ChatUserInfo> userInfos);

        /**
         * On failure count is 0, so check the code before trusting the count.
         */
        void onGetGroupMemberCount(final int code, final int count);

        void onQuitGroupCallback(final int code, final String msg);

        void onGroupDelete();

        /**
         * For a praise received as a c instance, both userinfo and msg are null. msg is also null
         * for action codes that carry no text.
         */
        void onReceiveMsg(int emunCmdType, ChatUserInfo userinfo, String msg);

    }

    /**
     * Holder idiom: INSTANCE, and mHandler with it, is created the first time getInstance runs,
     * not when ChatRoomManager is loaded.
     */
    private static class ChatRoomManagerInner {
        public static ChatRoomManager INSTANCE = new ChatRoomManager();
    }

    private ChatRoomManager() {
    }

    public static ChatRoomManager getInstance() {
        return ChatRoomManagerInner.INSTANCE;
    }

    ChatRoomManagerListener mChatRoomManagerListener;

    /**
     * Registers this object for both status changes and incoming messages. Until it is called,
     * received messages and kick-off notices never reach the listener.
     */
    public void init() {
        b_2.a().a((b_2.c) this);
        b_2.a().a((b_2.a) this);
    }

    public void setChatRoomManagerListener(ChatRoomManagerListener chatRoomManagerListener) {
        mChatRoomManagerListener = chatRoomManagerListener;
    }

    /**
     * Sets only the user id that buildMessage writes into outgoing extensions.
     */
    public void setAccount(String account) {
        mUserId = account;
    }

    /**
     * A null argument keeps the previous value, so the name and the avatar can be updated
     * separately.
     */
    public void setAccount(String name, String avator) {
        if (name != null)
            mUserName = name;
        if (avator != null)
            mUserAvatar = avator;
    }

    /**
     * Praise is built as a c instance instead of JSON, so the empty text is never sent.
     */
    public void sendPraiseMessage() {
        sendMessage(IMCMD_PRAISE, "");
    }

    public void sendDanmuMessage(String msg) {
        sendMessage(IMCMD_DANMU, msg);
    }

    public void sendTextMessage(String msg) {
        sendMessage(IMCMD_PAILN_TEXT, msg);
    }

    public void sendHostLeaveMessage() {
        sendMessage(IMCMD_SYSTEM_HOST_LEAVE, "");
    }

    public void sendHostReturnMessage() {
        sendMessage(IMCMD_SYSTEM_HOST_BACK, "");
    }

    public void sendHostStopMessage() {
        sendMessage(IMCMD_HOST_STOP, "");
    }

    /**
     * A non-numeric roomId prints a stack trace and returns without any callback, so in that case
     * the listener never hears about the join.
     */
    public void joinGroup(final String roomId) {
        Log.d(TAG, "joinGroup roomId=" + roomId);
        long groupId = 0;
        try {
            groupId = Long.parseLong(roomId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }
        b_2.a().a(groupId, new b_2.b<String>() {
            @Override
            public void onSuccess(String s) {
                // Set on the callback thread before posting, so the sendMessage call below already
                // builds the enter notice for this room.
                mRoomId = roomId;
                notifyInUIThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "join group success, groupid:" + roomId);
                        // The join is announced before the listener is told. If the send is
                        // accepted, onSendMsgCallback fires before onJoinGroupCallback.
                        sendMessage(IMCMD_ENTER_LIVE, "");
                        if (mChatRoomManagerListener != null)
                            mChatRoomManagerListener.onJoinGroupCallback(0, roomId);
                    }
                });
            }

            @Override
            public void onFailure(final int i, final String s) {
                notifyInUIThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "join group failed, code:" + i + ",msg:" + s);
                        mRoomId = null;
                        if (mChatRoomManagerListener != null)
                            mChatRoomManagerListener.onJoinGroupCallback(i, s);
                    }
                });
            }
        });
    }


    /**
     * Uses the same parsing rule as joinGroup, and reports the quit outcome to the listener.
     */
    public void quitGroup(final String roomId) {
        long groupId = 0;
        try {
            groupId = Long.parseLong(roomId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }
        // The exit notice must go out before the quit request, while mRoomId still holds the room.
        // After a successful quit, mRoomId is null and buildMessage could no longer fill the room
        // id.
        sendMessage(IMCMD_EXIT_LIVE, "");
        b_2.a().b(groupId, new b_2.b<String>() {
            @Override
            public void onSuccess(String s) {
                notifyInUIThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "quit group success, groupid:" + roomId);
                        mRoomId = null;
                        if (mChatRoomManagerListener != null)
                            mChatRoomManagerListener.onQuitGroupCallback(0, roomId);
                    }
                });
            }

            @Override
            public void onFailure(final int i, final String s) {
                notifyInUIThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "quit group failed, code:" + i + ",msg:" + s);
                        // mRoomId is kept on failure, so later messages are still addressed to
                        // this room.
                        if (mChatRoomManagerListener != null)
                            mChatRoomManagerListener.onQuitGroupCallback(i, s);
                    }
                });
            }
        });
    }

    /**
     * Returns false for a non-numeric id; otherwise it returns whether b_2's quit call returned 0.
     * The outcome goes to callback, which may be null, and not to the listener.
     */
    public boolean quitGroup(final String roomId, final ChatRoomCallback callback) {
        long groupId = 0;
        try {
            groupId = Long.parseLong(roomId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        }
        sendMessage(IMCMD_EXIT_LIVE, "");
        int ret = b_2.a().b(groupId, new b_2.b<String>() {
            @Override
            public void onSuccess(String s) {
                notifyInUIThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "quit group success, groupid:" + roomId);
                        mRoomId = null;
                        if (callback != null)
                            callback.onSuccess();
                    }
                });
            }

            @Override
            public void onFailure(final int i, final String s) {
                notifyInUIThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "quit group failed, code:" + i + ",msg:" + s);
                        if (callback != null)
                            callback.onError();
                    }
                });
            }
        });
        return ret == 0;
    }

    /**
     * Returns false for a non-numeric id; otherwise it returns whether the member request returned
     * 0. The success callback also makes a blocking MApi POST for the members' profiles, so its
     * thread waits for the HTTP reply before the list is posted.
     */
    public boolean getGroupMembers(String roomId, final int totalMember) {
        long groupId = 0;
        try {
            groupId = Long.parseLong(roomId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        }
        int ret = b_2.a().a(groupId, 50, new b_2.b<List<a>>() {
            @Override
            public void onSuccess(List<a> groupMembers) {
                // This list stays empty, never null, when there are no members, no non-null d
                // values or no array result. So a success always delivers a list.
                final List<ChatUserInfo> result = new ArrayList<>();
                int memberCon = groupMembers.size();
                if (memberCon != 0) {
                    StringBuilder builder = new StringBuilder();
                    for (a member : groupMembers) {
                        if (null != member.d) {
                            builder.append(member.d).append(",");
                        }
                    }
                    String userIdList = "";
                    // Example: members whose d values are 7, null and 9 build "7,9,", and the
                    // substring drops the trailing comma to give "7,9".
                    if (builder.length() != 0) { // 为0的时候，没有用户
                        userIdList = builder.substring(0, builder.length() - 1);
                        ArrayList<String> param = new ArrayList<String>();
                        param.add("count");
                        // A negative totalMember means the member list size is used instead, so -1
                        // with 3 members sends count 3.
                        param.add(String.valueOf(totalMember >= 0 ? totalMember : memberCon));
                        param.add("idlist");
                        param.add(userIdList);
                        param.add("userId");
                        param.add(String.valueOf(B2CAccountSwitch.getInstance().getUserId()));
                        BasicMApiRequest mapiRequest =
                                (BasicMApiRequest) BasicMApiRequest.mapiPost("https://mapi.dianping.com/mapi/live/liveuserlist.bin", param.toArray(new
                                        String[param.size()]));
                        // execSync blocks until the response arrives. A result that is not a
                        // DPObject array is skipped, which leaves the list empty.
                        MApiResponse response = DPApplication.instance().mapiService().execSync(mapiRequest);
                        if (response.result() instanceof DPObject[]) {
                            DPObject[] list = (DPObject[]) response.result();
                            if (list.length > 0) {
                                for (DPObject userObj : list) {
                                    // UserId is read as an int and turned into a string. Users are
                                    // added in response order.
                                    ChatUserInfo userInfo = new ChatUserInfo(String.valueOf(userObj.getInt(
                                            "UserId")), userObj.getString("UserName"), userObj.getString(
                                            "Avatar"));
                                    result.add(userInfo);
                                }
                            }
                        }
                    }
                }
                notifyInUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mChatRoomManagerListener != null)
                            mChatRoomManagerListener.onGetGroupMembersList(0, result);
                    }
                });
            }

            @Override
            public void onFailure(final int i, final String s) {
                notifyInUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mChatRoomManagerListener != null)
                            mChatRoomManagerListener.onGetGroupMembersList(i, null);
                    }
                });
            }
        });
        return ret == 0;
    }

    /**
     * Uses the same parsing and return rule as getGroupMembers. A failure reports count 0 along
     * with the error code.
     */
    public boolean getGroupMemberCount(String roomId) {
        long groupId = 0;
        try {
            groupId = Long.parseLong(roomId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        }
        int ret = b_2.a().c(groupId, new b_2.b<Integer>() {
            @Override
            public void onSuccess(final Integer integer) {
                notifyInUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mChatRoomManagerListener != null)
                            mChatRoomManagerListener.onGetGroupMemberCount(0, integer);
                    }
                });
            }

            @Override
            public void onFailure(final int i, final String s) {
                notifyInUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mChatRoomManagerListener != null)
                            mChatRoomManagerListener.onGetGroupMemberCount(i, 0);
                    }
                });
            }
        });
        return ret == 0;
    }

    /**
     * 收到消息的回调
     *
     * @param messages 被接收的消息列表
     */
    @Override
    public void onReceiveMessages(final List<d> messages) {
        // Parsing runs on the Handler thread, so listener calls caused by received messages run
        // there as well.
        notifyInUIThread(new Runnable() {
            @Override
            public void run() {
                parseIMMessage(messages);
            }
        });
    }

    /**
     * 发送消息失败的回调
     *
     * @param msgUuid
     * @param msgRes
     */
    @Override
    public void onSendMessageFailure(String msgUuid, int msgRes) {
        Log.d(TAG, "onSendMessageFailure msgUuid=" + msgUuid + " msgRes=" + msgRes);
    }

    /**
     * 连接成功
     *
     * @param uid
     * @param xsid
     */
    @Override
    public void onConnected(long uid, String xsid) {
        Log.d(TAG, "onConnected uid=" + uid);
    }

    /**
     * 断连
     *
     * @param logoff
     */
    @Override
    public void onDisconnected(boolean logoff) {
        Log.d(TAG, "onDisconnected logoff=" + logoff);
    }

    /**
     * 连接状态变化的回调接口
     *
     * @param connectStatus 状态码
     */
    @Override
    public void onStatusChanged(ConnectStatus connectStatus) {
        Log.d(TAG, "onStatusChanged connectStatus=" + connectStatus.name());
        // Only KICKOFF reaches the listener, as onForceOffLine; every other status change is only
        // logged.
        if (connectStatus == ConnectStatus.KICKOFF) {
            notifyInUIThread(new Runnable() {
                @Override
                public void run() {
                    if (mChatRoomManagerListener != null)
                        mChatRoomManagerListener.onForceOffLine();
                }
            });
        }
    }

    /**
     * Posting always queues the runnable for later, even when the caller is already on the
     * Handler's thread, so listener code never runs inside a b_2 callback.
     */
    private void notifyInUIThread(Runnable r) {
        mHandler.post(r);
    }


    /**
     * Walks the list from last to first, so the listener sees messages in reverse list order. f
     * instances go through JSON decoding, c instances become a praise with no user and no text,
     * and any other type is skipped.
     */
    void parseIMMessage(List<d> messages) {
        f textMessage;
        for (int i = messages.size() - 1; i >= 0; --i) {
            d message = messages.get(i);
            if (message instanceof f) {
                textMessage = (f) message;
                handleCustomTextMessage(textMessage);
            }else if (message instanceof c) {
                if (mChatRoomManagerListener != null)
                    mChatRoomManagerListener.onReceiveMsg(ChatMessageUtils.IMCMD_PRAISE,null,null);
            }
        }
    }

    private void handleCustomTextMessage(f message) {
        try {
            // The body and extension read from a and k use the same keys buildMessage writes:
            // userAction and msg in the body; userId, nickName and headPic in the extension.
            // Changing a key on one side breaks decoding on the other.
            String body = message.a;
            String ext = message.k;
            Log.d(TAG, "handleCustomTextMessage message  " + body + " extension=" + ext);
            JSONTokener jsonParser = new JSONTokener(body);
            JSONTokener extensionParser = null;
            if (!TextUtils.isEmpty(ext)) {
                extensionParser = new JSONTokener(ext);
            }
            // A body that parses to something other than a JSON object throws ClassCastException,
            // and malformed text throws JSONException. Both are caught below and the message is
            // dropped.
            JSONObject msgData = (JSONObject) jsonParser.nextValue();
            JSONObject extension = null;
            if (extensionParser != null) {
                extension = (JSONObject) extensionParser.nextValue();
            }
            // optInt yields 0 when userAction is missing, and 0 matches no case, so the message is
            // ignored.
            int imcmd = msgData.optInt("userAction");
            Object id = null;
            if (extension != null) {
                id = extension.opt("userId");
            }
            // userId 可能是字符串或整数
            String userId = null;
            // Any other type, such as a Long or a missing key, leaves userId null.
            if (id instanceof String) {
                userId = (String) id;
            } else if (id instanceof Integer) {
                userId = String.valueOf(((Integer) id).intValue());
            }
            String nickName = null;
            if (extension != null) {
                nickName = extension.optString("nickName");
            }
            // optString returns an empty string for a missing key, so a missing nickName falls
            // back to userId.
            if (TextUtils.isEmpty(nickName))
                nickName = userId;
            String userAvator = null;
            if (extension != null) {
                userAvator = extension.optString("headPic");
            }
            // Codes that carry text forward the msg value; pure action codes forward null. Codes
            // not listed here are ignored.
            switch (imcmd) {
                case IMCMD_PAILN_TEXT:
                case IMCMD_DANMU:
                case IMCMD_SYSTEM_HALT:
                case IMCMD_SYSTEM_UPDATE_VISITOR_COUNT:
                case IMCMD_START_TO_GIVE_RED_PACKET:
                case IMCMD_RED_PACKET_OPENED: {
                    String msg = null;
                    msg = msgData.optString("msg");
                    if (mChatRoomManagerListener != null)
                        mChatRoomManagerListener.onReceiveMsg(imcmd, new ChatUserInfo(userId, nickName, userAvator), msg);
                    break;
                }
                case IMCMD_ENTER_LIVE:
                case IMCMD_EXIT_LIVE:
                case IMCMD_PRAISE:
                case IMCMD_SYSTEM_HOST_LEAVE:
                case IMCMD_SYSTEM_HOST_BACK:
                case IMCMD_SYSTEM_HOST_STOP:
                case IMCMD_HOST_STOP: {
                    if (mChatRoomManagerListener != null)
                        mChatRoomManagerListener.onReceiveMsg(imcmd,
                                new ChatUserInfo(userId, nickName, userAvator), null);
                    break;
                }

                default:
                    break;
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The send-result callback is empty. onSendMsgCallback fires synchronously only when the send
     * call returns 0, and it passes the built message. Otherwise nothing is reported.
     */
    void sendMessage(int cmd, String text) {
        d msg = buildMessage(cmd, text);
        Log.d(TAG, "sendMessage priority=" + (int) msg.l + " chatroomId=" + msg.f);
        int ret = b_2.a().a(msg, new d.a() {
            @Override
            public void onSendMessageRes(String msgUuid, int msgRes, long timestamp) {
            }
        });
        if (ret == 0) {
            if (mChatRoomManagerListener != null)
                mChatRoomManagerListener.onSendMsgCallback(0, msg);
        }
    }

    /**
     * Praise becomes a c instance with g set to 3 and a set to 1. Every other code becomes an f
     * instance with g set to 1 that carries two JSON strings. For example, code 1 with text hi
     * gives a body holding userAction 1 and msg "hi".
     */
    private d buildMessage(int cmd, String text) {
        //构造直播自定义扩展
        d msg;
        if (cmd == IMCMD_PRAISE) {
            msg = new c();
            msg.g = 3;
            ((c) msg).a = 1;
        } else {
            msg = new f();
            msg.g = 1;
            JSONObject msgBody = new JSONObject();
            try {
                msgBody.put("userAction", cmd); //action code
                msgBody.put("msg", text);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject userInfo = new JSONObject();
            try {
                // A null mUserId, mUserName or mUserAvatar makes org.json leave that key out of
                // the extension instead of storing a null.
                userInfo.put("userId", mUserId);

                userInfo.put("nickName", mUserName);
                userInfo.put("headPic", mUserAvatar);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            ((f) msg).a = msgBody.toString();
            msg.k = userInfo.toString();
        }

        // l, which sendMessage logs as priority, is 1 for room and host notices, 50 for praise,
        // and 10 for text, danmu and any other code.
        if (cmd == IMCMD_ENTER_LIVE || cmd == IMCMD_EXIT_LIVE || cmd == IMCMD_SYSTEM_HOST_LEAVE || cmd ==
                IMCMD_SYSTEM_HOST_BACK || cmd == IMCMD_HOST_STOP) {
            msg.l = 1;
        } else if (cmd == IMCMD_PRAISE) {
            msg.l = 50;
        } else {
            msg.l = 10;
        }
        try {
            // If mRoomId is null or not numeric, the exception is caught and f keeps its default,
            // and the message is still returned to be sent.
            msg.f = Long.parseLong(mRoomId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * The listener is dropped first, so callbacks already posted to the Handler find it null and
     * do nothing. Then both b_2 registrations made by init are removed. mRoomId and the account
     * fields are kept.
     */
    public void exit() {
        Log.d(TAG, "exit");
        mChatRoomManagerListener = null;
        // 取消连接状态监听
        b_2.a().b((b_2.c) this);
        // 取消消息接受监听
        b_2.a().b((b_2.a) this);
    }
}
