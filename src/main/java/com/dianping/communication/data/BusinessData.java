/*
 * Sends the IM merchant requests listed in IBusinessData and reports each result to a
 * CommonCallBack. Every endpoint URL is built from the ParrotLib domain when the object is
 * constructed. Each call issues a GET with caching disabled and appends any parameters to the URL
 * as given. sendRequest hands the request to the ParrotLib service. On finish the result is sorted
 * into a single object, an array or a data error; on failure the server's message, or a fixed
 * fallback, goes to the error callback.
 */
package com.dianping.communication.data;

import com.dianping.archive.DPObject;
import com.dianping.communication.callback.CommonCallBack;
import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.parrot.parrotlib.ParrotLib;
import com.meituan.android.paladin.b;

public class BusinessData implements IBusinessData {

    /**
     * The domain is read once per instance, so picking up a domain change after construction needs
     * a new BusinessData.
     */
    private String shopreplyraterank = ParrotLib.getInstance().getDomainUrl()+"/merchant/im/replyrate/summary.bin";
    private String imagreementsignquery = ParrotLib.getInstance().getDomainUrl()+"/general/platform/dzim/shell/imagreementsignquery.bin";
    private String imagreementsigninser = ParrotLib.getInstance().getDomainUrl()+"/general/platform/dzim/shell/imagreementsigninsert.bin";
    private String settingpopup = ParrotLib.getInstance().getDomainUrl()+"/merchant/im/mapi/autoreply/settingpopup.bin";
    private String shopaddblacklist = ParrotLib.getInstance().getDomainUrl()+"/general/platform/dzim/shell/shopaddblacklist.bin";
    private String shopremoveblacklist = ParrotLib.getInstance().getDomainUrl()+"/general/platform/dzim/shell/shopremoveblacklist.bin";
    private String chatgrouptypewithshop = ParrotLib.getInstance().getDomainUrl()+"/dzim/message/shopchatgrouptype.bin";
    private String shopchathint = ParrotLib.getInstance().getDomainUrl()+"/dzim/message/shopchathint.bin";
    private String showSurvey = ParrotLib.getInstance().getDomainUrl()+"/merchant/im/survey/show.bin";
    private String onlineStatusLoad = ParrotLib.getInstance().getDomainUrl()+"/dzim/message/chatgroupassign/onlinestatus/load.bin";
    private String onlineStatusChange = ParrotLib.getInstance().getDomainUrl()+"/dzim/message/chatgroupassign/onlinestatus/change.bin";
    private String showtransfer = ParrotLib.getInstance().getDomainUrl()+"/dzim/message/chatgroupassign/showtransfer.bin";

    static {
        b.a("3de72ad71fcc5dc2c6e8eaefc570005b");
    }

    @Override
    public void getShopReplyRateRank(CommonCallBack commonCallBack) {
        sendRequest(commonCallBack, BasicMApiRequest.mapiGet(shopreplyraterank, CacheType.DISABLED));
    }

    @Override
    public void chatGroupType(CommonCallBack commonCallBack) {
        sendRequest(commonCallBack, BasicMApiRequest.mapiGet(chatgrouptypewithshop, CacheType.DISABLED));
    }

    @Override
    public void getImagreementsignquery(CommonCallBack commonCallBack) {
        sendRequest(commonCallBack, BasicMApiRequest.mapiGet(imagreementsignquery, CacheType.DISABLED));
    }

    @Override
    public void imagreementsigninsert(int agreementCode, CommonCallBack commonCallBack) {
        // Parameters are joined by plain string concatenation with no encoding, so their values
        // are sent exactly as given.
        sendRequest(commonCallBack, BasicMApiRequest.mapiGet(imagreementsigninser+"?agreementcode="+agreementCode, CacheType.DISABLED));
    }

    @Override
    public void settingpopup(CommonCallBack commonCallBack) {
        sendRequest(commonCallBack, BasicMApiRequest.mapiGet(settingpopup, CacheType.DISABLED));
    }

    @Override
    public void shopaddblacklist(String shopId, String userId, CommonCallBack commonCallBack) {
        // A null shopId or userId becomes the text "null" in the query.
        sendRequest(commonCallBack, BasicMApiRequest.mapiGet(shopaddblacklist+"?shopid="+shopId+"&userid="+userId, CacheType.DISABLED));
    }

    @Override
    public void shopremoveblacklist(String shopId, String userId, CommonCallBack commonCallBack) {
        sendRequest(commonCallBack, BasicMApiRequest.mapiGet(shopremoveblacklist+"?shopid="+shopId+"&userid="+userId, CacheType.DISABLED));
    }

    @Override
    public void shopchathint(String fromUid, String toUid, CommonCallBack commonCallBack) {
        // The clienttype value is a fixed constant sent with every hint request.
        sendRequest(commonCallBack, BasicMApiRequest.mapiGet(shopchathint+"?fromuid="+fromUid+"&touid="+toUid+"&clienttype="+100901, CacheType.DISABLED));
    }

    @Override
    public void showSurvey(CommonCallBack commonCallBack) {
        sendRequest(commonCallBack, BasicMApiRequest.mapiGet(showSurvey, CacheType.DISABLED));
    }

    @Override
    public void onlineStatusLoad(CommonCallBack commonCallBack) {
        sendRequest(commonCallBack, BasicMApiRequest.mapiGet(onlineStatusLoad, CacheType.DISABLED));
    }

    @Override
    public void onlineStatusChange(int status, CommonCallBack commonCallBack) {
        // The status is written as its decimal value; for example, 1 gives ?status=1.
        sendRequest(commonCallBack, BasicMApiRequest.mapiGet(onlineStatusChange+"?status="+status, CacheType.DISABLED));
    }

    @Override
    public void showTransfer(String shopId, String userId, CommonCallBack commonCallBack) {
        sendRequest(commonCallBack, BasicMApiRequest.mapiGet(showtransfer+"?shopid="+shopId+"&userid="+userId, CacheType.DISABLED));
    }

    /**
     * The callback may be null, and both translate methods then drop the result. Start and
     * progress events are ignored.
     */
    private void sendRequest(final CommonCallBack commonCallBack, MApiRequest request) {
        ParrotLib.getInstance().service().exec(request, new FullRequestHandle<MApiRequest, MApiResponse>() {
            @Override
            public void onRequestStart(MApiRequest mApiRequest) {

            }

            @Override
            public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
                translateFinish(mApiResponse, commonCallBack);
            }

            @Override
            public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
                translateFailed(mApiResponse, commonCallBack);
            }

            @Override
            public void onRequestProgress(MApiRequest mApiRequest, int i, int i1) {

            }
        });
    }

    private void translateFailed(MApiResponse response, CommonCallBack back) {
        if (back != null) {
            // The fallback text is kept whenever reading the message throws, for example when the
            // response or its message is null.
            String msg = "未知错误";
            try {
                msg = response.message().content();
            } catch (Exception e) {}

            back.error(msg);
        }
    }

    /**
     * The result type decides the callback. A DPObject goes to result(DPObject), a DPObject[] goes
     * to result(DPObject[]), and anything else, including null, goes to error with a fixed
     * data-error text.
     */
    private void translateFinish(MApiResponse response, CommonCallBack back) {
        Object o = response.result();
        if (o instanceof DPObject) {
            if (back != null) {
                back.result((DPObject) o);
            }
        } else if (o instanceof DPObject[]) {
            if (back != null) {
                back.result((DPObject[]) o);
            }
        } else {
            if (back != null) {
                back.error("数据错误");
            }
        }
    }

}
