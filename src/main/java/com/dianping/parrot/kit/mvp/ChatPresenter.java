/*
 * Drives one chat between a shop and a user. It stores the conversation identities given to
 * onCreate, sends messages through a ParrotApi client, pulls history and polled batches, and
 * receives pushes while registered with the dispatcher between onStart and onStop. Outgoing
 * messages are stamped with the shop as self and the user as peer, translated by each message's
 * own translator, and sent with a SendCallBackImpl. Preview sends are shown in the view first and
 * then sent on a single background thread. Incoming pulled, pushed and refreshed data is wrapped
 * and handed to a ParrotMessageQueue, whose ExecutorDelivery shows it in the view; onDestroy stops
 * both the executor and the queue.
 */
package com.dianping.parrot.kit.mvp;

import android.text.TextUtils;
import android.util.Log;

import com.dianping.models.BusinessCardDO;
import com.dianping.models.ImMessageData;
import com.dianping.models.ImMessageList;
import com.dianping.models.ImOrderPermissionDO;
import com.dianping.models.ImSendGroupDo;
import com.dianping.models.QuickReplyListDo;
import com.dianping.models.QuickReplyOperateResultDo;
import com.dianping.parrot.kit.commons.BellKit;
import com.dianping.parrot.kit.commons.FunctionManager;
import com.dianping.parrot.kit.commons.function.EmptyFunction;
import com.dianping.parrot.kit.commons.function.ImageFunction;
import com.dianping.parrot.kit.commons.interfaces.IFunction;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.dianping.parrot.kit.commons.model.ImMessageDataWrapper;
import com.dianping.parrot.kit.utils.PicassoJsHelper;
import com.dianping.parrot.parrotlib.ParrotClient;
import com.dianping.parrot.parrotlib.callback.BusinessCardCallback;
import com.dianping.parrot.parrotlib.callback.InitChatFunctionCallBack;
import com.dianping.parrot.parrotlib.callback.ReceiveCallBack;
import com.dianping.parrot.parrotlib.callback.ReceiveCallBackWithStatus;
import com.dianping.parrot.parrotlib.entity.PullMessage;
import com.dianping.parrot.parrotlib.entity.SenderMessage;
import com.dianping.parrot.parrotlib.impl.ParrotMessageDispatcher;
import com.dianping.parrot.parrotlib.interfaces.MessageTranslator;
import com.dianping.parrot.parrotlib.interfaces.ParrotApi;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatPresenter implements IChatPresenter,
        ReceiveCallBackWithStatus<ImMessageList>, ReceiveCallBack {

    private final String TAG = ChatPresenter.class.getSimpleName();

    private String userId;
    private String shopId;
    private String shopName;
    private String shopLogo;
    private String userName;
    private String userLogo;
    /**
     * Passed unchanged to the pull and mark-read requests.
     */
    private int chattype;

    private IView view;
    /**
     * Backend client for every request made here, created in the constructor.
     */
    private ParrotApi data;
    /**
     * A single worker thread, so preview sends run one at a time in the order they were submitted.
     */
    private ExecutorService exec;
    /**
     * Shared display queue, started in onCreate and stopped in onDestroy.
     */
    private ParrotMessageQueue messageQueue;
    /**
     * Holds the first successful business card response. Later calls are answered from it without
     * a new request.
     */
    private BusinessCardDO businessCardDO;

    static {
        b.a("4f432fc2bbae77ad6963344bc7edb614");
    }

    public int getChattype() {
        return chattype;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getShopId() {
        return shopId;
    }

    @Override
    public String getShopName() {
        return shopName;
    }

    @Override
    public String getShopLogo() {
        return shopLogo;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public String getUserLogo() {
        return userLogo;
    }

    /**
     * The identity fields stay null until onCreate runs, so a message stamped before then gets
     * null peer and self ids.
     */
    public ChatPresenter(IView view) {
        this.view = view;
        this.data = new ParrotClient();
        this.exec = Executors.newSingleThreadExecutor();//初始化线程池

        this.messageQueue = new ParrotMessageQueue(new ExecutorDelivery(view));//公共显示队列
    }

    @Override
    public void onCreate(String shopId, String userId, String shopName, String shopLogo,
                         String userName, String userLogo, int chattype) {
        this.userId = userId;
        this.shopId = shopId;
        this.shopName = shopName;
        this.shopLogo = shopLogo;
        this.userName = userName;
        this.userLogo = userLogo;
        this.chattype = chattype;

        // Starts the display queue built in the constructor; onDestroy stops it.
        messageQueue.start();
    }

    @Override
    public void sendMessages(Vector<BaseMessage> baseMessageVector) {
        // Each message goes through the preview path, so it appears in the view at once and is
        // sent in order on the worker thread.
        for (BaseMessage baseMessage : baseMessageVector) {
            sendMessagePreview(baseMessage);
        }
    }

    @Override
    public void sendMessage(final BaseMessage message) {

        // Stamps this conversation's identities before translating, because translateToSend reads
        // the peer and self ids from the message.
        message.peerId(userId)
                .selfId(shopId)
                .selfAvatar(shopLogo)
                .selfName(shopName)
                .setRead(false);

        // Sends on the calling thread rather than the executor, with both resend and ignoreError
        // false.
        sendMessage(message, false, false);
    }

    @Override
    public void reSendMessage(BaseMessage message) {
        // No stamping here: the resent message keeps the ids and avatar it got when it was first
        // sent.
        sendMessage(message, true, false);
    }

    @Override
    public void sendMessagePreview(final BaseMessage message) {

        message.peerId(userId)
                .selfId(shopId)
                .selfAvatar(shopLogo)
                .selfName(shopName)
                .setRead(false);

        // Shown straight away, so the user sees the message before the network send finishes.
        view.addMessage(message);

        // After onDestroy has shut the executor down, the message stays in the view but is never
        // sent.
        if (!exec.isShutdown()) {
            exec.execute(new Runnable() {
                @Override
                public void run() {
                    // Preview sends pass ignoreError as true, while the direct sendMessage path
                    // passes false.
                    sendMessage(message, false, true);
                }
            });
        }

    }

    /**
     * 所有消息统一由这个函数发送。
     *
     * @param message     具体的消息。
     * @param resend      是否为再次发送。
     * @param ignoreError 交给发送回调处理的标记。
     */
    public void sendMessage(BaseMessage message, boolean resend, boolean ignoreError) {

        SenderMessage senderMessage;
        // Each message supplies its own translator, so each message kind decides its wire form. A
        // message with no translator is not sent, and no callback runs.
        MessageTranslator messageTranslator = message.getTranslate();

        if (messageTranslator == null) return;

        senderMessage = (SenderMessage) messageTranslator.translateToSend(message);

        // The callback receives the original message and the view, so it can update that message
        // once the send finishes.
        data.sendMessage(senderMessage, new SendCallBackImpl(message, view, resend, ignoreError));
    }

    @Override
    public void pullMessage(int dayRange, boolean messageIsShowEnd,
                            boolean messageIsInit, PullType pullType) {

        // Zero is the anchor for the first pull and the fallback whenever a view id is not
        // numeric.
        int lastMessage = 0;

        // On later pulls, pulling toward the end anchors at the last shown id and pulling older
        // history anchors at the first. For example, a last id of "1050" sends lastMessageId 1050,
        // while an empty or non-numeric id sends 0.
        if (!messageIsInit) {
            try {
                lastMessage = messageIsShowEnd ?
                        Integer.parseInt(view.getLastMessageId()) :
                        Integer.parseInt(view.getFirstMessageId());
            } catch (Exception e) {
                lastMessage = 0;
            }
        }

                // Requests at most 10 messages and sends dayRange as the status field. The reply
                // arrives in this presenter's onReceive(ImMessageList, ...) or onReceiveError.
                data.pullMessages(PullMessage.build()
                        .appId(Integer.parseInt(BellKit.appId))
                        .lastMessageId(lastMessage)
                        .maxNum(10)
                        .shopId(shopId)
                        .status(dayRange)
                        .userId(userId)
                        .isShowEnd(messageIsShowEnd)
                        .setPullType(pullType)
                        .chattype(chattype), this);

    }

    @Override
    public void pullNewMessage() {
        // Polling uses a day range of 1, pulls toward the end, and anchors at the last shown
        // message.
        pullMessage(1, true, false, PullType.POLLING);
    }

    @Override
    public void updateChatStatus() {
        data.markRead(shopId, userId, chattype);
    }

    public void onStateSync(String imData) {

    }

    @Override
    public void doGetOnlineChatFunctions() {
        // Matches the server's list of send units against the locally registered functions to
        // build the plus-panel menu.
        data.fetchInfo(shopId, userId, new InitChatFunctionCallBack() {
            @Override
            public void onSuccess(ImSendGroupDo[] result) {

                // Collects the functions to show; if it ends up empty, the plus button is hidden.
                List<IFunction> loadFunctionItem = new ArrayList<>();

                if (result != null && result.length > 0) {

                    List<IFunction> list = BellKit.getInstance().getFunctions();

                    boolean popViewDeposit = false;
                    boolean popViewNavigation = false;

                    if (list != null && list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            IFunction function = list.get(i);

                            // Every local function is tried against every server entry. A
                            // Cloneable function is replaced by its generate() result for each
                            // entry, and a null result skips that entry.
                            for (int j = 0; j < result.length; j++) {
                                if (function instanceof Cloneable) {
                                    function = function.generate();
                                }
                                if(function == null) {
                                    continue;
                                }
                                // On the first entry, or when the object is not the registered
                                // one, the function starts hidden and is shown again only if it
                                // matches below.
                                if (j == 0 || function != list.get(i)) {
                                    function.setShow(false);
                                }
                                ImSendGroupDo imSendGroupDo = result[j];
                                // picasso脚本加载的功能
                                boolean isPicassoFunction = isPicassoFunction(function, imSendGroupDo);
                                // 系统功能
                                boolean isSystemFunction = function.getType() == imSendGroupDo.imSendUnitType
                                        && BellKit.getInstance().getTranslate(imSendGroupDo.imSendUnitType) != null
                                        && !isPicassoFunction(function, imSendGroupDo);

                                // Server data overrides the type, icon, name and script name. The
                                // order is the entry index, so the menu follows the server's
                                // order: a match on the third entry gets order 2.
                                if (isPicassoFunction || isSystemFunction) {
                                    function.setType(imSendGroupDo.imSendUnitType);
                                    function.setRemoterIcon(imSendGroupDo.icon);
                                    function.setName(imSendGroupDo.desc);
                                    function.setJsVcName(imSendGroupDo.jsVcName);
                                    function.setInfo(getShopId(), getUserId());
                                    function.setShow(true);
                                    function.setOrder(j);
                                    loadFunctionItem.add(function);
                                }

                            }
                        }

                        if (loadFunctionItem.size() == 0) {
                            view.hidePlus();
                        } else {

                            // type 36 takes precedence over type 17 for the pop view
                            for (IFunction function : loadFunctionItem) {

                                if (function.getType() == 17 && function.isShowPop()) {
                                    popViewDeposit = true;
                                }

                                if (function.getType() == 36 && function.isShowPop()) {
                                    popViewNavigation = true;
                                }

                            }

                            if (popViewNavigation) {
                                view.showPopView(36);
                            } else if (popViewDeposit) {
                                view.showPopView(17);
                            }

                            // Only functions that matched an entry are handed to the function
                            // registry.
                            FunctionManager.getInstance().loadFunctionItem(loadFunctionItem);
                        }
                    }

                    // Runs only when the server returned at least one entry. A null or empty
                    // result does not release the button here.
                    view.releasePlusBtn();
                }

                // Also covers a null or empty server result and an empty local list, hiding the
                // plus button. When local functions exist but none match, hidePlus is called
                // twice.
                if (loadFunctionItem.size() == 0) {
                    view.hidePlus();
                }
            }

            @Override
            public void onFailure() {
                Log.e(TAG, "doGetOnlineChatFunctions  error");
                // 加载自定义功能的时候，失败了，至少要有一个能找到的图片功能
                List<IFunction> errorFun = new ArrayList<>();
                errorFun.add(new ImageFunction());
                FunctionManager.getInstance().loadFunctionItem(errorFun);

                // The button is released on failure as well, so the image fallback can be reached.
                view.releasePlusBtn();
            }
        });

    }

    /**
     * picasso加载需要满足以下条件
     * 1.此功能总是显示
     * 2.服务器下发了jsVcName
     * 3.客户端没有此功能
     * 4.能找到对应的脚本
     */
    private boolean isPicassoFunction(IFunction iFunction, ImSendGroupDo imSendGroupDo) {
        return iFunction.isAlwaysShow()
                && !TextUtils.isEmpty(imSendGroupDo.jsVcName)
                && BellKit.getInstance().getFunction(imSendGroupDo.imSendUnitType) instanceof EmptyFunction
                && !TextUtils.isEmpty(PicassoJsHelper.getJsFile(imSendGroupDo.jsVcName));
    }


    @Override
    public void getBusinessCard(final BusinessCardCallback<BusinessCardDO> callBack) {

        // A cached card is returned synchronously. Only successes are cached, so after an error
        // the next call makes a new request.
        if (businessCardDO != null) {
            callBack.onReceive(businessCardDO);
            return;
        }

        data.requestByKey(shopId, new BusinessCardCallback<BusinessCardDO>() {
            @Override
            public void onReceive(BusinessCardDO businessCard) {
                businessCardDO = businessCard;
                if (callBack != null) {
                    callBack.onReceive(businessCard);
                }
            }

            @Override
            public void onReceiveError(String errorMsg) {
                if (callBack != null) {
                    callBack.onReceiveError(errorMsg);
                }
            }
        });
    }

    @Override
    public void queryQuickReply(boolean onOff) {
        // A successful reply fills the quick-reply layout whatever the flag; errors are ignored.
        data.setEnabled(onOff, new BusinessCardCallback<QuickReplyListDo>() {
            @Override
            public void onReceive(QuickReplyListDo quickReplyListDo) {
                view.fillQuickLayout(quickReplyListDo);
            }

            @Override
            public void onReceiveError(String error) {

            }
        });
    }

    @Override
    public void insertQuickReplay(String name) {
        // After a successful insert, the list is reloaded with queryQuickReply(true) so the layout
        // shows the new entry. Errors are ignored.
        data.requestUnreadByKey(name, new BusinessCardCallback<QuickReplyOperateResultDo>() {
            @Override
            public void onReceive(QuickReplyOperateResultDo quickReplyOperateResultDo) {
                queryQuickReply(true);
            }

            @Override
            public void onReceiveError(String error) {

            }
        });
    }

    @Override
    public void getDespositPermission(BusinessCardCallback<ImOrderPermissionDO> callBack) {
        // Passes the shop id and the caller's callback through unchanged.
        data.requestCountByKey(shopId, callBack);
    }

    @Override
    public void onDestroy() {
        if (exec != null) {
            // shutdownNow interrupts a send in progress, and queued preview sends never run.
            exec.shutdownNow();
        }
        if (messageQueue != null) {
            messageQueue.stop();
        }
    }

    @Override
    public void onReceive(ImMessageList imMessageList, boolean isShowEnd, PullType pullType) {

        // Loading always ends first, whatever the result holds.
        view.onComplete();

        // A rangeTime of 5 sets a 5-second polling interval. Zero, a negative value or a null list
        // falls back to PollingService.pollingTime.
        if (imMessageList != null && imMessageList.rangeTime > 0) {
            //动态设置轮询间隔.
            view.resetPollingTime(imMessageList.rangeTime);
        } else {
            //异常情况采用默认轮询间隔.
            view.resetPollingTime(PollingService.pollingTime);
        }

        if (imMessageList != null && imMessageList.messageList != null && imMessageList.messageList.length > 0) {
            // Each server message is wrapped as NEW, and the whole batch is queued together with
            // isShowEnd passed through.
            List<ImMessageDataWrapper> imMessageDataWrapperList = ImMessageDataWrapper.toImMessageDataWrapperList(
                    imMessageList.messageList,
                    ImMessageDataWrapper.Type.NEW);
            //加入消息队列.
            messageQueue.addAll(imMessageDataWrapperList, isShowEnd);

            //如果是从轮询请求的.
            if (pullType == PullType.POLLING) {
                // Only polled results report read ids, and only when the id string is not empty.
                // The poll listener is notified only in that case.
                String ids = ImMessageDataWrapper.getImMessageDataListsId(imMessageList.messageList);
                if (!TextUtils.isEmpty(ids)) {
                    //上报已读ids.
                    data.requestByTwoKeys(shopId, userId, ids, null);
                    if (iPollMessage != null) {
                        iPollMessage.hasPollMessage();
                    }
                }
            }
        }


        // 无访问权限
        if (imMessageList != null) {
            // displayType 1 shows the access tip as a timeout without killing the app, and 0 hides
            // access. Other values, or a missing imAccess, change nothing.
            if (imMessageList.imAccess != null && imMessageList.imAccess.displayType == 1) {
                view.showTimeout(imMessageList.imAccess.accessTip, false);
            } else if (imMessageList.imAccess != null && imMessageList.imAccess.displayType == 0) {
                view.hasAccess(false);
            }
        }

    }

    @Override
    public void onReceiveError(String msg) {
        // Ends the loading state so the view stops waiting for this pull.
        view.onComplete();
        //把轮询时间重新设置为异常情况下的时间.
        view.resetPollingTime(PollingService.pollingTime);
    }

    public void onStop() {
        // onStart and onStop pair registration with the dispatcher, so pushes, refreshes and read
        // receipts arrive only while the screen is started.
        ParrotMessageDispatcher.getInstance().removeListener(this);
    }

    public void onStart() {
        ParrotMessageDispatcher.getInstance().addListener(this);
    }

    @Override
    public void onReceive(ImMessageData imMessageData) {
        // Only pushes for this exact user and shop pair are handled; all others are ignored.
        if (imMessageData.userId.equals(this.userId) && imMessageData.shopId.equals(this.shopId)) {
            // An unread-count refresh is requested for every matching push.
            MessageStatusPresenter.getInstance().getUnReadMessageNum();
            //位置需在加入队列之前获取.
            boolean lastPositon = view.isLastPosition();
            ImMessageDataWrapper imMessageDataWrapper =
                    new ImMessageDataWrapper(ImMessageDataWrapper.Type.NEW, imMessageData);
            messageQueue.add(imMessageDataWrapper, lastPositon);

            // Status 1 means sent by this side, the same rule the translator uses. Only the peer's
            // messages are reported read, one id per request.
            if (imMessageData.messageStatus != 1) {
                //如果消息不是自己发送的就做已读上报.
                data.requestByTwoKeys(this.shopId, this.userId, imMessageData.messageId + "", null);
            }
        }
    }

    @Override
    public void onRefresh(ImMessageData imMessageData) {
        // Refreshed data is queued as REFRESH through the add overload that takes no position
        // flag.
        if (imMessageData.userId.equals(this.userId) && imMessageData.shopId.equals(this.shopId)) {
            ImMessageDataWrapper imMessageDataWrapper =
                    new ImMessageDataWrapper(ImMessageDataWrapper.Type.REFRESH, imMessageData);
            messageQueue.add(imMessageDataWrapper);
        }
    }

    @Override
    public void onRead(String ids) {
        try {
            // Expects JSON such as {"ids":["12","13"]}, which passes ["12","13"] to the view.
            // Malformed JSON or a missing ids key throws JSONException, which is printed and
            // otherwise ignored.
            JSONObject jsonObject = new JSONObject(ids);
            JSONArray jsonArray = jsonObject.getJSONArray("ids");
            if (jsonArray != null && jsonArray.length() > 0) {
                String[] array = new String[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    array[i] = jsonArray.getString(i);
                }
                view.updateReadStatusByIds(array);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Optional listener, called after a polled batch has reported read ids. When it is null, no
     * call is made.
     */
    private IPollMessage iPollMessage;

    public void setPollMessage(IPollMessage iPollMessage) {
        this.iPollMessage = iPollMessage;
    }

    public interface IPollMessage {
        void hasPollMessage();
    }

}
