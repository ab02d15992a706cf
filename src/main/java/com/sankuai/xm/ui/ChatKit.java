/*
 * Singleton entry point that apps use to set up and drive the IM SDK. init runs only once and
 * passes setup to IMUIManager; the connection, option, push token, user and session calls go
 * straight through to IMUIManager or IMClient. Card lookups are moved onto the shared
 * ThreadPoolScheduler, and their results are converted to VCardUiInfo before they reach the
 * caller. This class holds only the init state and the Context given to init.
 */
package com.sankuai.xm.ui;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.meituan.android.paladin.b;
import com.sankuai.xm.im.ImCallback;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.ModuleConfig;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.utils.ExecuteTimeMonitor;
import com.sankuai.xm.im.vcard.entity.VCardInfo;
import com.sankuai.xm.imui.IMUIClient;
import com.sankuai.xm.imui.IMUIManager;
import com.sankuai.xm.imui.common.util.ImLog;
import com.sankuai.xm.imui.controller.vcard.LegacyVCard;
import com.sankuai.xm.imui.session.SessionProvider;
import com.sankuai.xm.imui.session.entity.SessionParams;
import com.sankuai.xm.network.setting.EnvType;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;
import com.sankuai.xm.ui.chatbridge.VCardConverter;
import com.sankuai.xm.ui.entity.VCardUiInfo;

import java.util.Map;

/**
 * 初始化管理类，IM SDK使用前的第一个调用类
 * <p>
 * 1. 需要通过ChatKit类初始化 SDK，这是使用IM SDK的第一步
 * 2. 之后可以通过 ChatKit 类 设置SDK 参数，连接 SDK，创建会话等
 * 3. 该类构造函数为私有 必须调用 ChatKit.getInstance() 获取
 */
public class ChatKit {

    /**
     * Created lazily by getInstance under a lock on the class and never reset.
     */
    private static ChatKit instance;

    static {
        b.a("d320162a6c529001885d1a7e0f78a44a");
    }

    private ChatKit() {
    }

    /**
     * The outer null check skips the lock once the instance exists. The inner check stops two
     * threads that both saw null from creating two instances.
     */
    public static ChatKit getInstance() {
        if (instance == null) {
            synchronized (ChatKit.class) {
                if (instance == null) {
                    instance = new ChatKit();
                }
            }
        }
        return instance;
    }

    /**
     * -1 means init has not started, 0 means it is running and 1 means it has finished. The field
     * is volatile so that the unlocked check in init sees writes made by other threads.
     */
    private volatile short initState = -1;
    private Context context;

    /**
     * 初始化SDK
     *
     * @param context 提供Context
     * @param appId appId
     * @param channel 渠道
     * @param appVersion 应用版本
     * @param envType SDK环境变量
     */
    public void init(Context context, short appId, short channel, String appVersion, EnvType envType) {
        // Only the caller that moves the state from -1 to 0 inside the lock goes on. A call made
        // while init is running (0) or after it has finished (1) logs and returns, so the
        // arguments of any later call are ignored.
        if (initState == -1) {
            synchronized (this) {
                if (initState != -1) {
                    ImLog.logInfo("IMKit has init");
                    return;
                }
                initState = 0;
            }
        } else {
            ImLog.logInfo("IMKit has init");
            return;
        }
        // Both wall-clock time and this thread's CPU time are sampled, so the report shows total
        // elapsed time next to the time this thread actually ran.
        long startStamp = System.currentTimeMillis();
        long startThreadStamp = SystemClock.currentThreadTimeMillis();
        this.context = context;
        IMUIManager.getInstance().init(context, appId, channel, appVersion, envType);
        ExecuteTimeMonitor.reportExecuteTime("kit_init", (System.currentTimeMillis() - startStamp), SystemClock.currentThreadTimeMillis() - startThreadStamp);
        // If IMUIManager.init throws, this line is never reached and the state stays 0, so later
        // init calls still return early.
        initState = 1;
    }

