package com.dianping.communication.data;

import com.dianping.archive.DPObject;
import com.dianping.communication.callback.DataCallback;
import com.dianping.dataservice.c;
import com.dianping.dataservice.f;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.d;
import com.dianping.dataservice.mapi.g;
import com.dianping.dataservice.mapi.i;

public class ImShopDataService implements ImShopDataApi {
    private String addBlacklistUrl;
    private String agreementSignInsertUrl;
    private String agreementSignStatusUrl;
    private String autoReplySettingUrl;
    private String chatGroupTypeUrl;
    private String chatHintUrl;
    private String inputRecommendUrl;
    private String onlineStatusChangeUrl;
    private String onlineStatusLoadUrl;
    private String removeBlacklistUrl;
    private String replyRateSummaryUrl;
    private String surveyShowUrl;
    private String showTransferUrl;

    static {
        com.meituan.android.paladin.b.a("");
    }

    public ImShopDataService() {
        replyRateSummaryUrl = com.dianping.parrot.parrotlib.b.f().c() + "/merchant/im/replyrate/summary.bin"; // 回复率
        agreementSignStatusUrl = com.dianping.parrot.parrotlib.b.f().c() + "/general/platform/dzim/shell/imagreementsignquery.bin"; // 协议签署查询接口
        agreementSignInsertUrl = com.dianping.parrot.parrotlib.b.f().c() + "/general/platform/dzim/shell/imagreementsigninsert.bin"; // 协议签署提交接口
        autoReplySettingUrl = com.dianping.parrot.parrotlib.b.f().c() + "/merchant/im/mapi/autoreply/settingpopup.bin"; // 自动回复设置弹层
        addBlacklistUrl = com.dianping.parrot.parrotlib.b.f().c() + "/general/platform/dzim/shell/shopaddblacklist.bin"; // 黑名单相关接口
        removeBlacklistUrl = com.dianping.parrot.parrotlib.b.f().c() + "/general/platform/dzim/shell/shopremoveblacklist.bin"; // 黑名单相关接口
        chatGroupTypeUrl = com.dianping.parrot.parrotlib.b.f().c() + "/dzim/message/shopchatgrouptype.bin"; // 商家分组类型接口
        chatHintUrl = com.dianping.parrot.parrotlib.b.f().c() + "/dzim/message/shopchathint.bin"; // 商家聊天提示接口
        surveyShowUrl = com.dianping.parrot.parrotlib.b.f().c() + "/merchant/im/survey/show.bin"; // 调查问卷
        onlineStatusLoadUrl = com.dianping.parrot.parrotlib.b.f().c() + "/dzim/message/chatgroupassign/onlinestatus/load.bin"; // 在线状态
        onlineStatusChangeUrl = com.dianping.parrot.parrotlib.b.f().c() + "/dzim/message/chatgroupassign/onlinestatus/change.bin"; // 修改在线状态
        showTransferUrl = com.dianping.parrot.parrotlib.b.f().c() + "/dzim/message/chatgroupassign/showtransfer.bin"; // 转接相关
        inputRecommendUrl = com.dianping.parrot.parrotlib.b.f().c() + "/dzim/consult/reply/merchant/queryinputrecommend.bin"; // 推荐回复接口
    }

    @Override
    public void signAgreement(int agreementCode, DataCallback callback) {
        String queryParameter = "?agreementcode=" + agreementCode;
        executeRequest(callback, d.b(agreementSignInsertUrl + queryParameter, CacheType.DISABLED));
    }

    @Override
    public void fetchReplyRateSummary(DataCallback callback) {
        executeRequest(callback, d.b(replyRateSummaryUrl, CacheType.DISABLED));
    }

    @Override
    public void fetchAgreementSignStatus(DataCallback callback) {
        executeRequest(callback, d.b(agreementSignStatusUrl, CacheType.DISABLED));
    }

    @Override
    public void fetchAutoReplySettings(DataCallback callback) {
        executeRequest(callback, d.b(autoReplySettingUrl, CacheType.DISABLED));
    }

