/*
 * Sends shop-side IM requests as uncached mapi GETs and reports each outcome to a DataCallback.
 * The constructor builds the endpoint URLs from the ParrotManager base URL; each public method
 * appends its query string and passes the request to executeRequest, which runs it on
 * ParrotManager's MApiService. A finished request goes to handleObjectResponse, which dispatches
 * on the result's type, and a failed one to handleTextResponse, which passes the message content
 * or an empty string.
 */
package com.dianping.communication.data;

import android.net.Uri;

import com.dianping.archive.DPObject;
import com.dianping.communication.callback.DataCallback;
import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.Response;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;

public class ImShopDataService implements ImShopDataApi {
    /**
     * Full endpoint URLs, fixed when the constructor runs.
     */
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

    /**
     * Each URL is the base URL at construction time plus a fixed path, so an instance keeps these
     * URLs even if the base URL changes later.
     */
    public ImShopDataService() {
        replyRateSummaryUrl = com.dianping.parrot.parrotlib.ParrotManager.getInstance().getBaseUrl() + "/merchant/im/replyrate/summary.bin"; // 回复率
        agreementSignStatusUrl = com.dianping.parrot.parrotlib.ParrotManager.getInstance().getBaseUrl() + "/general/platform/dzim/shell/imagreementsignquery.bin"; // 协议签署查询接口
        agreementSignInsertUrl = com.dianping.parrot.parrotlib.ParrotManager.getInstance().getBaseUrl() + "/general/platform/dzim/shell/imagreementsigninsert.bin"; // 协议签署提交接口
        autoReplySettingUrl = com.dianping.parrot.parrotlib.ParrotManager.getInstance().getBaseUrl() + "/merchant/im/mapi/autoreply/settingpopup.bin"; // 自动回复设置弹层
        addBlacklistUrl = com.dianping.parrot.parrotlib.ParrotManager.getInstance().getBaseUrl() + "/general/platform/dzim/shell/shopaddblacklist.bin"; // 黑名单相关接口
        removeBlacklistUrl = com.dianping.parrot.parrotlib.ParrotManager.getInstance().getBaseUrl() + "/general/platform/dzim/shell/shopremoveblacklist.bin"; // 黑名单相关接口
        chatGroupTypeUrl = com.dianping.parrot.parrotlib.ParrotManager.getInstance().getBaseUrl() + "/dzim/message/shopchatgrouptype.bin"; // 商家分组类型接口
        chatHintUrl = com.dianping.parrot.parrotlib.ParrotManager.getInstance().getBaseUrl() + "/dzim/message/shopchathint.bin"; // 商家聊天提示接口
        surveyShowUrl = com.dianping.parrot.parrotlib.ParrotManager.getInstance().getBaseUrl() + "/merchant/im/survey/show.bin"; // 调查问卷
        onlineStatusLoadUrl = com.dianping.parrot.parrotlib.ParrotManager.getInstance().getBaseUrl() + "/dzim/message/chatgroupassign/onlinestatus/load.bin"; // 在线状态
        onlineStatusChangeUrl = com.dianping.parrot.parrotlib.ParrotManager.getInstance().getBaseUrl() + "/dzim/message/chatgroupassign/onlinestatus/change.bin"; // 修改在线状态
        showTransferUrl = com.dianping.parrot.parrotlib.ParrotManager.getInstance().getBaseUrl() + "/dzim/message/chatgroupassign/showtransfer.bin"; // 转接相关
        inputRecommendUrl = com.dianping.parrot.parrotlib.ParrotManager.getInstance().getBaseUrl() + "/dzim/consult/reply/merchant/queryinputrecommend.bin"; // 推荐回复接口
    }

    @Override
    public void signAgreement(int agreementCode, DataCallback callback) {
        // For agreementCode 3 the query is ?agreementcode=3 on the insert URL; this call is also
        // sent with mapiGet.
        String queryParameter = "?agreementcode=" + agreementCode;
        executeRequest(callback, BasicMApiRequest.mapiGet(agreementSignInsertUrl + queryParameter, CacheType.DISABLED));
    }

    @Override
    public void fetchReplyRateSummary(DataCallback callback) {
        executeRequest(callback, BasicMApiRequest.mapiGet(replyRateSummaryUrl, CacheType.DISABLED));
    }

    @Override
    public void fetchAgreementSignStatus(DataCallback callback) {
        executeRequest(callback, BasicMApiRequest.mapiGet(agreementSignStatusUrl, CacheType.DISABLED));
    }

    @Override
    public void fetchAutoReplySettings(DataCallback callback) {
        executeRequest(callback, BasicMApiRequest.mapiGet(autoReplySettingUrl, CacheType.DISABLED));
    }

    @Override
    public void addShopToBlacklist(String shopId, String userId, DataCallback callback) {
        // Ids are appended without URL encoding, so a null id is sent as the text null.
        String queryParameter = "?shopid=" + shopId + "&userid=" + userId;
        executeRequest(callback, BasicMApiRequest.mapiGet(addBlacklistUrl + queryParameter, CacheType.DISABLED));
    }

