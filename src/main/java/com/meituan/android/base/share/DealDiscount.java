/*
 * Serializable, logic-free holder for a deal's discount label data: tag, short tag, long title,
 * colour, logo, info link, festival and an integer buy status, all as public fields.
 */
package com.meituan.android.base.share;

import com.sankuai.model.NoProguard;

import java.io.Serializable;

@NoProguard
public class DealDiscount implements Serializable {

    static {
        com.meituan.android.paladin.b.a("207d5c59ef2601e8f9af10a4a906bcef");
    }

    /**
     * 标签
     */
    public String tag;

    /**
     * 短标签
     */
    public String shortTag;

    /**
     * 长标签
     */
    public String longTitle;

    /**
     * 颜色
     */
    public String color;

    /**
     * Logo
     */
    public String logo;

    /**
     * 信息链接
     */
    public String infoUrl;

    /**
     * 节日
     */
    public String festival;

    /**
     * 购买状态
     */
    public int buystatus;

}
