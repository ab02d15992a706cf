/*
 * Declares the merchant IM calls that BusinessData implements: reply rate, chat type, agreement
 * query and sign, auto-reply popup, blacklist add and remove, chat hint, survey, online status
 * load and change, and transfer. Each call is asynchronous and answers through the CommonCallBack
 * passed in.
 */
package com.dianping.communication.data;

import com.dianping.communication.callback.CommonCallBack;

public interface IBusinessData {

    void getShopReplyRateRank(CommonCallBack commonCallBack);
    void chatGroupType(CommonCallBack commonCallBack);
    void getImagreementsignquery(CommonCallBack commonCallBack);
    void imagreementsigninsert(int agreementCode, CommonCallBack commonCallBack);
    void settingpopup(CommonCallBack commonCallBack);
    void shopaddblacklist(String shopId, String userId, CommonCallBack commonCallBack);
    void shopremoveblacklist(String shopId, String userId, CommonCallBack commonCallBack);
    void shopchathint(String fromUid, String toUid, CommonCallBack commonCallBack);
    void showSurvey(CommonCallBack commonCallBack);
    void onlineStatusLoad(CommonCallBack commonCallBack);
    void onlineStatusChange(int status, CommonCallBack commonCallBack);
    void showTransfer(String shopId, String userId, CommonCallBack commonCallBack);

}
