/*
 * Holds one push-plan row with its id, title, dates, audit deadline and detail address. from
 * builds these from response objects, one entity per element, in input order.
 */
package com.dianping.chat.entity;

import com.dianping.archive.DPObject;

import java.io.Serializable;

/**
 * 推送计划列表实体类
 */
public class ShopEventItemEntity extends PullToRefreshListBaseEntity implements Serializable {

    private static final long serialVersionUID = 2389466161091722535L;

    /**
     * 数据更新时间
     */
    public String updateDate;

    /**
     * 推送计划id
     */
    public String eventId;

    /**
     * 推送计划名称
     */
    public String eventTitle;

    /**
     * 推送计划日期
     */
    public String eventDate;

    /**
     * 推送计划过期时间
     */
    public String expirationDate;

    /**
     * 工单审批到期时间
     */
    public String auditExpirationDate;

    /**
     * 详情地址
     */
    public String eventUrl;

    /**
     * Null or empty input gives an empty array. All seven fields, dates included, are copied as
     * strings without parsing, so their format is whatever the response sends.
     */
    public static ShopEventItemEntity[] from(DPObject[] objs) {
        if (objs == null || objs.length == 0) {
            return new ShopEventItemEntity[0];
        }
        ShopEventItemEntity[] ret = new ShopEventItemEntity[objs.length];
        for (int i = 0, l = objs.length; i < l; i++) {
            ret[i] = new ShopEventItemEntity();
            ret[i].updateDate = objs[i].getString("UpdateDate");
            ret[i].eventId = objs[i].getString("EventId");
            ret[i].eventTitle = objs[i].getString("EventTitle");
            ret[i].eventDate = objs[i].getString("EventDate");
            ret[i].expirationDate = objs[i].getString("ExpirationDate");
            ret[i].auditExpirationDate = objs[i].getString("AuditExpirationDate");
            ret[i].eventUrl = objs[i].getString("EventUrl");
        }
        return ret;
    }

}
