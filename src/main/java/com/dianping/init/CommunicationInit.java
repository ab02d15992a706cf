/*
 * Configures the BellKit instant-messaging kit during startup. It passes in the app's network
 * service and several channel names, maps each numeric message type to the translator for that
 * type, and attaches an image loader, an incoming-message interceptor and the unread-count
 * callback. After that chain it sets local mode and a fingerprint supplier on the BellKit
 * singleton. Only when a login token exists does it also set the account id and a device identity
 * built from that id.
 */
package com.dianping.init;

import android.app.Application;
import android.text.TextUtils;

import com.dianping.app.DeviceInfo;
import com.dianping.base.app.MerApplication;
import com.dianping.communication.Interceptor.ImTipInterceptor;
import com.dianping.communication.plugins.PluginConfig;
import com.dianping.communication.plugins.card.CardMessageTranslator;
import com.dianping.communication.plugins.cases.CaseMessageTranslator;
import com.dianping.communication.plugins.knowledge.KnowledgeTranslator;
import com.dianping.communication.plugins.notification.SubscriptionNotificationTranslator;
import com.dianping.communication.plugins.picasso.PicassoMessageTranslator;
import com.dianping.communication.plugins.subscription.SubscriptionMessageTranslator;
import com.dianping.communication.plugins.taocan.TaoCanMessageTranslator;
import com.dianping.communication.plugins.tuan.TuanMessageTranslator;
import com.dianping.init.base.BaseInit;
import com.dianping.parrot.kit.commons.BellKit;
import com.dianping.parrot.kit.commons.DefaultImageLoader;
import com.dianping.parrot.kit.mvp.translator.ImageMessageTranslator;
import com.dianping.parrot.kit.mvp.translator.StickerTextMessageTranslator;
import com.dianping.parrot.kit.mvp.translator.TextMessageTranslator;
import com.dianping.parrot.parrotlib.callback.CXHelper;
import com.meituan.android.paladin.PaladinResources;

public class CommunicationInit extends BaseInit {

    static {
        PaladinResources.init("17055b4cd6221a38e73a4a4cef0ba0fc");
    }

    @Override
    public void init(Application application) {
        super.init(application);
        final MerApplication merApplication = (MerApplication) application;
        // Set before BellKit.init, so the flag already holds when init runs.
        BellKit.isDebug = DeviceInfo.isDebuggable();
        // register binds a numeric message type to a translator, and one translator can serve
        // several types: TextMessageTranslator handles 0, 36 and 37, and KnowledgeTranslator
        // handles 28 and 31. The application is also passed as the unread-message callback, so
        // MerApplication must implement that callback type.
        BellKit.init("3", "2", merApplication, merApplication.mapiService(),
                "DPMerchantChat", "ImChatUpdate", "ImMsgReadUpdate", "DzimStateSync", null, PluginConfig.plugins)
                .setImageLoader(new DefaultImageLoader())
                .register(0, TextMessageTranslator.getInstance()) //文本
                .register(1, CardMessageTranslator.getInstance()) //卡片消息
                .register(2, ImageMessageTranslator.getInstance()) //图片
                .register(3, TaoCanMessageTranslator.getInstance()) //套餐
                .register(4, CaseMessageTranslator.getInstance()) //案例卡片
                .register(5, StickerTextMessageTranslator.getInstance()) //表情
                .register(6, TuanMessageTranslator.getInstance())
                .register(17, SubscriptionMessageTranslator.getInstance())
                .register(18, SubscriptionNotificationTranslator.getInstance()) //订阅通知
                .register(28, KnowledgeTranslator.getInstance()) //知识库卡片
                .register(31, KnowledgeTranslator.getInstance()) //知识库卡片
                .register(32, PicassoMessageTranslator.getInstance()) //Picasso
                .register(36, TextMessageTranslator.getInstance()) //文本
                .register(37, TextMessageTranslator.getInstance()) //文本
                .picassoTranslator(PicassoMessageTranslator.getInstance())
                .receiveInterceptor(ImTipInterceptor.getInstance())
                .setUnReadMessageCallBack(merApplication)
        ;

        //初始化配置项
        BellKit.getInstance().setLocal(true);
        // The IM fingerprint is computed on each call with the "IM" key, separate from the
        // "Doraemon" key used in DoraemonInit.
        BellKit.getInstance().setCXHelper(new CXHelper() {
            @Override
            public String getFingerprint() {
                return com.dianping.util.DeviceInfo.getFingerprint("IM");
            }
        });

        BellKit.getInstance().setLocal(true);
        // Account fields are set only when a token is present; on a logged-out start this init
        // gives the kit no account. The device identity concatenates account id and IMEI directly,
        // e.g. id 42 and IMEI 8600 give "428600".
        if (!TextUtils.isEmpty(merApplication.accountService().token())) {
            //初始化账号ID和账号设备标识
            BellKit.getInstance().setAccountId(merApplication.accountService().id() + "");
            BellKit.getInstance().setAccountDeviceiDentify(merApplication.accountService().id() + DeviceInfo.getImei());
        }
    }

    @Override
    public String tag() {
        return "CommunicationInit";
    }
}