    public void setModuleConfig(Map<ModuleConfig.Module, ModuleConfig.ModuleSettings> settings) {
        IMClient.getInstance().setModuleConfig(settings);
    }

    /**
     * 设置相关参数
     *
     * @param key   key
     * @param value value
     */
    public void setOption(String key, String value) {
        IMUIManager.getInstance().setOption(key, value);
    }

    /**
     * 连接SDK
     */
    public void connect() {
        IMUIManager.getInstance().connect();
    }

    /**
     * 以账号和凭证连接SDK
     */
    public void connect(String passport, String password) {
        IMUIManager.getInstance().connect(passport, password);
    }

    /**
     * 设置推送token
     */
    public void setPushToken(String token) {
        IMUIManager.getInstance().setPushToken(token);
    }

    /**
     * 断开SDK连接
     */
    public void disconnect() {
        IMUIManager.getInstance().disconnect();
    }

    /**
     * 是否处于连接状态
     *
     * @return true 连接
     */
    public boolean isConnected() {
        return IMUIManager.getInstance().isConnected();
    }

    /**
     * 打开一个会话界面
     *
     * @param sessionId   sessionId
     * @param preActivity preActivity
     */
    public int openSession(Context preActivity, @NonNull SessionId sessionId, SessionProvider provider, SessionParams params) {
        return IMUIManager.getInstance().openSession(preActivity, sessionId, provider, params);
    }

    /**
     * 设置当前用户
     *
     * @param uid uid
     */
    public void setUserId(String uid) {
        IMUIManager.getInstance().setUserId(uid);
    }

    /**
     * 获取用户或者群ViewItem
     *
     * @param bizId      bizId
     * @param id         id
     * @param sessionType sessionType
     * @param callback   callback
     */
    public void getVCard(short bizId, long id, int sessionType, ImCallback<VCardUiInfo> callback) {
        // createLegacy takes id, sessionType and bizId, which is a different order from this
        // method's parameters.
        queryVCard(LegacyVCard.createLegacy(id, sessionType, bizId), callback);
    }

    /**
     * 获取用户或者群ViewItem
     */
    public void queryVCard(@NonNull LegacyVCard legacyVCard, final ImCallback<VCardUiInfo> callback) {
        // The query is started from a pool thread rather than from the caller's thread.
        ThreadPoolScheduler.getInstance().execute((Runnable) () -> {
            IMUIClient.getInstance().queryVCardInfo(legacyVCard, new ImCallback() {
                @Override
                public void onSuccess(Object o) {
                    // The untyped result is cast to VCardInfo. A null result reaches the callback
                    // as null, because fromVCard returns null for null input.
                    onVCardResult((VCardInfo) o);
                }

                /**
                 * 返回获取到的VCardInfo信息
                 * <p>
                 * @param vCardInfo vcard信息
                 */
                public void onVCardResult(final VCardInfo vCardInfo) {
                    if (callback != null) {
                        callback.onSuccess(VCardConverter.fromVCard(vCardInfo));
                    } else {
                        // With no callback the result is dropped; only the card name is logged, or
                        // an empty string when the card is null.
                        ImLog.logError("MessageTransferManger=>getVCard=>callback = null, uiinfo:" + (vCardInfo == null ? "" : vCardInfo.name));
                    }
                }

                /**
                 * 错误处理
                 * <p>
                 * @param code code
                 * @param message message
                 */
                @Override
                public void onFailure(int code, String message) {
                    if (callback != null) {
                        callback.onFailure(code, message);
                    }
                    // The failure is logged whether or not a callback was given.
                    ImLog.logError("MessageTransferManger=>getVCard=>queryUIInfo=>code:" + code + ", message:" + message);
                }
            });
        });
    }

    public void queryTotalUnread(IMClient.ResultCallback<Integer> resultCallback) {
        // A null callback makes the method return before any unread-count query is made.
        if (resultCallback == null) return;
        IMClient.getInstance().getUnreadCount((short) -1, resultCallback);
    }
}