    @Override
    public void addShopToBlacklist(String shopId, String userId, DataCallback callback) {
        String queryParameter = "?shopid=" + shopId + "&userid=" + userId;
        executeRequest(callback, d.b(addBlacklistUrl + queryParameter, CacheType.DISABLED));
    }

    @Override
    public void removeShopFromBlacklist(String shopId, String userId, DataCallback callback) {
        String queryParameter = "?shopid=" + shopId + "&userid=" + userId;
        executeRequest(callback, d.b(removeBlacklistUrl + queryParameter, CacheType.DISABLED));
    }

    @Override
    public void fetchChatHint(String fromUid, String toUid, DataCallback callback) {
        String queryParameter = "?fromuid=" + fromUid + "&touid=" + toUid + "&clienttype=100901";
        executeRequest(callback, d.b(chatHintUrl + queryParameter, CacheType.DISABLED));
    }

    @Override
    public void fetchSurvey(DataCallback callback) {
        executeRequest(callback, d.b(surveyShowUrl, CacheType.DISABLED));
    }

    @Override
    public void fetchOnlineStatus(DataCallback callback) {
        executeRequest(callback, d.b(onlineStatusLoadUrl, CacheType.DISABLED));
    }

    @Override
    public void changeOnlineStatus(int status, DataCallback callback) {
        String queryParameter = "?status=" + status;
        executeRequest(callback, d.b(onlineStatusChangeUrl + queryParameter, CacheType.DISABLED));
    }

    @Override
    public void fetchTransferStatus(String shopId, String userId, DataCallback callback) {
        String queryParameter = "?shopid=" + shopId + "&userid=" + userId;
        executeRequest(callback, d.b(showTransferUrl + queryParameter, CacheType.DISABLED));
    }

    @Override
    public void fetchInputRecommendation(String toUid, String fromUid, String inputMessage, DataCallback callback) {
        String queryParameter = "?fromuid=" + fromUid + "&touid=" + toUid + "&inputmessage=" + inputMessage;
        executeRequest(callback, d.b(inputRecommendUrl + queryParameter, CacheType.DISABLED));
    }

    private void handleTextResponse(i mApiResponse, DataCallback callback) {
        if (callback != null) {
            String content = "";
            try {
                content = mApiResponse.a().content();
            } catch (Exception e) {
                // 取不到错误信息时回调空字符串
            }
            callback.onStringResult(content);
        }
    }

    private void handleObjectResponse(i mApiResponse, DataCallback callback) {
        Object response = mApiResponse.i();
        if (response instanceof DPObject) {
            if (callback != null) {
                callback.onObjectResult((DPObject) response);
            }
        } else if (response instanceof DPObject[]) {
            if (callback != null) {
                callback.onObjectArrayResult((DPObject[]) response);
            }
        } else if (callback != null) {
            callback.onStringResult("");
        }
    }

    // 执行调度网络请求
    private void executeRequest(final DataCallback callback, g request) {
        com.dianping.parrot.parrotlib.b.f().b().exec(request, new c() {
            @Override
            public void onRequestStart(com.dianping.dataservice.d request) {
                handleStart((g) request);
            }

            @Override
            public void onRequestProgress(com.dianping.dataservice.d request, int progress, int total) {
                handleProgress((g) request, progress, total);
            }

            @Override
            public void onRequestFailed(com.dianping.dataservice.d request, f response) {
                handleFailure((g) request, (i) response);
            }

            @Override
            public void onRequestFinish(com.dianping.dataservice.d request, f response) {
                handleFinish((g) request, (i) response);
            }

            public void handleFinish(g request, i response) {
                handleObjectResponse(response, callback);
            }

            public void handleFailure(g request, i response) {
                handleTextResponse(response, callback);
            }

            public void handleProgress(g request, int progress, int total) {
            }

            public void handleStart(g request) {
            }
        });
    }
}