    @Override
    public void removeShopFromBlacklist(String shopId, String userId, DataCallback callback) {
        // Same query as addShopToBlacklist, sent to the remove endpoint.
        String queryParameter = "?shopid=" + shopId + "&userid=" + userId;
        executeRequest(callback, BasicMApiRequest.mapiGet(removeBlacklistUrl + queryParameter, CacheType.DISABLED));
    }

    @Override
    public void fetchChatHint(String fromUid, String toUid, DataCallback callback) {
        // fromuid comes first, and a fixed clienttype value is always added.
        String queryParameter = "?fromuid=" + fromUid + "&touid=" + toUid + "&clienttype=100901";
        executeRequest(callback, BasicMApiRequest.mapiGet(chatHintUrl + queryParameter, CacheType.DISABLED));
    }

    @Override
    public void fetchSurvey(DataCallback callback) {
        executeRequest(callback, BasicMApiRequest.mapiGet(surveyShowUrl, CacheType.DISABLED));
    }

    @Override
    public void fetchOnlineStatus(DataCallback callback) {
        executeRequest(callback, BasicMApiRequest.mapiGet(onlineStatusLoadUrl, CacheType.DISABLED));
    }

    @Override
    public void changeOnlineStatus(int status, DataCallback callback) {
        String queryParameter = "?status=" + status;
        // The int is written in decimal, so status 1 gives ?status=1.
        executeRequest(callback, BasicMApiRequest.mapiGet(onlineStatusChangeUrl + queryParameter, CacheType.DISABLED));
    }

    @Override
    public void fetchTransferStatus(String shopId, String userId, DataCallback callback) {
        // The two ids go out as shopid and userid, though ImShopDataApi names these parameters
        // fromUid and toUid.
        String queryParameter = "?shopid=" + shopId + "&userid=" + userId;
        executeRequest(callback, BasicMApiRequest.mapiGet(showTransferUrl + queryParameter, CacheType.DISABLED));
    }

    @Override
    public void fetchInputRecommendation(String toUid, String fromUid, String inputMessage, DataCallback callback) {
        // Only inputMessage goes through Uri.encode, so text such as a&b becomes a%26b and stays
        // one parameter; the query lists fromuid first although toUid is the first argument.
        String queryParameter = "?fromuid=" + fromUid + "&touid=" + toUid + "&inputmessage=" + Uri.encode(inputMessage);
        executeRequest(callback, BasicMApiRequest.mapiGet(inputRecommendUrl + queryParameter, CacheType.DISABLED));
    }

    /**
     * Failure path: passes the error message content, or an empty string when reading it throws. A
     * null callback skips the read entirely.
     */
    private void handleTextResponse(MApiResponse mApiResponse, DataCallback callback) {
        if (callback != null) {
            String content = "";
            try {
                content = mApiResponse.message().content();
            } catch (Exception e) {
                // 取不到错误信息时回调空字符串
            }
            callback.onStringResult(content);
        }
    }

    /**
     * Finish path: a DPObject goes to onObjectResult, a DPObject[] to onObjectArrayResult, and
     * anything else, including a null result, to onStringResult with an empty string, the same
     * value an unreadable failure gives. The result is read even when the callback is null.
     */
    private void handleObjectResponse(MApiResponse mApiResponse, DataCallback callback) {
        Object response = mApiResponse.result();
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
    private void executeRequest(final DataCallback callback, MApiRequest request) {
        // Each call registers a new handle that holds the callback; the casts expect the service
        // to report MApiRequest and MApiResponse objects and throw ClassCastException otherwise.
        com.dianping.parrot.parrotlib.ParrotManager.getInstance().getMApiService().exec(request, new FullRequestHandle() {
            @Override
            public void onRequestStart(com.dianping.dataservice.Request request) {
                // Start and progress go to empty handlers, so callers hear only about finish or
                // failure.
                handleStart((MApiRequest) request);
            }

            @Override
            public void onRequestProgress(com.dianping.dataservice.Request request, int progress, int total) {
                handleProgress((MApiRequest) request, progress, total);
            }

            @Override
            public void onRequestFailed(com.dianping.dataservice.Request request, Response response) {
                handleFailure((MApiRequest) request, (MApiResponse) response);
            }

            @Override
            public void onRequestFinish(com.dianping.dataservice.Request request, Response response) {
                handleFinish((MApiRequest) request, (MApiResponse) response);
            }

            public void handleFinish(MApiRequest request, MApiResponse response) {
                handleObjectResponse(response, callback);
            }

            public void handleFailure(MApiRequest request, MApiResponse response) {
                handleTextResponse(response, callback);
            }

            public void handleProgress(MApiRequest request, int progress, int total) {
            }

            public void handleStart(MApiRequest request) {
            }
        });
    }
}
