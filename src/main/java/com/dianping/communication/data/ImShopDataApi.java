/*
 * Declares the shop-side IM requests: agreement signing and status, reply rate, blacklist changes,
 * input recommendations, online status, auto-reply settings, chat hints, surveys and transfer
 * status. Every method returns nothing and delivers its outcome through a DataCallback.
 */
package com.dianping.communication.data;

import com.dianping.communication.callback.DataCallback;

public interface ImShopDataApi {
    void signAgreement(int argumentcode, DataCallback callback);

    void fetchReplyRateSummary(DataCallback callback);

    void addShopToBlacklist(String shopId, String userId, DataCallback callback);

    /**
     * Takes toUid before fromUid, the reverse of fetchChatHint.
     */
    void fetchInputRecommendation(String toUid, String fromUid, String inputMessage, DataCallback callback);

    void changeOnlineStatus(int onlineStatus, DataCallback callback);

    void fetchAgreementSignStatus(DataCallback callback);

    void removeShopFromBlacklist(final String shopId, final String userId, final DataCallback callback);

    void fetchAutoReplySettings(DataCallback callback);

    void fetchChatHint(String fromUid, String toUid, DataCallback callback);

    void fetchSurvey(DataCallback callback);

    void fetchTransferStatus(String fromUid, String toUid, DataCallback callback);

    void fetchOnlineStatus(DataCallback callback);
}
