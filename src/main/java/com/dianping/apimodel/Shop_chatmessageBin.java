/*
 * Builds a GET request for one page of chat messages, decoded as ImMessageList. Each field that is
 * set becomes a query parameter, and null fields are left out entirely.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.SecureMApiRequest;
import com.dianping.models.ImMessageList;
import com.dianping.parrot.parrotlib.ParrotManager;
import com.meituan.android.paladin.PaladinResources;

/**
 * IM 专用接口API
 */
public final class Shop_chatmessageBin {

    /**
     * 上一个HistoryItem Id
     */
    public Integer lastmessageid;

    /**
     * 查询聊天内容的类型
     */
    public Integer status;

    /**
     * 每页条数
     */
    public Integer maxnum;

    /**
     * 会话用户ID
     */
    public String userid;

    /**
     * 商户ID
     */
    public String shopid;

    /**
     * 商户类型
     */
    public Integer shoptype;

    /**
     * 聊天类型
     */
    public Integer chattype;

    /**
     * 系统ID
     */
    public Integer apptype;

    public CacheType cacheType = CacheType.NORMAL;

    /**
     * Evaluated when each instance is created, so it uses the base URL that ParrotManager held at
     * that time.
     */
    private final String apiUrl = ParrotManager.getInstance().getBaseUrl() + "/general/platform/dzim/shell/shop_chatmessage.bin";

    static {
        PaladinResources.record("4aa1b7e0465de76d3ee3316bdcd473a5");
    }

    /**
     * 构建请求
     * @return
     */
    public MApiRequestSpec<ImMessageList> getRequest() {
        // Parameters are appended in this order, which differs from the field order: apptype,
        // status, lastmessageid, maxnum, userid, shopid, shoptype, chattype.
        final Uri.Builder builder = Uri.parse(apiUrl).buildUpon();
        if (this.apptype != null) {
            builder.appendQueryParameter("apptype", this.apptype.toString());
        }
        if (this.status != null) {
            builder.appendQueryParameter("status", this.status.toString());
        }
        if (this.lastmessageid != null) {
            // Example: lastmessageid 0 is still sent as "lastmessageid=0", because only null is
            // skipped.
            builder.appendQueryParameter("lastmessageid", this.lastmessageid.toString());
        }
        if (this.maxnum != null) {
            builder.appendQueryParameter("maxnum", this.maxnum.toString());
        }
        if (this.userid != null) {
            // String values are encoded by appendQueryParameter; an empty string is still sent, as
            // "userid=".
            builder.appendQueryParameter("userid", this.userid);
        }
        if (this.shopid != null) {
            builder.appendQueryParameter("shopid", this.shopid);
        }
        if (this.shoptype != null) {
            builder.appendQueryParameter("shoptype", this.shoptype.toString());
        }
        if (this.chattype != null) {
            builder.appendQueryParameter("chattype", this.chattype.toString());
        }
        // cacheType can be changed on the instance before this call.
        return SecureMApiRequest.getWithDecoder(builder.build().toString(), cacheType, ImMessageList.DECODER);
    }
}
