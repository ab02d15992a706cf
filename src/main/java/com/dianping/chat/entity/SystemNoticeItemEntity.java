/*
 * Holds one system notice row: title, summary, time text and click address. from builds these from
 * response objects, one per element, in order.
 */
package com.dianping.chat.entity;

import com.dianping.archive.DPObject;

import java.io.Serializable;

/**
 * 系统通知消息Item Entity
 */
public class SystemNoticeItemEntity extends PullToRefreshListBaseEntity implements Serializable {

    private static final long serialVersionUID = 602524429049879618L;

    /**
     * 通知内容
     */
    public String summary;

    /**
     * 时间
     */
    public String timeStr;

    /**
     * 标题
     */
    public String title;

    /**
     * 跳转地址
     */
    public String clickurl;

    /**
     * Null or empty input gives an empty array. Each field is read under its response key as a
     * string, and the time text is not parsed.
     */
    public static SystemNoticeItemEntity[] from(DPObject[] objs) {
        if (objs == null || objs.length == 0) {
            return new SystemNoticeItemEntity[0];
        }
        SystemNoticeItemEntity[] ret = new SystemNoticeItemEntity[objs.length];
        for (int i = 0, l = objs.length; i < l; i++) {
            ret[i] = new SystemNoticeItemEntity();
            ret[i].timeStr = objs[i].getString("TimeStr");
            ret[i].title = objs[i].getString("Title");
            ret[i].summary = objs[i].getString("Summary");
            ret[i].clickurl = objs[i].getString("Clickurl");
        }
        return ret;
    }

}
